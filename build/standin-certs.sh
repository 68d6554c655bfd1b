#!/bin/bash
# Makes what the test and start JVMs need to reach the stand-in servers under the app's own host
# names (see stubs/servers): a self-signed certificate for those names (key store for the servers,
# trust store for the app) and a hosts file that points the names at this machine.
set -euo pipefail
OUT=${1:?output folder}
NAMES="gmail.googleapis.com www.googleapis.com oauth2.googleapis.com graph.microsoft.com imap.mail.yahoo.com smtp.mail.yahoo.com"
mkdir -p "$OUT"
if [ ! -f "$OUT/standin.p12" ] || [ ! -f "$OUT/truststore.p12" ]; then
  rm -f "$OUT/standin.p12" "$OUT/truststore.p12" "$OUT/standin.crt"
  san=$(for n in $NAMES localhost; do printf 'dns:%s,' "$n"; done)
  keytool -genkeypair -alias standin -keyalg RSA -keysize 2048 -validity 36500 \
    -dname "CN=stand-in servers for tests" -ext "SAN=${san%,}" \
    -keystore "$OUT/standin.p12" -storetype PKCS12 -storepass changeit -keypass changeit
  keytool -exportcert -rfc -alias standin -keystore "$OUT/standin.p12" -storepass changeit \
    -file "$OUT/standin.crt"
  keytool -importcert -noprompt -alias standin -file "$OUT/standin.crt" \
    -keystore "$OUT/truststore.p12" -storetype PKCS12 -storepass changeit
fi
# only these names resolve in the JVM that uses this file (the machine's own name too, for
# InetAddress.getLocalHost)
{
  for n in $NAMES localhost "$(cat /proc/sys/kernel/hostname)"; do echo "127.0.0.1 $n"; done
} > "$OUT/hosts"
