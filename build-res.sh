#!/bin/bash
# Build step run by Maven (generate-sources): unpacks the aars that copy-dependencies put in
# target/aars, puts their classes on the class path, and has Debian's aapt make R (for the app and
# each library package) and the resource APK that Robolectric loads.
set -e
T=${1:-target}
rm -rf "$T/aar-x"
mkdir -p "$T/aar-x" "$T/classes" "$T/test-classes" "$T/generated-sources/r"
res=""
pkgs=""
for aar in "$T"/aars/*/*.aar; do
    scope=$(basename "$(dirname "$aar")")
    d="$T/aar-x/$(basename "$aar" .aar)"
    mkdir -p "$d"
    unzip -qo "$aar" -d "$d"
    dest="$T/classes"
    [ "$scope" = test ] && dest="$T/test-classes"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
        if [ -f "$j" ]; then unzip -qo "$j" -x 'META-INF/*' -d "$dest" || [ $? = 11 ]; fi  # 11: only META-INF inside
    done
    if [ "$scope" != test ] && [ -d "$d/res" ] && [ -s "$d/R.txt" ]; then
        res="$res -S $d/res"
        pkgs="$pkgs:$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)"
    fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk -S src/main/res $res \
    -J "$T/generated-sources/r" --extra-packages "${pkgs#:}" -F "$T/resources.ap_"
