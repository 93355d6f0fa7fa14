#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aar-files (their classes go into target/classes,
# androidx.test:monitor's into target/test-classes), then makes R (com.bramenex and the packages of the AARs whose classes read their own R) and the
# resource apk that Robolectric reads, with Debian's aapt, from src/main/res, src/main/assets and the AARs' res/.
set -e
cd "$(dirname "$0")/.."
t=$(realpath -m "${1:-target}")
mkdir -p $t/aars $t/generated-sources/r $t/empty-sourcepath $t/classes $t/test-classes
for f in $t/aar-files/*.aar; do
  d=$t/aars/$(basename "$f" .aar)
  [ -d "$d" ] && continue
  unzip -qo "$f" -d "$d"
  out=$t/classes; case "$d" in */monitor) out=$t/test-classes;; esac
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$j" ] || continue
    unzip -qo "$j" -d "$out" -x 'META-INF/*' || [ $? = 11 ]  # 11: the jar has no META-INF
  done
done
args=(-S src/main/res) extra=()
for d in $t/aars/*/; do
  [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] || continue
  args+=(-S "$d/res")
  extra+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
IFS=: ; pk="${extra[*]}"; unset IFS
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml "${args[@]}" -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J $t/generated-sources/r ${pk:+--extra-packages "$pk"} -F $t/resources.ap_
mkdir -p $t/test-classes/com/android/tools
cat > $t/test-classes/com/android/tools/test_config.properties <<P
android_resource_apk=$t/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.bramenex
P
