-- XMPP server setup for the tests and the start: Debian's prosody on 127.0.0.1:5222, with STARTTLS
-- (the app connects with SecurityMode.required), run by start.sh, not as a system service.
-- XMPP domain "localhost" (JIDs <userId>@localhost), rooms on "conference.localhost".
-- Accounts: in-band registration (XEP-0077, from loopback), or
--   prosodyctl --config stubs/xmpp/prosody.cfg.lua register <userId> localhost <password>

run_as_root = true -- the tests may run as root; nothing here listens beyond loopback
data_path = "/tmp/stubs-xmpp/data"
pidfile = "/tmp/stubs-xmpp/prosody.pid"
certificates = "/tmp/stubs-xmpp" -- localhost.crt and localhost.key, made by start.sh
log = { info = "/tmp/stubs-xmpp/log/prosody.log"; error = "/tmp/stubs-xmpp/log/prosody.err" }

interfaces = { "127.0.0.1" }
c2s_ports = { 5222 }
-- No stream management: the app never resumes (each reconnect is a new connection), and a session
-- kept for resumption would hold the messages the reconnected app should get.
modules_enabled = { "roster"; "saslauth"; "tls"; "disco"; "register"; "ping"; "posix";
	"offline_retrieval"; "empty_xmlns" } -- the last two: this folder
modules_disabled = { "s2s" }
plugin_paths = { prosody.config_file:match("^(.*)/") or "." }

-- Every client, the app's and the tests' own, uses TLS; it authenticates with SCRAM-SHA-1 or PLAIN.
c2s_require_encryption = true
authentication = "internal_hashed"
allow_registration = true
registration_allowlist = { "127.0.0.1", "::1" }
allowlist_registration_only = true
-- The live rooms open a second connection as the same user and resource: keep both.
conflict_resolve = "increment"

VirtualHost "localhost"

Component "conference.localhost" "muc"
	-- Rooms are joined, never configured, by the app: the first join opens the room for all.
	muc_room_locking = false
	restrict_room_creation = false
