#!/usr/bin/env bash
# Runs in generate-sources, after maven-dependency-plugin wrote target/aars/{main,all}.txt
# (colon-separated paths of the AARs in ~/.m2).
#  1. unpacks each AAR into target/aars/exploded/<name>/ and extracts its classes.jar (+ libs/*.jar) into
#     target/classes (compile-scope AARs) or target/test-classes (test-only AARs): that puts AAR classes on
#     Maven's compile and test class paths.
#  2. runs Debian's aapt once over the app's res and every AAR's res: R.java for com.branerix.ezrms, the UI
#     library's two packages and every AAR package that has resources, plus the resources apk Robolectric reads.
set -euo pipefail
BASE=$1; TARGET=$2; FRAMEWORK=$3
AARS=$TARGET/aars
GEN=$TARGET/generated-sources/r
rm -rf "$GEN" "$AARS"/exploded
mkdir -p "$GEN" "$AARS/exploded" "$TARGET/classes" "$TARGET/test-classes"

res_args=(-S "$BASE/src/main/res")
pkgs=(com.branerix.android.commonui.core com.branerix.android.commonui.menu)
main=":$(cat "$AARS/main.txt"):"
mapfile -t all < <(tr : '\n' < "$AARS/all.txt")
for aar in "${all[@]}"; do
  [ -n "$aar" ] || continue
  d=$AARS/exploded/$(basename "$aar" .aar)
  mkdir -p "$d"
  (cd "$d" && jar xf "$aar")
  case "$main" in *":$aar:"*) dest=$TARGET/classes ;; *) dest=$TARGET/test-classes ;; esac
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$j" ] && (cd "$dest" && jar xf "$j")
  done
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    # support-compat's attrs clash with androidx core's (same names): its R comes from core's resources
    case "$aar" in *support-compat*) ;; *) res_args+=(-S "$d/res") ;; esac
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
rm -rf "$TARGET/classes/META-INF/MANIFEST.MF" "$TARGET/test-classes/META-INF/MANIFEST.MF"

aapt package -f -m --auto-add-overlay \
  -M "$BASE/src/main/AndroidManifest.xml" \
  -I "$FRAMEWORK" \
  "${res_args[@]}" \
  -J "$GEN" \
  --extra-packages "$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)" \
  -F "$TARGET/resources.ap_"
echo "aapt: ${#all[@]} AARs, $(find "$GEN" -name R.java | wc -l) R.java files"
