#!/usr/bin/env bash
# Turns the unpacked AARs and src/main/res into R.java and the resource package Robolectric loads,
# and joins the AARs' classes into one jar for javac and the tests. Called by the pom: aapt.sh BUILD_DIR
set -euo pipefail
root=$(cd "$(dirname "$0")/.." && pwd)
out=$1
aars=$out/aar/unpacked
rm -rf "$aars"
for file in "$out"/aar/files/*.aar; do
    name=$(basename "$file" .aar)
    mkdir -p "$aars/$name" && unzip -qo "$file" -d "$aars/$name"
done
res_args=() packages=()
for aar in "$aars"/*/; do
    [ -d "$aar/res" ] && res_args+=(-S "$aar/res")
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -n 1)
    [ -n "$pkg" ] && packages+=("$pkg")
done
mkdir -p "$out/generated-sources/r" "$out/test-classes/com/android/tools"
aapt package -f -m --auto-add-overlay -M "$root/src/main/AndroidManifest.xml" -S "$root/src/main/res" "${res_args[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -J "$out/generated-sources/r" \
    -F "$out/resources.ap_" --extra-packages "$(IFS=:; echo "${packages[*]}")"
cat > "$out/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$out/resources.ap_
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_custom_package=com.daltedor.huosuda_user
PROPS
classes=$out/aar/classes
rm -rf "$classes" && mkdir -p "$classes"
for jar in "$aars"/*/classes.jar "$aars"/*/libs/*.jar; do
    [ -f "$jar" ] && (cd "$classes" && unzip -qo "$jar")
done
rm -rf "$classes/META-INF"
(cd "$classes" && jar cf "$out/aar/support.jar" .)
