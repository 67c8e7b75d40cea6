#!/usr/bin/env bash
# Build step run by Maven (generate-sources): unpacks the AARs, makes R and the resource APK with
# aapt, tells Robolectric where they are, and makes the backend stand-in's TLS certificate and the
# hosts file that points the app's API hosts at this machine.
set -euo pipefail
cd "$(dirname "$0")"
T=target
rm -rf $T/aar-x $T/generated-sources/r
mkdir -p $T/aar-x $T/classes $T/generated-sources/r $T/test-classes/com/android/tools
res=() pkgs=()
for aar in $T/aar/*.aar; do
  d=$T/aar-x/$(basename "$aar" .aar)
  unzip -qo "$aar" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d $T/classes -x 'META-INF/*'
  [ -d "$d/res" ] && res+=(-S "$d/res")
  if [ -s "$d/R.txt" ]; then
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay --non-constant-id -J $T/generated-sources/r \
  -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$extra" -F $T/resources.ap_
# Manifest.java is kept in the source tree.
rm -f $T/generated-sources/r/com/bralelia/viva/Manifest.java
cat > $T/test-classes/com/android/tools/test_config.properties <<EOF
android_resource_apk=$PWD/$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.bralelia.viva
EOF

# The API hosts the code names, and Facebook's Graph host (see stubs/android/com/facebook/standin).
hosts="$(grep -rhoE 'https?://api[a-zA-Z0-9.-]+' src | sed 's#.*://##' | sort -u) graph.facebook.com"
printf '127.0.0.1 %s\n' $hosts localhost > $T/hosts
if [ ! -f $T/backend.p12 ]; then
  rm -f $T/truststore.p12
  san=$(printf 'dns:%s,' $hosts localhost)
  keytool -genkeypair -alias backend -keyalg RSA -keysize 2048 -validity 3650 -dname CN=backend \
    -ext "SAN=${san%,}" -keystore $T/backend.p12 -storetype PKCS12 -storepass changeit -keypass changeit
  keytool -exportcert -alias backend -keystore $T/backend.p12 -storepass changeit -file $T/backend.cer
  keytool -importcert -noprompt -alias backend -file $T/backend.cer -keystore $T/truststore.p12 \
    -storetype PKCS12 -storepass changeit
fi
