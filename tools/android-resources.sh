#!/usr/bin/env bash
# generate-sources step. Input: target/aar/{main,test}/*.aar (copied there by maven-dependency-plugin).
# Output: AAR classes in target/classes or target/test-classes, R classes for the app and every
# library package, a binary resource APK, and Robolectric's test_config.properties.
set -euo pipefail
shopt -s nullglob
cd "${1:-.}"
T=target
FW=/usr/share/android-framework-res/framework-res.apk
command -v aapt >/dev/null && [ -f "$FW" ] || { echo "need: apt-get install aapt android-framework-res unzip" >&2; exit 1; }

RES=() PKGS=()
for scope in main test; do
  out=$T/classes; [ $scope = test ] && out=$T/test-classes
  mkdir -p "$out"
  for aar in "$T"/aar/$scope/*.aar; do
    d=${aar%.aar}
    rm -rf "$d" && mkdir -p "$d" && unzip -qo "$aar" -d "$d" 'classes.jar' 'libs/*' 'res/*' 'assets/*' 'AndroidManifest.xml' 2>/dev/null || true
    # 1. library classes onto the class paths Maven already uses
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      [ -f "$j" ] && unzip -qo "$j" -d "$out"
    done
    # 2. package name (for its R class) and res dir
    PKGS+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d"/AndroidManifest.xml | head -1)")
    if [ -d "$d"/res ] && [ -n "$(ls -A "$d"/res)" ]; then
      # aapt 10 predates two things newer AARs use: the <id name=".."/> shorthand and API 31+ attrs (android:lStar)
      find "$d"/res -name '*.xml' -exec sed -i -e 's|<id name="\([^"]*\)"[^/]*/>|<item type="id" name="\1"/>|g' -e '/android:lStar/d' {} +
      RES+=(-S "$d"/res)
    fi
  done
done
EXTRA=$(printf '%s\n' "${PKGS[@]}" | sort -u | grep -vx 'com.zalleto.app' | paste -sd: -)

rm -rf "$T"/generated-sources/r && mkdir -p "$T"/generated-sources/r
# R goes to com.zalleto.app, the package the code names; the manifest keeps the application id.
aapt package -f -m --auto-add-overlay --custom-package com.zalleto.app \
  -M src/main/AndroidManifest.xml -S src/main/res "${RES[@]}" \
  -I "$FW" -J "$T"/generated-sources/r --extra-packages "$EXTRA" \
  -F "$T"/app-resources.ap_

# androidx.core's ColorStateListInflaterCompat reads R.styleable.ColorStateListItem_android_lStar, whose
# <attr> line was dropped above: alias it to the app-namespace twin ColorStateListItem_lStar (same meaning).
find "$T"/generated-sources/r -name R.java -exec sed -i \
  's/^\( *public static final int ColorStateListItem_\)lStar\( *= *[0-9]*;\)/&\n\1android_lStar\2/' {} +

javac -nowarn -d "$T"/classes $(find "$T"/generated-sources/r -name R.java)

# 3. tell Robolectric (binary resources) where things are
mkdir -p "$T"/test-classes/com/android/tools
cat > "$T"/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/app-resources.ap_
android_custom_package=com.zalleto.app
PROPS
