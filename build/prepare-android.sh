#!/bin/bash
# Runs in Maven's initialize phase, after maven-dependency-plugin copied the AARs to
# target/aars/{main,test}. It
#  1. unpacks every AAR to target/aar/{main,test}/<name>/,
#  2. puts each AAR's classes.jar and libs/*.jar on the class path by extracting them into
#     target/classes (main) or target/test-classes (test-only AARs),
#  3. runs aapt (v1) once over the app's res/ and every main AAR's res/, producing the app's R.java,
#     R.txt (all final ids, from which build/gen-lib-r.py writes each library package's R.java)
#     and target/aapt/resources.ap_,
#     the binary resources Robolectric loads (see src/test/resources/com/android/tools/test_config.properties).
set -euo pipefail
BASE=$(cd "$(dirname "$0")/.." && pwd)
T="$BASE/target"
FRAMEWORK=${1:-/usr/share/android-framework-res/framework-res.apk}
AAPT=${AAPT:-aapt}
command -v "$AAPT" >/dev/null || { echo "aapt not found: apt-get install aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK" ] || { echo "missing $FRAMEWORK: apt-get install android-framework-res" >&2; exit 1; }

# copy-dependencies never deletes: empty its folders on the way out, failed or not, so that the
# next run sees only current AARs
trap 'rm -rf "$T/aars"' EXIT

# target/classes is rebuilt on every run: the AAR classes are extracted into it (that is how they get
# on the compile and test class paths), and kapt must not find the app's own classes from an
# earlier build there (Hilt would take the root as already processed and generate no component).
rm -rf "$T/classes" "$T/test-classes"
mkdir -p "$T/classes" "$T/test-classes" "$T/generated-sources/r" "$T/aapt"
for scope in main test; do
  dest="$T/classes"; [ $scope = test ] && dest="$T/test-classes"
  mkdir -p "$T/aar/$scope"
  for d in "$T/aar/$scope"/*/; do   # drop libraries no longer in the pom
    [ -d "$d" ] && [ ! -e "$T/aars/$scope/$(basename "$d").aar" ] && rm -rf "$d"
  done
  for aar in "$T/aars/$scope"/*.aar; do
    [ -e "$aar" ] || continue
    d="$T/aar/$scope/$(basename "$aar" .aar)"
    if [ ! -d "$d" ] || [ "$aar" -nt "$d" ]; then
      rm -rf "$d"; mkdir -p "$d"
      unzip -q -o "$aar" -d "$d" -x 'jni/*' 'lint.jar' 'proguard.txt' 'public.txt' 'annotations.zip' 'META-INF/*' 2>/dev/null || true
      touch "$d"
    fi
    for j in "$d/classes.jar" "$d"/libs/*.jar; do
      [ -f "$j" ] || continue
      # (android.* classes that an old library bundles would shadow the framework's)
      unzip -q -o "$j" -d "$dest" -x 'META-INF/*.SF' 'META-INF/*.RSA' 'META-INF/*.DSA' 'module-info.class' 'android/*' 2>/dev/null || true
      unzip -q -o "$j" 'android/support/*' -d "$dest" 2>/dev/null || true   # the old support library is no framework class
    done
  done
done

# the sources: src/main/java and the stand-ins of stubs/java
rm -rf "$T/src-main"; mkdir -p "$T/src-main"
cp -r "$BASE/src/main/java/." "$BASE/stubs/java/." "$T/src-main/"

# aapt v1 reads an older dialect of resource XML than the aapt2-built AARs use: rewrite it (in place)
python3 "$BASE/build/fix-aar-res.py" "$T"/aar/main/*/res

# Resource directories of the main AARs (those with resources).
res_args=()
for d in "$T"/aar/main/*/; do
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then res_args+=(-S "$d/res"); fi
done

rm -rf "$T/generated-sources/r"; mkdir -p "$T/generated-sources/r"
set -x
"$AAPT" package -f -m --auto-add-overlay --no-version-vectors \
  -M "$BASE/src/main/AndroidManifest.xml" \
  -S "$BASE/src/main/res" "${res_args[@]}" \
  -I "$FRAMEWORK" \
  -J "$T/generated-sources/r" \
  --output-text-symbols "$T/aapt" \
  -F "$T/aapt/resources.ap_"
{ set +x; } 2>/dev/null

# R classes of the library packages: each library's own symbols (its R.txt), with the final ids
python3 "$BASE/build/gen-lib-r.py" "$T/aapt/R.txt" "$T/generated-sources/r" "$T"/aar/main/*/
