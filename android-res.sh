#!/bin/sh
# Android resource step for a plain-Maven build (called by exec-maven-plugin in generate-sources).
# Input : target/aar-libs/main/*.aar   main-scope AARs (maven-dependency-plugin copy-dependencies)
#         target/aar-libs/test/*.aar   test-scope AARs
# Output: target/generated-sources/r   R.java for the app package and every AAR package
#         target/classes               classes.jar (+ libs/*.jar) of main AARs (so javac and surefire see them)
#         target/test-classes          classes.jar of test AARs + com/android/tools/test_config.properties
#         target/resources.ap_         compiled resources (aapt package -F) that Robolectric loads
set -eu
cd "$(dirname "$0")"
FW=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
T=target
GEN=$T/generated-sources/r
pkg_of() { sed -n 's/.*package="\([^"]*\)".*/\1/p' "$1" | head -n 1; }

rm -rf "$GEN" $T/aar
mkdir -p "$GEN" $T/classes $T/test-classes/com/android/tools

res=""
pkgs=""
for scope in main test; do
  for f in $T/aar-libs/$scope/*.aar; do
    [ -f "$f" ] || continue
    d=$T/aar/$scope/$(basename "$f" .aar)
    mkdir -p "$d"
    unzip -qo "$f" -d "$d"
    out=$T/classes
    if [ $scope = test ]; then out=$T/test-classes; fi
    unzip -qo "$d/classes.jar" -d $out
    for j in "$d"/libs/*.jar; do
      if [ -f "$j" ]; then unzip -qo "$j" -d $out; fi
    done
    # test-scope AARs (androidx.test:monitor, espresso-idling-resource) only contribute classes
    if [ $scope = test ]; then continue; fi
    if [ -f "$d/res/values/values.xml" ]; then
      # aapt 10 does not know the <id name=".."/> shorthand written by newer AGP.
      sed -i -e 's#<id name="\([^"]*\)"/>#<item type="id" name="\1"/>#g' "$d/res/values/values.xml"
    fi
    if [ -d "$d/res" ]; then res="$res -S $d/res"; fi
    pkgs="$pkgs:$(pkg_of "$d/AndroidManifest.xml")"
  done
done

# -S order = precedence: app first, then AARs (later -S dirs are overlays, hence --auto-add-overlay)
# shellcheck disable=SC2086
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml -S src/main/res $res \
  -I "$FW" -J "$GEN" --extra-packages "${pkgs#:}" -F $T/resources.ap_

cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=$(pkg_of src/main/AndroidManifest.xml)
PROPS
