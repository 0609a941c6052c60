#!/bin/bash
# Usage: build-aapt.sh <target dir>   (run by exec-maven-plugin in generate-sources, cwd = project base dir)
# 1. unpacks the AARs that maven-dependency-plugin copied into target/aar-files/{main,test}
# 2. puts their classes.jar contents into target/classes (main) or target/test-classes (test-only AARs)
# 3. runs aapt 1 over src/main/res + every AAR's res/ -> R.java for the app and every AAR package + resources apk
# 4. writes com/android/tools/test_config.properties for Robolectric
set -euo pipefail
T="$1"
FW=/usr/share/android-framework-res/framework-res.apk
AAR="$T/aar"; RDIR="$T/generated-sources/r"
mkdir -p "$RDIR" "$T/classes" "$T/test-classes" "$T/generated-test-resources/robolectric/com/android/tools"

SARGS=(); PKGS=()
for kind in main test; do
  [ "$kind" = main ] && CLS="$T/classes" || CLS="$T/test-classes"
  for f in "$T/aar-files/$kind"/*.aar; do
    [ -e "$f" ] || continue
    n=$(basename "$f" .aar); d="$AAR/$n"
    if [ ! -d "$d" ] || [ "$f" -nt "$d" ]; then
      rm -rf "$d"; mkdir -p "$d"
      (cd "$d" && unzip -q -o "$f")
      # aapt 1 does not know the aapt2-era <id name="x"/> tag
      [ -d "$d/res" ] && find "$d/res" -path '*/values*/*.xml' -exec sed -i 's#<id name="\([^"]*\)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} +
      [ -f "$d/classes.jar" ] && unzip -q -o "$d/classes.jar" -x 'META-INF/*' -d "$CLS"
      for j in "$d"/libs/*.jar; do [ -e "$j" ] && unzip -q -o "$j" -x 'META-INF/*' -d "$CLS"; done
    fi
    if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then SARGS+=(-S "$d/res"); fi
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    [ -n "$pkg" ] && PKGS+=("$pkg")
  done
done
EXTRA=$(IFS=:; echo "${PKGS[*]}")

APK="$T/resources.ap_"
set -x
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml \
  -S src/main/res "${SARGS[@]}" \
  -A src/main/assets \
  -I "$FW" \
  --extra-packages "$EXTRA" \
  -J "$RDIR" \
  -F "$APK"
set +x
# Robolectric 4.18.1 (RobolectricTestRunner -> DefaultManifestFactory) reads exactly these keys
cat > "$T/generated-test-resources/robolectric/com/android/tools/test_config.properties" <<P
android_merged_manifest=$(pwd)/src/main/AndroidManifest.xml
android_resource_apk=$APK
android_custom_package=com.example.hongqingting
P
