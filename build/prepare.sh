#!/usr/bin/env bash
# Build step, run by Maven in generate-sources (see pom.xml):
#  - unpacks the support library AARs (Maven puts no AAR on a class path): their classes.jar goes
#    into target/classes (test-only androidx AARs into target/test-aar-classes), their res/ to aapt;
#  - makes R.java and the resource APK with Debian's aapt, and the test_config.properties through
#    which Robolectric finds the app;
#  - makes the stand-in backend's TLS key store, the trust store and the hosts file that point the
#    app's host names at this machine (nothing of it is committed).
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/aar $T/classes $T/test-aar-classes $T/generated-sources/r $T/standin \
    $T/test-classes/com/android/tools

res_args=()
for aar in $(tr ':' ' ' < $T/aars.txt); do
    name=$(dirname "${aar#*/repository/}")
    d=$T/aar/${name//\//.}
    if [ ! -d "$d" ]; then
        mkdir -p "$d" && unzip -qo "$aar" -d "$d"
        case "$aar" in
            */androidx/*) out=$T/test-aar-classes ;;
            *) out=$T/classes ;;
        esac
        [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$out"
    fi
    if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then res_args+=(-S "$d/res"); fi
done

aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
    -I $FRAMEWORK -J $T/generated-sources/r -F $T/resources.ap_ \
    --extra-packages android.support.compat:android.support.coordinatorlayout:android.support.design:android.support.transition:android.support.v7.appcompat:android.support.v7.cardview:android.support.v7.recyclerview

cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.zz2020.ztbclient
PROPS

hosts="backend.example api.service.example api.server.example api.example app.example service.example media.example open.douyin.com"
echo "127.0.0.1 localhost $hosts" > $T/standin/hosts
if [ ! -f $T/standin/trust.p12 ]; then
    san=$(for h in $hosts; do printf 'dns:%s,' "$h"; done)
    keytool -genkeypair -alias standin -keyalg RSA -keysize 2048 -validity 3650 \
        -dname "CN=backend.example" -ext "SAN=${san%,}" -storetype PKCS12 \
        -keystore $T/standin/server.p12 -storepass changeit -keypass changeit
    keytool -exportcert -alias standin -keystore $T/standin/server.p12 -storepass changeit \
        -file $T/standin/server.cer
    keytool -importcert -noprompt -alias standin -file $T/standin/server.cer -storetype PKCS12 \
        -keystore $T/standin/trust.p12 -storepass changeit
fi
