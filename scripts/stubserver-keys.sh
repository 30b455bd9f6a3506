#!/usr/bin/env bash
# Makes the stub backend's self-signed certificate for localhost (target/stubserver/localhost.p12)
# and a trust store holding only that certificate (truststore.p12), which the test JVM trusts
# through -Djavax.net.ssl.trustStore.
set -euo pipefail
dir=${1:-target/stubserver}
[ -f "$dir/truststore.p12" ] && exit 0
mkdir -p "$dir"
keytool -genkeypair -alias localhost -keyalg RSA -keysize 2048 -validity 3650 \
    -dname "CN=localhost" -ext "SAN=dns:localhost,ip:127.0.0.1" \
    -keystore "$dir/localhost.p12" -storetype PKCS12 -storepass stubpass -keypass stubpass
keytool -exportcert -alias localhost -keystore "$dir/localhost.p12" -storepass stubpass -file "$dir/localhost.cer"
keytool -importcert -noprompt -alias localhost -file "$dir/localhost.cer" \
    -keystore "$dir/truststore.p12" -storetype PKCS12 -storepass stubpass
