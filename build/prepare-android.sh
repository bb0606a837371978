#!/bin/bash
# Unpacks the androidx AARs (classes into the class path folders, res/ for aapt), compiles the app's and the
# AARs' resources with Debian's aapt into target/resources.apk, writes the AARs' R classes and the
# config that lets Robolectric load the manifest and resources.
# usage: prepare-android.sh TARGET_DIR FRAMEWORK_RES_APK
set -euo pipefail
T=$1; FW=$2; ROOT=$(cd "$(dirname "$0")/.." && pwd)
GEN=$T/generated-sources/r; X=$T/aar-x
rm -rf "$GEN" "$X"; mkdir -p "$GEN" "$X" "$T/classes" "$T/test-classes/com/android/tools"

# unzip exits 1 on a warning only, such as an empty jar (the media SDK's classes.jar and javadoc jar).
unjar() { unzip -qo "$1" -d "$2" || [ $? -eq 1 ]; }
unpack() { # AAR, class folder; native libraries (jni/) are not needed on the JVM
  local d=$X/$(basename "$1" .aar)
  local skip=(); if unzip -Z1 "$1" 'jni/*' >/dev/null 2>&1; then skip=(-x 'jni/*'); fi
  unzip -qo "$1" "${skip[@]}" -d "$d"
  if [ -f "$d/classes.jar" ]; then unjar "$d/classes.jar" "$2"; fi
  for j in "$d"/libs/*.jar; do if [ -f "$j" ]; then unjar "$j" "$2"; fi; done
  return 0
}
for a in "$T"/aars/main/*.aar; do unpack "$a" "$T/classes"; done
for a in "$T"/aars/all/*.aar; do
  [ -f "$T/aars/main/$(basename "$a")" ] || unpack "$a" "$T/test-classes"
done

# aapt v1 knows neither the <id name="x"/> shorthand nor attributes newer than its framework (API 29).
RES=(); PKGS=()
for d in "$X"/*/; do
  [ -d "$d/res" ] || continue
  find "$d/res" -name '*.xml' -exec sed -i -E 's/<id name=/<item type="id" name=/g; s/ android:lStar="[^"]*"//g; s|<attr name="android:lStar"/>||g' {} +
  RES+=(-S "$d/res")
  if [ -s "$d/R.txt" ]; then
    PKGS+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
EXTRA=$(IFS=:; echo "${PKGS[*]}")
aapt package -f -m --auto-add-overlay -M "$ROOT/src/main/AndroidManifest.xml" -I "$FW" \
  -S "$ROOT/src/main/res" "${RES[@]}" --extra-packages "$EXTRA" -J "$GEN" -F "$T/resources.apk"

# The app's R.java is hand-written: the generated one must give every field the same id.
python3 - "$ROOT/src/main/java/com/privonix/app/R.java" "$GEN/com/privonix/app/R.java" <<'PY'
import re, sys
def ids(p):
    out, cls = {}, None
    for line in open(p):
        m = re.search(r'class (\w+)', line)
        if m: cls = m.group(1)
        m = re.search(r'int (\w+)\s*=\s*(0x[0-9a-fA-F]+|\d+);', line)
        if m and cls: out[(cls, m.group(1))] = int(m.group(2), 0)
    return out
mine, gen = ids(sys.argv[1]), ids(sys.argv[2])
bad = [f'{c}.{n}: R.java {v}, resources {gen.get((c, n))}' for (c, n), v in mine.items() if gen.get((c, n)) != v]
if bad: sys.exit('R.java and the compiled resources disagree:\n' + '\n'.join(bad))
PY
rm "$GEN/com/privonix/app/R.java"
rm -rf "$GEN/androidx/fragment"   # androidx/fragment/R.java is in the sources

cat > "$T/test-classes/com/android/tools/test_config.properties" <<CFG
android_merged_manifest=$ROOT/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.apk
android_custom_package=com.privonix.app
CFG
