-- Stand-in XMPP server for the chat: a prosody config for loopback only (no s2s), with TLS.
-- Run files live in /tmp/manjia-prosody; start it with start.sh next to this file, which also
-- makes the self-signed certificate for localhost there.
daemonize = false
pidfile = "/tmp/manjia-prosody/prosody.pid"
data_path = "/tmp/manjia-prosody/data"
log = { info = "/tmp/manjia-prosody/prosody.log" }
certificates = "/tmp/manjia-prosody"

interfaces = { "127.0.0.1" }
c2s_ports = { 5222 }
s2s_ports = { }
http_ports = { }
https_ports = { }

modules_enabled = { "roster"; "tls"; "saslauth"; "disco"; "ping"; "offline"; "posix" }
authentication = "internal_plain"
c2s_require_encryption = false
allow_unencrypted_plain_auth = true

-- The app logs in to XMPP_HOST and addresses messages to XMPP_HOST_NAME: both are this host.
VirtualHost "localhost"
