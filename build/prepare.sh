#!/usr/bin/env bash
# Android part of the build (generate-sources): unpacks the AARs that Maven copied to target/aar,
# compiles the resources with aapt into R classes and target/resources.ap_, and builds the
# native library aesmanager. Called by the exec plugin in pom.xml with framework-res.apk.
set -euo pipefail
cd "$(dirname "$0")/.."
framework=$1
t=target
mkdir -p $t/classes $t/aar-res $t/generated-sources/r $t/native
packages=()
resdirs=()
for aar in $t/aar/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$t/aar/$name
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
  fi
  [ -f "$dir/classes.jar" ] && [ ! -f $t/classes/.unpacked ] && unzip -qo "$dir/classes.jar" -d $t/classes
  for jar in "$dir"/libs/*.jar; do
    [ -f "$jar" ] && [ ! -f $t/classes/.unpacked ] && unzip -qo "$jar" -d $t/classes
  done
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res=$t/aar-res/$name
    rm -rf "$res" && cp -r "$dir/res" "$res"
    # aapt (v1) rejects three forms that the newer library resources use.
    find "$res" -name '*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
      -e 's#"@id/#"@+id/#g' \
      -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' {} +
    resdirs+=(-S "$res")
  fi
  [ -n "$pkg" ] && packages+=("$pkg")
done
touch $t/classes/.unpacked
extra=$(IFS=:; echo "${packages[*]}")
rm -rf $t/generated-sources/r && mkdir -p $t/generated-sources/r
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${resdirs[@]}" \
  -I "$framework" -J $t/generated-sources/r -F $t/resources.ap_ --extra-packages "$extra"
# The first commit holds androidx.fragment.R$id and com.google.android.material.R$drawable as
# top-level classes; the nested ones aapt writes would clash with them.
perl -0pi -e 's/    public static final class id \{.*?\n    \}\n//s' $t/generated-sources/r/androidx/fragment/R.java
perl -0pi -e 's/    public static final class drawable \{.*?\n    \}\n//s' $t/generated-sources/r/com/google/android/material/R.java
# Native library: JNI bindings of com.draterex.chestnutvpn.api.JniManager.
jhome=$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")
if [ src/main/c/aesmanager.c -nt $t/native/libaesmanager.so ]; then
  gcc -O2 -shared -fPIC -I"$jhome/include" -I"$jhome/include/linux" -o $t/native/libaesmanager.so \
    src/main/c/aesmanager.c -lcrypto
fi
# Backend stand-in (stubs/backend): its TLS key, a trust store with its certificate, and a hosts
# file that maps the backend's names to this machine. Settings, not code, point the app at it.
b=$t/backend
if [ ! -f $b/truststore.p12 ]; then
  mkdir -p $b
  keytool -genkeypair -alias backend -keyalg RSA -keysize 2048 -validity 3650 -dname CN=api.example \
    -ext SAN=dns:api.example,dns:graph.facebook.com -storetype PKCS12 -keystore $b/keystore.p12 \
    -storepass changeit -keypass changeit -noprompt 2>/dev/null
  keytool -exportcert -alias backend -keystore $b/keystore.p12 -storepass changeit -file $b/backend.crt 2>/dev/null
  keytool -importcert -alias backend -file $b/backend.crt -storetype PKCS12 -keystore $b/truststore.p12 \
    -storepass changeit -noprompt 2>/dev/null
fi
printf '127.0.0.1 api.example\n127.0.0.1 graph.facebook.com\n' > $b/hosts
