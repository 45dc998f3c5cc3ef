#!/usr/bin/env bash
# Run by Maven (exec-maven-plugin, phase generate-sources) from the project's base directory,
# after maven-dependency-plugin has copied the AARs into target/aar-files (compile scope)
# and target/aar-test-files (test scope).
#  1. Unpacks each AAR into target/aar/<name>/.
#  2. Extracts its classes.jar (and libs/*.jar) into target/classes, so the classes are on the
#     compile, test and exec:java class paths; test-only AARs (androidx.test:monitor, ...) go
#     into target/test-classes instead.
#  3. Runs aapt over src/main/res plus every AAR's res/: R.java for com.syderen and for every AAR
#     package (--extra-packages) into target/generated-sources/r, and the binary resource package
#     target/resources.ap_ (compiled manifest + resources.arsc + res/) that Robolectric loads.
#  4. Writes target/test-classes/com/android/tools/test_config.properties for Robolectric.
# Needs: bash, the JDK's jar tool ($JAR), Debian's aapt + android-framework-res.
# After changing AAR dependencies run `mvn clean` (stale AARs stay in target/aar-files otherwise).
set -euo pipefail

JAR=${JAR:-jar}
AAPT=${AAPT:-aapt}
FRAMEWORK_RES=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
PACKAGE=${PACKAGE:-com.syderen}
BASE=$(pwd)
T=$BASE/target
MANIFEST=$BASE/src/main/AndroidManifest.xml
RES=$BASE/src/main/res
ASSETS=$BASE/src/main/assets
GEN=$T/generated-sources/r
APK=$T/resources.ap_

command -v "$AAPT" >/dev/null || { echo "aapt not found: apt-get install aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK_RES" ] || { echo "$FRAMEWORK_RES missing: apt-get install android-framework-res" >&2; exit 1; }

# unpack AAR CLASSES_DIR: once per AAR file; the stamp lives in CLASSES_DIR so wiping it redoes this
unpack() {
  local aar=$1 classes=$2 name dir stamp
  name=$(basename "$aar" .aar)
  dir=$T/aar/$name
  stamp=$classes/.aar-stamps/$name
  if [ ! -f "$stamp" ] || [ ! -d "$dir" ] || [ "$aar" -nt "$stamp" ]; then
    rm -rf "$dir" && mkdir -p "$dir" "$classes/.aar-stamps"
    (cd "$dir" && "$JAR" xf "$aar")
    for j in "$dir"/classes.jar "$dir"/libs/*.jar; do
      if [ -f "$j" ]; then (cd "$classes" && "$JAR" xf "$j"); fi
    done
    rm -f "$classes/META-INF/MANIFEST.MF"
    touch "$stamp"
  fi
}

mkdir -p "$T/aar" "$T/classes" "$T/test-classes/com/android/tools"

res_args=(-S "$RES")          # first -S wins: the app's own resources override the AARs'
packages=()
for aar in "$T"/aar-files/*.aar; do
  [ -e "$aar" ] || continue
  unpack "$aar" "$T/classes"
  dir=$T/aar/$(basename "$aar" .aar)
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then res_args+=(-S "$dir/res"); fi
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  if [ -n "$p" ]; then packages+=("$p"); fi
done
for aar in "$T"/aar-test-files/*.aar; do
  [ -e "$aar" ] || continue
  [ -e "$T/aar-files/$(basename "$aar")" ] && continue   # already on the main class path
  unpack "$aar" "$T/test-classes"
done
extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)

# aapt only when an input is newer than the last output
if [ ! -f "$APK" ] || [ ! -f "$GEN/${PACKAGE//.//}/R.java" ] \
   || [ -n "$(find "$MANIFEST" "$RES" $([ -d "$ASSETS" ] && echo "$ASSETS") "$T/aar-files" -newer "$APK" -print -quit)" ]; then
  asset_args=()
  if [ -d "$ASSETS" ]; then asset_args=(-A "$ASSETS"); fi
  rm -rf "$GEN" && mkdir -p "$GEN"
  "$AAPT" package -f -m --auto-add-overlay \
    -M "$MANIFEST" "${res_args[@]}" "${asset_args[@]}" \
    -I "$FRAMEWORK_RES" -J "$GEN" --extra-packages "$extra" -F "$APK.tmp"
  mv "$APK.tmp" "$APK"
fi

cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$MANIFEST
android_resource_apk=$APK
android_custom_package=$PACKAGE
PROPS
