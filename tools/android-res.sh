#!/bin/sh
# exec-maven-plugin, generate-sources: android-res.sh BASEDIR BUILDDIR. Unpacks BUILDDIR/aars/*.aar,
# puts ABS's classes into BUILDDIR/classes, runs aapt -> R.java (app + com.actionbarsherlock) + resources.ap_
set -eu
BASE=$1; OUT=$2
FRAMEWORK=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
command -v aapt >/dev/null && [ -f "$FRAMEWORK" ] || { echo "need: apt-get install aapt android-framework-res" >&2; exit 1; }
for f in "$OUT"/aars/*.aar; do
  n=$(basename "$f" .aar); rm -rf "$OUT/aar/$n"; mkdir -p "$OUT/aar/$n"; unzip -q -o "$f" -d "$OUT/aar/$n"
done
mkdir -p "$OUT/classes"
unzip -q -o "$OUT/aar/actionbarsherlock/classes.jar" -d "$OUT/classes" -x 'META-INF/*'
GEN=$OUT/generated-sources/aapt; rm -rf "$GEN"; mkdir -p "$GEN"
# app res first (overrides ABS's); drop libpng's iCCP warnings about ABS's PNGs
if ! aapt package -f -m --auto-add-overlay --extra-packages com.actionbarsherlock \
    -M "$BASE/src/main/AndroidManifest.xml" -S "$BASE/src/main/res" -S "$OUT/aar/actionbarsherlock/res" \
    -I "$FRAMEWORK" -J "$GEN" -F "$OUT/resources.ap_" >"$OUT/aapt.log" 2>&1; then
  cat "$OUT/aapt.log" >&2; exit 1
fi
grep -v iCCP "$OUT/aapt.log" >&2 || true
