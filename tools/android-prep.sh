#!/usr/bin/env bash
# Android "build system" for a plain-Maven build, run by exec-maven-plugin in generate-sources.
#   $1 = src/main dir (AndroidManifest.xml, res/, assets/)
#   $2 = Maven build directory (target/); maven-dependency-plugin copied the AARs to
#        aar/main/*.aar (compile+runtime scope) and aar/test/*.aar (test-only scope)
#   $3 = framework-res.apk to link against (Debian package android-framework-res, API 29)
# Does:
#   1. unpacks each AAR to aar/<scope>/<name>/ and its classes.jar + libs/*.jar into
#      target/classes (main) or target/test-classes (test), so they are on Maven's class paths
#   2. aapt (Debian package aapt): app res + AAR res -> target/resources.ap_ and
#      target/generated-sources/r/**/R.java (app package + every AAR package with resources)
set -euo pipefail
SRC=$1 OUT=$2 FW=$3

command -v aapt >/dev/null || { echo "aapt not found: apt-get install -y aapt android-framework-res" >&2; exit 1; }
[ -f "$FW" ] || { echo "$FW not found: apt-get install -y android-framework-res" >&2; exit 1; }

extract() { # zip dest
  mkdir -p "$2"
  if command -v unzip >/dev/null; then unzip -qo "$1" -d "$2"; else (cd "$2" && jar xf "$1"); fi
}

# Make AAR resources digestible for aapt v1 + framework-res API 29:
#  - aapt v1 does not know the short <id name="x"/> that AGP's (aapt2's) merger writes into AARs
#  - android:lStar (API 31, androidx.core >= 1.6) is not in framework-res 29: declare a local attr
#    named android_lStar instead, so the generated field R.styleable.ColorStateListItem_android_lStar
#    (used by androidx.core's ColorStateListInflaterCompat) still exists; it just never has a value.
sanitize_res() { # res dir
  local f
  for f in "$1"/values*/*.xml; do
    [ -e "$f" ] || continue
    if grep -q -e '<id ' -e 'android:lStar' "$f"; then
      sed -i -E \
        -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
        -e 's#<id name="([^"]*)">[[:space:]]*</id>#<item type="id" name="\1"/>#g' \
        -e 's#<attr name="android:lStar"[[:space:]]*/>#<attr name="android_lStar" format="float"/>#g' \
        "$f"
    fi
  done
  return 0
}

# ---- 1. AARs -> classes -------------------------------------------------------
for scope in main test; do
  case $scope in main) classes=$OUT/classes ;; test) classes=$OUT/test-classes ;; esac
  force=0; [ -f "$classes/.aar-classes" ] || force=1     # class dir wiped: extract everything again
  mkdir -p "$classes"
  for aar in "$OUT"/aar/$scope/*.aar; do
    [ -e "$aar" ] || continue
    dir=${aar%.aar}
    if [ $force = 1 ] || [ ! -d "$dir" ] || [ "$aar" -nt "$dir" ]; then
      rm -rf "$dir"; extract "$aar" "$dir"
      [ -f "$dir/classes.jar" ] && extract "$dir/classes.jar" "$classes"
      for j in "$dir"/libs/*.jar; do [ -e "$j" ] && extract "$j" "$classes"; done
      [ -d "$dir/res" ] && sanitize_res "$dir/res"
      touch "$dir"
    fi
  done
  # jar metadata that must not end up in a class directory
  rm -rf "$classes"/module-info.class "$classes"/META-INF/versions/*/module-info.class "$classes"/META-INF/*.SF "$classes"/META-INF/*.RSA "$classes"/META-INF/*.DSA
  touch "$classes/.aar-classes"
done

# ---- 2. aapt ------------------------------------------------------------------
R_DIR=$OUT/generated-sources/r
rm -rf "$R_DIR"; mkdir -p "$R_DIR"

res_args=(-S "$SRC/res")          # first -S wins on conflicts: app resources override libraries
pkgs=()
for dir in "$OUT"/aar/main/*/; do
  dir=${dir%/}
  [ -f "$dir/AndroidManifest.xml" ] || continue
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n1)
    [ -n "$pkg" ] && pkgs+=("$pkg")
  fi
done

asset_args=()
[ -d "$SRC/assets" ] && asset_args=(-A "$SRC/assets")
extra=()
[ ${#pkgs[@]} -gt 0 ] && extra=(--extra-packages "$(IFS=:; echo "${pkgs[*]}")")

aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$SRC/AndroidManifest.xml" \
  "${res_args[@]}" "${asset_args[@]}" \
  -I "$FW" \
  -J "$R_DIR" \
  "${extra[@]}" \
  -F "$OUT/resources.ap_"

echo "android-prep: $(ls "$OUT"/aar/main/*.aar 2>/dev/null | wc -l) main AARs, $(ls "$OUT"/aar/test/*.aar 2>/dev/null | wc -l) test AARs," \
     "$(find "$R_DIR" -name R.java | wc -l) R.java, resources.ap_ $(stat -c %s "$OUT/resources.ap_") bytes"

# ---- 3. view binding -----------------------------------------------------------
python3 "$(dirname "$0")/gen-bindings.py" "$SRC/res" "$R_DIR" "$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$SRC/AndroidManifest.xml" | head -n1)"
