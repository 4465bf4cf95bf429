#!/usr/bin/env bash
# Prepares what the Android build would: AAR classes on the class path, Cordova's framework
# sources, R and the resource table from aapt, and Robolectric's test config.
# Called by Maven in generate-sources with the build directory; the AARs are in <target>/aar.
set -euo pipefail
target=$1
top=$(cd "$(dirname "$0")/.." && pwd)
framework=/usr/share/android-framework-res/framework-res.apk

# Cordova's Android framework 9.1.0, from the npm package (not committed)
cordova=$target/generated-sources/cordova
if [ ! -d "$cordova/org" ]; then
  mkdir -p "$target/npm" "$cordova"
  (cd "$target/npm" && npm pack --silent cordova-android@9.1.0 >/dev/null && tar xzf cordova-android-9.1.0.tgz)
  cp -r "$target/npm/package/framework/src/." "$cordova/"
fi

# AARs: classes.jar into target/classes, res/ for aapt, their packages for R
extra=()
overlays=()
for aar in "$target"/aar/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$target/aar-unpacked/$name
  if [ ! -f "$dir.done" ]; then
    mkdir -p "$dir" "$target/classes"
    unzip -qo "$aar" -d "$dir"
    if [ -f "$dir/classes.jar" ]; then
      unzip -qo "$dir/classes.jar" -d "$target/classes"
    fi
    touch "$dir.done"
  fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    overlays+=(-S "$dir/res")
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
    extra+=("$pkg")
  fi
done

# R for the app and each library package, and the binary resource table
gen=$target/generated-sources/r
mkdir -p "$gen" "$target/res"
assets=()
[ -d "$top/src/main/assets" ] && assets=(-A "$top/src/main/assets")
packages=$(IFS=:; echo "${extra[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -J "$gen" -M "$top/src/main/AndroidManifest.xml" \
  -S "$top/src/main/res" "${overlays[@]}" "${assets[@]}" \
  --extra-packages "$packages" \
  -I "$framework" -F "$target/res/resources.ap_"

# the project keeps its own com.velsaza.nydzy_m.Manifest; aapt's copies are not needed
find "$gen" -name Manifest.java -delete

# Robolectric's binary resource mode reads these
conf=$target/test-classes/com/android/tools
mkdir -p "$conf"
cat > "$conf/test_config.properties" <<EOF
android_merged_manifest=$top/src/main/AndroidManifest.xml
android_resource_apk=$target/res/resources.ap_
android_custom_package=com.velsaza.nydzy_m
EOF
