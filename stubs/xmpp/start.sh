#!/usr/bin/env bash
# XMPP server setup for the tests and the start: installs Debian's prosody when missing and starts it
# on 127.0.0.1:5222 with prosody.cfg.lua (run folder /tmp/stubs-xmpp). Idempotent: returns at once
# when a server answers on 5222. Stops a system-service prosody (started by apt) first.
set -e
cfg="$(cd "$(dirname "$0")" && pwd)/prosody.cfg.lua"
answers() { (exec 3<>/dev/tcp/127.0.0.1/5222) 2>/dev/null; }
if ! command -v prosody >/dev/null; then
  apt-get update
  apt-get install -y prosody
fi
sys=/run/prosody/prosody.pid # the system service (apt starts one): it would hold 5222
if [ -s "$sys" ] && kill -0 "$(cat "$sys")" 2>/dev/null; then
  kill "$(cat "$sys")"
  for i in $(seq 50); do answers || break; sleep 0.2; done
fi
answers && exit 0
mkdir -p /tmp/stubs-xmpp/data /tmp/stubs-xmpp/log
prosody --config "$cfg" -D
for i in $(seq 100); do answers && exit 0; sleep 0.2; done
echo "prosody does not answer on 127.0.0.1:5222; see /tmp/stubs-xmpp/log" >&2
exit 1
