#!/usr/bin/env bash
# Called by pom.xml: unpacks each AAR, puts its classes on the main (or, for the test
# libraries' AARs, the test) class path, then makes R.java and the binary resources with aapt.
set -eu
aars=$1 classes=$2 test_classes=$3 r_dir=$4 framework_res=$5 resources_out=$6
mkdir -p "$classes" "$test_classes" "$r_dir"
res="-S src/main/res"
packages=""
for f in "$aars"/main/*.aar "$aars"/test/*.aar; do
    [ -f "$f" ] || continue
    d="${f%.aar}"
    rm -rf "$d"
    unzip -qo "$f" -d "$d"
    case "$f" in
        "$aars"/test/*) out=$test_classes ;;
        *) out=$classes ;;
    esac
    if [ -f "$d/classes.jar" ]; then unzip -qo "$d/classes.jar" -d "$out" -x 'META-INF/*'; fi
    if [ "$out" = "$classes" ] && [ -d "$d/res" ]; then
        res="$res -S $d/res"
        packages="$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"
    fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$framework_res" \
    $res --extra-packages "${packages#:}" -J "$r_dir" -F "$resources_out"
# the committed src/main/java/ch/brilanix/brilanix/Manifest.java is the app's
find "$r_dir" -name Manifest.java -delete
