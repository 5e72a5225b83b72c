#!/bin/bash
# Build step run by Maven (generate-sources): unpacks the AARs that Maven downloads, makes R with
# Debian's aapt from the app's res/ and every AAR's res/, turns the AIDL into Java, and writes the
# test config that Robolectric reads.  Arguments: project dir, build dir.
set -e
base="$1"; target="$2"
cd "$base"
rm -rf "$target/aars" "$target/generated-sources/r" "$target/generated-sources/aidl"
mkdir -p "$target/aars" "$target/classes" "$target/test-classes/com/android/tools" \
    "$target/generated-sources/r" "$target/generated-sources/aidl"
unpack() { # aar, classes dir
    local name; name=$(basename "$1" .aar)
    unzip -q -o "$1" -d "$target/aars/$name"
    for jar in "$target/aars/$name/classes.jar" "$target/aars/$name"/libs/*.jar; do
        # exit 11: the jar holds nothing outside META-INF (support-v4 only names other AARs)
        [ -f "$jar" ] && { unzip -qq -o "$jar" -d "$2" -x 'META-INF/*' || [ $? -eq 11 ]; }
    done
    return 0
}
res=(); packages=()
for aar in "$target"/aar-files/*.aar; do
    unpack "$aar" "$target/classes"
    dir="$target/aars/$(basename "$aar" .aar)"
    [ -d "$dir/res" ] && res+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
done
for aar in "$target"/test-aar-files/*.aar; do
    unpack "$aar" "$target/test-classes"
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk \
    -S src/main/res "${res[@]}" --extra-packages "$extra" \
    -A src/main/assets -J "$target/generated-sources/r" -F "$target/resources.ap_"
for file in $(find src/main/aidl -name '*.aidl'); do
    aidl -Isrc/main/aidl -o "$target/generated-sources/aidl" "$file"
done
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=com.dratedor.utils.equalizer.bassbooster_v2
PROPS
