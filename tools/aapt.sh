#!/usr/bin/env bash
# Unpacks the Android libraries (.aar) that Maven copied to target/aars: their classes go into
# target/classes, their resources and the app's go through Debian's aapt into R and a resource apk.
set -euo pipefail
target="$1"; base="$(cd "$(dirname "$0")/.." && pwd)"
aars="$target/aars"; out="$target/aar-unpacked"
mkdir -p "$out" "$target/classes" "$target/generated-sources/r" "$base/src/main/res" "$base/src/main/assets"
res=(); pkgs=()
for aar in "$aars"/*.aar; do
  name="$(basename "$aar" .aar)"; dir="$out/$name"
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir" && unzip -q -o "$aar" -d "$dir"
    # aapt v1 reads <id name="x"/> as no resource at all
    find "$dir/res" -name 'values*.xml' -exec sed -i 's|<id name="\([^"]*\)"\s*/>|<item type="id" name="\1"/>|g' {} + 2>/dev/null || true
  fi
  [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$target/classes" -x 'META-INF/*'
  [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] && res+=(-S "$dir/res")
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
done
extra="$(IFS=:; echo "${pkgs[*]}")"
aapt package -f -m --auto-add-overlay --no-version-vectors -M "$base/src/main/AndroidManifest.xml" \
  -S "$base/src/main/res" "${res[@]}" -A "$base/src/main/assets" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$target/generated-sources/r" \
  --extra-packages "$extra" -F "$target/resources.ap_"
