#!/bin/bash
# Key pair of the stand-in sign-in server (stubs/server, https on sso.university.example:443), made at build time.
# Usage: stubs/make-keystore.sh <targetdir>
#   <targetdir>/standin-keystore.p12    RSA key + self-signed cert, CN=sso.university.example (password changeit)
#   <targetdir>/standin-truststore.p12  that cert alone, PKCS12 (password changeit): -Djavax.net.ssl.trustStore
# Does nothing when both files are there.
set -e
dir="${1:?usage: make-keystore.sh <targetdir>}"
ks="$dir/standin-keystore.p12"
ts="$dir/standin-truststore.p12"
if [ -f "$ks" ] && [ -f "$ts" ]; then
    exit 0
fi
mkdir -p "$dir"
rm -f "$ks" "$ts" "$dir/standin.cer"
keytool -genkeypair -alias standin -keyalg RSA -keysize 2048 -validity 3650 \
    -dname "CN=sso.university.example" -ext san=dns:sso.university.example,dns:localhost \
    -keystore "$ks" -storetype PKCS12 -storepass changeit -keypass changeit -noprompt
keytool -exportcert -alias standin -keystore "$ks" -storetype PKCS12 -storepass changeit -file "$dir/standin.cer"
keytool -importcert -alias standin -file "$dir/standin.cer" -keystore "$ts" -storetype PKCS12 \
    -storepass changeit -noprompt
rm -f "$dir/standin.cer"
