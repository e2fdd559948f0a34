#!/usr/bin/env bash
# Called by pom.xml (generate-sources): unpacks the AAR dependencies' classes onto the class path,
# runs aapt on the app's and the AARs' resources (R.java for each package, resources.ap_), and writes
# the test_config.properties through which Robolectric finds the manifest, resources and assets.
set -e
out=$1
cd "$(dirname "$0")"
mkdir -p "$out/classes" "$out/test-classes/com/android/tools" "$out/generated-sources/r"
res=() pkgs=()
for aar in "$out"/aars/*.aar; do
  d="$out/aar/$(basename "$aar" .aar)"
  [ -d "$d" ] || { mkdir -p "$d" && unzip -qo "$aar" -d "$d"; }
  [ ! -f "$d/classes.jar" ] || unzip -qn "$d/classes.jar" -d "$out/classes"
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  if [ -d "$d/res" ] && [[ ! $pkg =~ ^(android.support|com.afollestad) ]]; then res+=(-S "$d/res"); pkgs+=("$pkg"); fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk -J "$out/generated-sources/r" \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -F "$out/resources.ap_"
cat > "$out/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$out/resources.ap_
android_custom_package=gng.gonogomo.gonogo.mobileordering.com.yaschicken
android_merged_assets=$PWD/src/main/assets
PROPS
