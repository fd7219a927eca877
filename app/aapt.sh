#!/bin/bash
# Runs Debian's aapt over the app's res/ and every unpacked AAR's res/: writes R.java for the app and
# each library package to $2, and the resource table Robolectric loads to $3.
set -e
root="$(cd "$(dirname "$0")/.." && pwd)"
gen="$2"; apk="$3"
mkdir -p "$gen"
args=(); pkgs=()
for dir in "$1"/*/; do
  [ -d "$dir/res" ] && args+=(-S "$dir/res")
  pkgs+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
done
aapt package -f -m --auto-add-overlay -M "$root/src/main/AndroidManifest.xml" -S "$root/src/main/res" "${args[@]}" \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -I /usr/share/android-framework-res/framework-res.apk \
  -J "$gen" -F "$apk"
