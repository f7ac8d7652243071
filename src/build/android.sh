#!/bin/bash
# Run by Maven in generate-sources, from the project folder, with the JDK's home as $1.
# Unpacks the AARs that Maven copied (classes.jar into the class folders, res/ to aapt), links the
# resources with Debian's aapt into R sources and the resource APK that Robolectric reads, and
# builds the native keys library that AppConfig loads.
set -e
T=$PWD/target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
res=() pkgs=()
for aar in "$T"/aar/*.aar "$T"/test-aar/*.aar; do
    x=$T/aar-x/$(basename "$aar" .aar)
    classes=$T/classes
    [[ $aar == */test-aar/* ]] && classes=$T/test-classes
    mkdir -p "$x" "$classes"
    (cd "$x" && jar xf "$aar")
    [ -f "$x/classes.jar" ] && (cd "$classes" && jar xf "$x/classes.jar")
    if [ -d "$x/res" ] && [ "$classes" = "$T/classes" ]; then
        res+=(-S "$x/res")
        pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$x/AndroidManifest.xml")")
    fi
done
mkdir -p "$T/generated-sources/r" "$T/test-classes/com/android/tools"
aapt package -f -m --auto-add-overlay --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
    -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" -A src/main/assets -I "$FRAMEWORK" \
    -J "$T/generated-sources/r" -F "$T/resources.ap_"
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=com.obmevio.luxuryvpn\n' \
    "$PWD/src/main/AndroidManifest.xml" "$T/resources.ap_" > "$T/test-classes/com/android/tools/test_config.properties"
mkdir -p "$T/native"
gcc -shared -fPIC -O2 -I"$1/include" -I"$1/include/linux" -o "$T/native/libkeys.so" src/main/c/keys.c
