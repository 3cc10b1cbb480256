#!/usr/bin/env bash
# Run by Maven (generate-sources): makes the Android parts that Maven can't.
# - the classes of each support-library AAR, unpacked, go into target/classes, since Maven puts no
#   AAR on a class path (surefire takes the classes.jar of those only the tests use, such as
#   androidx.test's monitor, from target/aar-test);
# - Debian's aapt links src/main/res with the libraries' res into target/sport.ap_ and writes R,
#   with final ids, for the app and for each library package;
# - test_config.properties tells Robolectric where the manifest and the resource apk are.
set -euo pipefail
cd "$(dirname "$0")/.."
target=$PWD/target
mkdir -p "$target/classes" "$target/test-classes/com/android/tools" "$target/generated-sources/r"

res=(-S src/main/res)
packages=()
for file in "$target"/aar/*.aar "$target"/aar-test/*.aar; do
    aar=${file%.aar}
    rm -rf "$aar" && mkdir -p "$aar" && (cd "$aar" && jar xf "$file")
    case "$file" in "$target"/aar-test/*) continue ;; esac
    [ -f "$aar/classes.jar" ] && (cd "$target/classes" && jar xf "$aar/classes.jar")
    if [ -d "$aar/res" ] && [ -n "$(ls -A "$aar/res")" ]; then
        res+=(-S "$aar/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -1)")
    fi
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J "$target/generated-sources/r" -F "$target/sport.ap_" \
    --extra-packages "$extra"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_resources=$PWD/src/main/res
android_merged_assets=$PWD/src/main/assets
android_custom_package=com.project.sport
android_resource_apk=$target/sport.ap_
PROPS
