#!/bin/sh
# Unpacks the aar dependencies onto the classpath and makes R.java and the resource apk with Debian's aapt.
# Arguments: basedir, target dir, framework-res.apk, globs of aar names whose res/ is not merged
# (old com.android.support libraries that clash with androidx; their package still gets an R).
set -e
BASE="$1"; TARGET="$2"; FRAMEWORK="$3"; SKIP_RES="$4"
AAR="$TARGET/aar"; GEN="$TARGET/generated-sources/r"
MANIFEST="$BASE/src/main/AndroidManifest.xml"
APP_PKG=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$MANIFEST" | head -1)
rm -rf "$GEN" "$AAR"; mkdir -p "$GEN" "$AAR" "$TARGET/classes"
for f in "$TARGET"/aars/*.aar; do
  [ -f "$f" ] && unzip -qo "$f" -d "$AAR/$(basename "$f" .aar)"
done
RES_ARGS=""; PKGS=""
for d in "$AAR"/*; do
  [ -d "$d" ] || continue
  for j in "$d/classes.jar" "$d"/libs/*.jar; do
    [ -f "$j" ] && unzip -qo "$j" -d "$TARGET/classes"
  done
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    skip=
    for g in $SKIP_RES; do case "$(basename "$d")" in $g) skip=1;; esac; done
    [ -z "$skip" ] && RES_ARGS="$RES_ARGS -S $d/res"
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    [ -n "$pkg" ] && [ "$pkg" != "$APP_PKG" ] && PKGS="$PKGS
$pkg"
  fi
done
ASSETS=""; [ -d "$BASE/src/main/assets" ] && ASSETS="-A $BASE/src/main/assets"
EXTRA=$(echo "$PKGS" | sed '/^$/d' | sort -u | paste -sd: -)
# shellcheck disable=SC2086
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$MANIFEST" -S "$BASE/src/main/res" $RES_ARGS $ASSETS \
  -I "$FRAMEWORK" -J "$GEN" -F "$TARGET/resources.ap_" \
  ${EXTRA:+--extra-packages "$EXTRA"}
# copy-dependencies never prunes: drop the copies so a version change cannot leave a stale aar behind
rm -rf "$TARGET/aars"
