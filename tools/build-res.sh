#!/usr/bin/env bash
# Compile app + AAR resources with Debian's aapt (v1) against framework-res.apk (API 29),
# generate R.java for the app and every AAR package, unpack AAR classes onto the class path,
# and write Robolectric's test_config.properties.
# Usage: build-res.sh <basedir> <app-package> <android-all.jar>
set -euo pipefail
BASE=$(cd "${1:-.}" && pwd)
APP_PKG=${2:-com.example.app}
ANDROID_ALL=$3
T=$BASE/target
FW=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
AAPT=${AAPT:-aapt}
MANIFEST=$BASE/src/main/AndroidManifest.xml

rm -rf "$T/aars" "$T/android-extra" "$T/generated-sources/r" "$T/generated-test-resources"
mkdir -p "$T/aars" "$T/generated-sources/r" "$T/classes" "$T/generated-test-resources/com/android/tools"

# 1. unpack each AAR into its own folder; its classes.jar (and libs/*.jar) into target/classes
for aar in "$T"/aar-files/*.aar; do
  name=$(basename "$aar" .aar)
  d=$T/aars/$name
  mkdir -p "$d"
  unzip -q -o "$aar" -d "$d"
  for j in "$d/classes.jar" "$d"/libs/*.jar; do
    [ -f "$j" ] && unzip -q -o "$j" -d "$T/classes" -x 'META-INF/*' 2>/dev/null || true
  done
done

# 2. rewrite aapt2-only syntax (<macro>, <id>, ...) for aapt v1; see fixup-res.py
python3 "$BASE/tools/fixup-res.py" "$T/aars"

# 2b. framework symbols newer than API 29 (android:lStar, @android:color/system_*, ...):
#     a stub "android" package with just their public ids, passed as a second -I
bash "$BASE/tools/gen-android-extra.sh" "$ANDROID_ALL" "$FW" "$T/android-extra"

# 3. resource dirs: app first (wins), then material, appcompat, then the rest
RES_ARGS=(-S "$BASE/src/main/res")
PKGS=()
order=$(ls "$T/aars" | awk '/^material-/{print 0, $0; next} /^appcompat-/{print 1, $0; next} {print 2, $0}' | sort | cut -d' ' -f2)
for name in $order; do
  d=$T/aars/$name
  # the old support library is there for material-dialogs' classes only; its attrs clash with androidx's
  case $name in support-compat-*|recyclerview-v7-*) continue ;; esac
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    RES_ARGS+=(-S "$d/res")
  fi
  # every AAR that has an R.txt with entries needs its own R class
  if [ -s "$d/R.txt" ] && [ -n "$pkg" ]; then PKGS+=("$pkg"); fi
done
EXTRA=$(printf '%s\n' "${PKGS[@]}" | sort -u | grep -vx "$APP_PKG" | paste -sd: -)

"$AAPT" package -f -m --auto-add-overlay \
  -M "$MANIFEST" \
  -I "$FW" -I "$T/android-extra/android-extra.apk" \
  "${RES_ARGS[@]}" \
  -J "$T/generated-sources/r" \
  --custom-package "$APP_PKG" \
  --extra-packages "$EXTRA" \
  -F "$T/resources.ap_"

# 4. Robolectric binary-resources config
cat > "$T/generated-test-resources/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$MANIFEST
android_resource_apk=$T/resources.ap_
android_custom_package=$APP_PKG
PROPS
echo "build-res: $(find "$T/generated-sources/r" -name R.java | wc -l) R.java files, resources.ap_ $(stat -c %s "$T/resources.ap_") bytes"
