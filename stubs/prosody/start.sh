#!/bin/bash
# Stand-in XMPP server for the chat: starts prosody on 127.0.0.1:5222 (config prosody.cfg.lua here)
# with TLS in the background if it is not running, waits for the port, and registers the accounts:
# the customer-service agent cs1000001, "system", and every seed user of the shop server
# (stubs/server/seed.json: jid / of_password). Passwords of cs1000001 and system: env
# CS_PASSWORD / SYSTEM_PASSWORD (default "cs1000001" / "system").
set -e
DIR=$(cd "$(dirname "$0")" && pwd)
CFG="$DIR/prosody.cfg.lua"
RUN=/tmp/manjia-prosody
SEED="$DIR/../server/seed.json"

mkdir -p "$RUN/data"
# TLS: a self-signed certificate for localhost (prosody finds it in $RUN) and a Java trust store
# holding it, which the tests' JVM trusts (pom.xml)
if ! [ -f "$RUN/localhost.crt" ]; then
    openssl req -x509 -newkey rsa:2048 -nodes -days 3650 -subj /CN=localhost -addext subjectAltName=DNS:localhost \
        -keyout "$RUN/localhost.key" -out "$RUN/localhost.crt" 2>/dev/null
    keytool -importcert -noprompt -alias localhost -file "$RUN/localhost.crt" \
        -keystore "$RUN/truststore.p12" -storetype PKCS12 -storepass changeit >/dev/null 2>&1
fi
AS=""
# as root: run prosody as the user prosody, which must own the run folder
if [ "$(id -u)" = 0 ]; then chown -R prosody "$RUN"; AS="runuser -u prosody --"; fi

if ! [ -f "$RUN/prosody.pid" ] || ! kill -0 "$(cat "$RUN/prosody.pid")" 2>/dev/null; then
    nohup $AS prosody --config "$CFG" >"$RUN/stdout.log" 2>&1 &
fi
i=0
until (exec 3<>/dev/tcp/127.0.0.1/5222) 2>/dev/null; do
    i=$((i + 1)); [ $i -gt 60 ] && { echo "prosody did not open port 5222" >&2; exit 1; }
    sleep 0.5
done

register() { prosodyctl --config "$CFG" register "$1" localhost "$2"; }
register cs1000001 "${CS_PASSWORD:-cs1000001}"
register system "${SYSTEM_PASSWORD:-system}"
if [ -f "$SEED" ]; then
    python3 -c '
import json, sys
for u in json.load(open(sys.argv[1], encoding="utf-8"))["users"]: print(u["jid"], u["of_password"])
' "$SEED" | while read -r jid pw; do register "$jid" "$pw"; done
fi
echo "prosody is up on 127.0.0.1:5222 (VirtualHost localhost)"
