#!/bin/bash
# Compiles the app's and the AARs' resources with Debian's aapt (a binary .ap_ for Robolectric),
# generates R.java for the app and every library package, and puts the AARs' classes on the classpath.
# Usage: aapt.sh <project.basedir> <project.build.directory>
set -euo pipefail
BASE=$1
OUT=$2
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
GEN=$OUT/generated-sources/r
# The manifest package (the application id, getPackageName()) differs from the Java and R package.
R_PACKAGE=com.garlenor.threeclicks

rm -rf "$GEN"
mkdir -p "$GEN" "$OUT/classes" "$OUT/test-classes/com/android/tools"

# classes.jar (and libs/*.jar) of each AAR go to target/classes, or target/test-classes for test scope
for scope in main test; do
  dest=$OUT/classes; [ "$scope" = test ] && dest=$OUT/test-classes
  for aar in "$OUT"/aar/$scope/*.aar; do
    [ -f "$aar" ] || continue
    dir=${aar%.aar}
    rm -rf "$dir"; unzip -qo "$aar" -d "$dir"
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
      if [ -f "$jar" ]; then unzip -qo "$jar" -d "$dest"; fi
    done
  done
done

res_args=(-S "$BASE/src/main/res")   # the first -S wins on conflicts
pkgs=()
for dir in "$OUT"/aar/main/*/; do
  if [ -d "$dir/res" ]; then
    # aapt 1 rejects <id name="x"/> ("Found tag id where item is expected")
    find "$dir/res" -path '*/values*' -name '*.xml' -exec \
      sed -i -E 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} +
    res_args+=(-S "$dir/res")
  fi
  # a library needs its own R class if its R.txt is not empty
  if [ -s "$dir/R.txt" ]; then
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)

aapt package -f -m --auto-add-overlay \
  -M "$BASE/src/main/AndroidManifest.xml" \
  -I "$FRAMEWORK" \
  "${res_args[@]}" -A "$BASE/src/main/assets" \
  -J "$GEN" \
  --custom-package "$R_PACKAGE" \
  --extra-packages "$extra" \
  -F "$OUT/resources.ap_"

# Robolectric reads only these three keys; the assets are inside the .ap_
cat > "$OUT/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$BASE/src/main/AndroidManifest.xml
android_resource_apk=$OUT/resources.ap_
android_custom_package=$R_PACKAGE
PROPS
