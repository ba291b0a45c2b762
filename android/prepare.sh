#!/usr/bin/env bash
# Runs from Maven (exec-maven-plugin, generate-sources) after maven-dependency-plugin has copied
# every AAR to target/aar/<scope>/.  Usage: prepare.sh BASEDIR BUILDDIR FRAMEWORK_RES_APK
#  - unpacks each AAR; its classes.jar (and libs/*.jar) go into target/classes (compile scope)
#    or target/test-classes (test scope), so they are on the compile and test class paths;
#  - builds the dictionary asset cambridge_en2zh.db from android/cambridge_en2zh.sql;
#  - runs aapt over the app's res/ + every AAR's res/ -> R.java (app + extra packages) and a
#    resource apk for Robolectric;
#  - writes com/android/tools/test_config.properties (read by Robolectric's DefaultManifestFactory).
set -euo pipefail
BASE=$1 OUT=$2 FW=$3
APP_PACKAGE=com.mirenix.ui
APP_EXTRA_PACKAGES=com.mirenix      # the app's own code also imports com.mirenix.R
MANIFEST=$BASE/src/main/AndroidManifest.xml

command -v aapt >/dev/null || { echo "prepare.sh: aapt not found; run install-deps.sh" >&2; exit 1; }
[ -f "$FW" ] || { echo "prepare.sh: $FW not found; run install-deps.sh" >&2; exit 1; }

UNP=$OUT/aar-unpacked GEN=$OUT/generated-sources/r APK=$OUT/robolectric/resources.ap_
rm -rf "$UNP" "$GEN"
mkdir -p "$UNP" "$GEN" "$OUT/robolectric" "$OUT/classes" "$OUT/test-classes/com/android/tools"

res_args=() pkgs=$APP_EXTRA_PACKAGES
for scope_dir in "$OUT"/aar/*/; do
  case $(basename "$scope_dir") in
    test) dest=$OUT/test-classes main=no ;;
    *)    dest=$OUT/classes      main=yes ;;
  esac
  for aar in "$scope_dir"*.aar; do
    [ -e "$aar" ] || continue
    d=$UNP/$(basename "$aar" .aar)
    mkdir -p "$d" && unzip -q -o "$aar" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      if [ -f "$j" ]; then unzip -q -o "$j" -d "$dest"; fi
    done
    if [ $main = yes ] && [ -n "$(find "$d/res" -type f 2>/dev/null | head -n1)" ]; then
      res_args+=(-S "$d/res")
      pkgs=$pkgs:$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -n1 | cut -d'"' -f2)
    fi
  done
done

# assets: src/main/assets plus the dictionary built from android/cambridge_en2zh.sql
command -v sqlite3 >/dev/null || { echo "prepare.sh: sqlite3 not found; run install-deps.sh" >&2; exit 1; }
ASSETS=$OUT/assets
rm -rf "$ASSETS" && mkdir -p "$ASSETS"
[ -d "$BASE/src/main/assets" ] && cp -R "$BASE/src/main/assets/." "$ASSETS/"
sqlite3 "$ASSETS/cambridge_en2zh.db" < "$BASE/android/cambridge_en2zh.sql"
assets=(-A "$ASSETS")
# app res first (it wins), library res after it as overlays
aapt package -f -m --auto-add-overlay \
  -M "$MANIFEST" -S "$BASE/src/main/res" "${res_args[@]}" "${assets[@]}" \
  -I "$FW" -J "$GEN" --extra-packages "$pkgs" -F "$APK"

cat > "$OUT/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$MANIFEST
android_resource_apk=$APK
android_custom_package=$APP_PACKAGE
PROPS
echo "prepare.sh: R.java for $APP_PACKAGE:$pkgs; resources in $APK"
