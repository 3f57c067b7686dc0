#!/usr/bin/env bash
# Unpacks the support-library AARs onto the class path and makes R and the resource table with
# Debian's aapt, then tells Robolectric where they are. Run by Maven in generate-sources.
set -euo pipefail
cd "$(dirname "$0")"
T=target
rm -rf $T/aar/x $T/generated-sources/r && mkdir -p $T/aar/x $T/classes $T/test-classes/com/android/tools $T/generated-sources/r
res=() pkgs=()
for kind in main test; do
  dest=$T/classes; [ $kind = test ] && dest=$T/test-classes
  for aar in $T/aar/$kind/*.aar; do
    [ -e "$aar" ] || continue
    d=$T/aar/x/$(basename "$aar" .aar)
    unzip -qo "$aar" -d "$d"
    # An empty classes.jar makes unzip exit 11.
    unzip -qo "$d/classes.jar" -d "$dest" || [ $? -eq 11 ]
    if [ $kind = main ] && [ -d "$d/res" ]; then
      res+=(-S "$d/res")
      pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
    fi
  done
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk -J $T/generated-sources/r \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -F $T/resources.ap_
here=$(pwd)
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$here/src/main/AndroidManifest.xml
android_merged_assets=$here/src/main/assets
android_resource_apk=$here/$T/resources.ap_
android_custom_package=com.peldarel.jiayongkongtiao.xiaoxin
PROPS
# The update server stand-in answers for the host in AppUpdateManager's URLs, over TLS with a key
# for that host from a store that the tests' JVM takes as its only trusted one (pom.xml's argLine).
printf '127.0.0.1 updates.example localhost\n' > $T/hosts
[ -f $T/update-server.p12 ] || keytool -genkeypair -alias update-server -keyalg RSA -keysize 2048 \
  -validity 3650 -dname CN=updates.example -ext SAN=dns:updates.example -storetype PKCS12 \
  -keystore $T/update-server.p12 -storepass changeit 2>/dev/null
