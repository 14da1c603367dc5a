#!/usr/bin/env bash
# The Android build steps that Maven lacks, run by pom.xml in generate-sources: puts the AARs'
# classes on the class paths, links the app's and the libraries' resources with Debian's aapt
# (R.java for each package, and the resource apk Robolectric reads), and patches the Glide 3 and
# WeChat SDK classes so that they link and verify here (tools/PatchClasses.java).
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
rm -rf $T/aar-x $T/generated-sources/r
mkdir -p $T/aar-x $T/classes $T/test-classes/com/android/tools $T/generated-sources/r
res=()
pkgs=()
for aar in $T/aars/all/*.aar; do
    name=$(basename "$aar" .aar)
    d=$T/aar-x/$name
    unzip -q -o "$aar" -d "$d"
    out=$T/test-classes
    if [ -f "$T/aars/main/$name.aar" ]; then
        out=$T/classes
        pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
        if [ -d "$d/res" ]; then
            # aapt 10 does not know aapt2's <id name="x"/> in values.
            find "$d/res" -path '*values*' -name '*.xml' -exec perl -pi -e 's/<id (name="[^"]*")\s*\/>/<item type="id" $1\/>/g' {} +
            res+=(-S "$d/res")
        fi
    fi
    for jar in "$d/classes.jar" "$d"/libs/*.jar; do
        if [ -f "$jar" ]; then unzip -q -o "$jar" -d "$out"; fi
    done
done
unzip -q -o $T/aars/glide/glide-*.jar -d $T/classes
java tools/PatchClasses.java $T/classes/com/bumptech $T/classes/com/tencent

aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -J $T/generated-sources/r -F $T/resources.ap_

cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.dorvanex.jiangyou
PROPS
