#!/usr/bin/env bash
# Android build step run by Maven at generate-sources (pom.xml, exec-maven-plugin).
# Unpacks the AARs copied to target/aars, links the resources with aapt into R classes and
# target/resources.ap_, writes BuildConfig from the manifest, tells Robolectric where the
# manifest and resources are, and makes the replacement backend's TLS key (stubs/).
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
MANIFEST=src/main/AndroidManifest.xml
mkdir -p $T/classes $T/test-classes $T/generated-sources/r $T/aar

# 1. AARs: classes into the class paths, a filtered copy of each res folder for aapt.
stamp=$T/aar/.unpacked
if [ ! -f $stamp ] || [ -n "$(find $T/aars -newer $stamp -name '*.aar' 2>/dev/null)" ]; then
  rm -rf $T/aar/*
  for kind in main test; do
    out=$T/classes; [ $kind = test ] && out=$T/test-classes
    for aar in $T/aars/$kind/*.aar; do
      name=$(basename "$aar" .aar)
      dir=$T/aar/$kind/$name
      mkdir -p "$dir"
      unzip -q -o "$aar" -d "$dir"
      for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -q -o "$jar" -d $out -x 'META-INF/*.SF' 'META-INF/*.RSA' 'META-INF/*.DSA' 'module-info.class'
      done
      if [ -d "$dir/res" ]; then
        # Debian's aapt predates <id name="x"/> and API 31's android:lStar.
        find "$dir/res" -path '*/values*/*.xml' -exec sed -i -E \
          -e 's|<id name="([^"]*)"[[:space:]]*/>|<item type="id" name="\1"/>|g' \
          -e 's|<attr name="android:lStar"[[:space:]]*/>|<attr name="android_lStar" format="float"/>|g' {} +
      fi
    done
  done
  touch $stamp
fi

# 2. aapt: the app's resources with every main AAR's, R for each package.
res_args=(); pkgs=()
for dir in $T/aar/main/*/; do
  [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] && res_args+=(-S "$dir/res")
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  [ -n "$pkg" ] && pkgs+=("$pkg")
done
rm -rf $T/generated-sources/r/*
aapt package -f -m --auto-add-overlay --no-version-vectors -M $MANIFEST -S src/main/res "${res_args[@]}" \
  -I $FRAMEWORK --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
  -J $T/generated-sources/r -F $T/resources.ap_ 2>&1 | grep -v 'nothing matches overlay file' || true
[ -f $T/resources.ap_ ] || { echo "aapt failed" >&2; exit 1; }

# 3. BuildConfig from the manifest's version.
code=$(sed -n 's/.*android:versionCode="\([0-9]*\)".*/\1/p' $MANIFEST)
vname=$(sed -n 's/.*android:versionName="\([^"]*\)".*/\1/p' $MANIFEST)
mkdir -p $T/generated-sources/r/com/brilezo/app
cat > $T/generated-sources/r/com/brilezo/app/BuildConfig.java <<JAVA
package com.brilezo.app;
public final class BuildConfig {
  public static final String APPLICATION_ID = "com.brilezo.app";
  public static final int VERSION_CODE = $code;
  public static final String VERSION_NAME = "$vname";
  public static final boolean DEBUG = true;
}
JAVA
find $T/generated-sources/r -name '*.java' > $T/r-sources.txt
javac -nowarn -encoding UTF-8 -d $T/classes @$T/r-sources.txt

# 4. Robolectric's view of the app.
mkdir -p $T/test-classes/com/android/tools
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/$MANIFEST
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.brilezo.app
PROPS

# 5. TLS key of the replacement backend (stubs/) and a trust store holding its certificate.
if [ ! -f $T/stubs/truststore.p12 ] || [ stubs/hosts -nt $T/stubs/truststore.p12 ]; then
  mkdir -p $T/stubs && rm -f $T/stubs/*.p12 $T/stubs/stub.crt
  hosts=$(awk '!/^#/ && NF>1 {for (i=2;i<=NF;i++) printf "dns:%s,", $i}' stubs/hosts 2>/dev/null || true)
  keytool -genkeypair -alias stub -keyalg RSA -keysize 2048 -validity 3650 -dname CN=brilezo-stubs \
    -ext "SAN=${hosts}dns:localhost,ip:127.0.0.1" -storetype PKCS12 \
    -keystore $T/stubs/keystore.p12 -storepass changeit -keypass changeit >/dev/null 2>&1
  keytool -exportcert -alias stub -keystore $T/stubs/keystore.p12 -storepass changeit -file $T/stubs/stub.crt >/dev/null 2>&1
  keytool -importcert -noprompt -alias stub -file $T/stubs/stub.crt -storetype PKCS12 \
    -keystore $T/stubs/truststore.p12 -storepass changeit >/dev/null 2>&1
fi
