#!/usr/bin/env bash
# Build step run by Maven in generate-sources: unpacks the AAR/apklib dependencies,
# compiles the AIDL interfaces and makes R (and the resource package Robolectric reads) with aapt.
# Usage: android.sh <build directory>
set -eu
root=$(cd "$(dirname "$0")/.." && pwd)
out=$1
cd "$root"
mkdir -p "$out/classes" "$out/test-classes/com/android/tools" "$out/generated-sources/r" "$out/generated-sources/aidl"

# unzip a jar's classes (an umbrella AAR's jar holds none: unzip then exits 11)
jar_into() { unzip -qo "$1" -d "$2" -x 'META-INF/*' 2>/dev/null || [ $? = 11 ]; }

res=() pkgs=()
for f in "$out"/aar/*.aar "$out"/aar/*.apklib; do
  [ -e "$f" ] || continue
  dir=${f%.*}
  [ -d "$dir" ] || unzip -qo "$f" -d "$dir"
  [ -f "$dir/classes.jar" ] && jar_into "$dir/classes.jar" "$out/classes"
  [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] && res+=(-S "$dir/res")
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
  [ -n "$pkg" ] && pkgs+=("$pkg")
done
for f in "$out"/aar-test/*.aar; do
  [ -e "$f" ] || continue
  dir=${f%.*}
  [ -d "$dir" ] || unzip -qo "$f" -d "$dir"
  [ -f "$dir/classes.jar" ] && jar_into "$dir/classes.jar" "$out/test-classes"
done

if [ -d src/main/aidl ]; then
  find src/main/aidl -name '*.aidl' | while read -r a; do
    grep -q '^ *interface' "$a" && aidl -Isrc/main/aidl -o "$out/generated-sources/aidl" "$a"
  done
fi

extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$extra" \
  -J "$out/generated-sources/r" -F "$out/resources.ap_"

cat > "$out/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$out/resources.ap_
android_custom_package=lu.jalvinor.phone
PROPS
# the whole compile class path, for compiling single files by hand
echo "$(cat "$out/cp-deps.txt"):$out/classes" > "$out/cp.txt"
