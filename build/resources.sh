#!/usr/bin/env bash
# Android part of the Maven build (called by exec-maven-plugin in generate-sources):
# unpacks every AAR that the build lists, puts its classes on the class path (target/classes, or
# target/test-aar-classes for test libraries), runs Debian's aapt over src/main/res and the AARs'
# res to make the R classes of the app and of each library package and the resource package that
# Robolectric loads, and writes the test_config.properties that points Robolectric at them.
# Usage: build/resources.sh <file listing the resolved library files, one a line> <applicationId>
set -euo pipefail
libraries=$1
app_id=$2
base=$(cd "$(dirname "$0")/.." && pwd)
target=$base/target
framework=/usr/share/android-framework-res/framework-res.apk
command -v aapt >/dev/null && [ -f "$framework" ] || {
  echo "aapt and $framework are needed: apt-get install aapt android-framework-res" >&2; exit 1; }

mkdir -p "$target/aar" "$target/classes" "$target/test-aar-classes" "$target/generated-sources/r"
res_dirs=()
packages=()
while IFS= read -r lib; do
  case "$lib" in *.aar) ;; *) continue ;; esac
  name=$(basename "$lib" .aar)
  dir=$target/aar/$name
  classes=$target/classes
  case "$lib" in */androidx/test/*) classes=$target/test-aar-classes ;; esac
  if [ ! -f "$dir/.done" ]; then
    rm -rf "$dir"
    unzip -q -o "$lib" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -f "$jar" ] || continue
      unzip -qq -o "$jar" -x 'META-INF/*' -d "$classes" || [ $? -eq 11 ]   # 11: nothing but META-INF
    done
    if [ -d "$dir/res" ]; then
      # This aapt reads neither <id name=".."/> nor the API 31 attribute android:lStar.
      { grep -rlE '<id name=|android:lStar' "$dir/res" || true; } | while IFS= read -r f; do
        sed -i -E 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g; /android:lStar/d' "$f"
      done
    fi
    touch "$dir/.done"
  fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_dirs+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  fi
done < <(tr : '\n' < "$libraries")

sed "s/\${applicationId}/$app_id/g" "$base/src/main/AndroidManifest.xml" > "$target/AndroidManifest.xml"
assets=()
[ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay -M "$target/AndroidManifest.xml" -S "$base/src/main/res" "${res_dirs[@]}" \
  "${assets[@]}" -I "$framework" -J "$target/generated-sources/r" -F "$target/resources.ap_" --extra-packages "$extra"

mkdir -p "$target/classes/com/android/tools"
cat > "$target/classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$target/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_merged_assets=$base/src/main/assets
android_custom_package=$app_id
EOF
