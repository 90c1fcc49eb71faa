#!/usr/bin/env bash
# Prepares the Android side of the Maven build: unpacks the AAR dependencies that
# maven-dependency-plugin copied into <build>/aars, puts their classes on the compile
# path, and runs aapt2 over the app's and the libraries' resources. aapt writes
# R.java for the app and for every library package, and the resource table that
# Robolectric loads (<build>/resources.ap_).
set -euo pipefail
build="$1"
base="$(cd "$(dirname "$0")/.." && pwd)"
framework=/usr/share/android-framework-res/framework-res.apk

rm -rf "$build/aar" "$build/aar-res" "$build/generated-sources/r"
mkdir -p "$build/aar" "$build/aar-res" "$build/classes" "$build/generated-sources/r"

overlays=()
packages=()
for aar in "$build"/aars/*.aar; do
    name="$(basename "$aar" .aar)"
    dir="$build/aar/$name"
    unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d "$build/classes"
    done
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        aapt2 compile --dir "$dir/res" -o "$build/aar-res/$name.zip"
        overlays+=(-R "$build/aar-res/$name.zip")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
done
rm -rf "$build/classes/META-INF"

aapt2 compile --dir "$base/src/main/res" -o "$build/aar-res/app.zip"
extra="$(IFS=:; echo "${packages[*]}")"
aapt2 link --auto-add-overlay \
    --java "$build/generated-sources/r" \
    --manifest "$base/src/main/AndroidManifest.xml" \
    -I "$framework" \
    -A "$base/src/main/assets" \
    "${overlays[@]}" -R "$build/aar-res/app.zip" \
    --extra-packages "$extra" \
    -o "$build/resources.ap_"
