#!/bin/bash
# Makes the TLS key of the content server stand-in and a trust store holding its certificate.
# Usage: bash stubs/server/make-keys.sh <dir>   (does nothing when both files already exist)
# Writes <dir>/server.p12 (key, SAN = every host in stubs/server/hosts + IP 127.0.0.1),
# <dir>/server.pem (the certificate, e.g. for curl --cacert) and <dir>/truststore.p12.
# Both stores use the password "changeit".
set -e
dir="${1:?usage: make-keys.sh <dir>}"
here="$(cd "$(dirname "$0")" && pwd)"
if [ -f "$dir/server.p12" ] && [ -f "$dir/truststore.p12" ] && [ -f "$dir/server.pem" ]; then
    exit 0
fi
mkdir -p "$dir"
rm -f "$dir/server.p12" "$dir/truststore.p12" "$dir/server.pem"
san="ip:127.0.0.1"
for host in $(awk '!/^#/ { for (i = 2; i <= NF; i++) print $i }' "$here/hosts" | sort -u); do
    san="$san,dns:$host"
done
keytool -genkeypair -alias content-server -keyalg RSA -keysize 2048 -validity 3650 \
    -dname "CN=content-server" -ext "SAN=$san" \
    -storetype PKCS12 -keystore "$dir/server.p12" -storepass changeit -keypass changeit
keytool -exportcert -rfc -alias content-server -keystore "$dir/server.p12" -storepass changeit \
    -file "$dir/server.pem"
keytool -importcert -noprompt -alias content-server -file "$dir/server.pem" \
    -storetype PKCS12 -keystore "$dir/truststore.p12" -storepass changeit
