#!/usr/bin/env bash
# XMPP server setup for the tests and the start: installs Debian's prosody when missing and starts it
# on 127.0.0.1:5222 with prosody.cfg.lua (run folder /tmp/stubs-xmpp, which also holds its TLS
# certificate). Idempotent: returns at once when a server answers on 5222. Stops a system-service
# prosody (started by apt) first.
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
run=/tmp/stubs-xmpp
mkdir -p "$run/data" "$run/log"
if [ ! -s "$run/trust.p12" ]; then
  # TLS, which the app requires: a self-signed certificate for the domain (prosody finds it in
  # its certificates folder), and a trust store holding it for the tests' JVM (pom.xml's argLine)
  openssl req -x509 -newkey rsa:2048 -nodes -days 3650 -subj /CN=localhost \
    -addext subjectAltName=DNS:localhost -keyout "$run/localhost.key" -out "$run/localhost.crt" 2>/dev/null
  keytool -importcert -noprompt -alias localhost -file "$run/localhost.crt" -keystore "$run/trust.p12" \
    -storetype PKCS12 -storepass stubs-xmpp >/dev/null 2>&1
fi
answers && exit 0
prosody --config "$cfg" -D
for i in $(seq 100); do answers && exit 0; sleep 0.2; done
echo "prosody does not answer on 127.0.0.1:5222; see /tmp/stubs-xmpp/log" >&2
exit 1
