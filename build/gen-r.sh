#!/usr/bin/env bash
# Makes R.java for the app and for each library package with resources, and the resources apk that Robolectric
# loads (through com/android/tools/test_config.properties on the test class path), with Debian's aapt. Called by Maven in generate-sources: gen-r.sh <target dir>.
set -eu
t="$1"; cd "$(dirname "$0")/.."
gen="$t/generated-sources/r"; rm -rf "$gen"; mkdir -p "$gen"
res=(); pkgs=()
# aapt 1 reads no <id> tag: write those as <item type="id">. Places' res (Compose fonts) does not link: its R is kept.
find "$t"/aar/*/res -path '*/values*/*.xml' -exec sed -i 's/<id name="\([^"]*\)"[^>]*\/>/<item type="id" name="\1"\/>/g' {} +
for d in "$t"/aar/*/; do
  if [ -s "$d/R.txt" ] && [ -d "$d/res" ] && [ "$(basename "$d")" != places ]; then res+=(-S "$d/res"); fi
  if [ -s "$d/R.txt" ]; then
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
assets=(); [ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay -J "$gen" -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  "${assets[@]}" --extra-packages "$extra" -I /usr/share/android-framework-res/framework-res.apk -F "$t/resources.ap_"
mkdir -p "$t/test-classes/com/android/tools"
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_merged_assets=%s\n' \
  "$PWD/src/main/AndroidManifest.xml" "$t/resources.ap_" "$PWD/src/main/assets" > "$t/test-classes/com/android/tools/test_config.properties"
