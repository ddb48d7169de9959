#!/usr/bin/env bash
# Build step run by Maven (antrun, generate-sources): unpacks the AARs that the dependency plugin
# copied, puts their classes on the class paths, and links the app's resources with theirs through
# Debian's aapt into R classes (the app's and each library's) and target/resources.ap_, the
# binary resources that Robolectric reads.
set -euo pipefail
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
RES=(-S src/main/res)
PACKAGES=()

unpack() { # AAR folder, classes folder
    mkdir -p "$2"
    for aar in "$1"/*.aar; do
        dir=$T/aar-unpacked/$(basename "$aar" .aar)
        rm -rf "$dir" && mkdir -p "$dir"
        unzip -q -o "$aar" -d "$dir"
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            if [ -f "$jar" ]; then unzip -q -o "$jar" -d "$2" -x 'META-INF/*'; fi
        done
        # material: its classes only, its res needs aapt2
        if [ "$2" = $T/classes ] && [ -d "$dir/res" ] && [[ "$aar" != */material-* ]]; then
            # forms that this aapt rejects
            find "$dir/res" -path '*/values*/*.xml' -exec sed -i \
                -e 's/<id name="\([^"]*\)"\/>/<item type="id" name="\1"\/>/g' \
                -e 's/<attr name="android:lStar"\/>//g' {} +
            RES+=(-S "$dir/res")
            if [ -s "$dir/R.txt" ]; then
                PACKAGES+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
            fi
        fi
    done
}

unpack $T/aar $T/classes
unpack $T/test-aar $T/test-classes

GEN=$T/generated-sources/r
rm -rf "$GEN" && mkdir -p "$GEN"
aapt package -f -m --auto-add-overlay --extra-packages "$(IFS=:; echo "${PACKAGES[*]}")" \
    -M src/main/AndroidManifest.xml "${RES[@]}" -I "$FRAMEWORK" -J "$GEN" -F $T/resources.ap_
# androidx.core reads android:lStar's index on API 31+: give it the index of lStar
grep -rl 'ColorStateListItem_lStar' "$GEN" | xargs -r sed -i \
    's/\( *public static \(final \)\?int ColorStateListItem_\)lStar\( *= *[0-9]*;\)/&\n\1android_lStar\3/'
