#!/usr/bin/env bash
# Makes the R classes and the resource package that Robolectric reads, with the resources of the
# AARs in <buildDir>/aars, so that androidx screens find theirs. Debian's aapt (v1) is older than
# the AARs: their resources are unpacked in a form it reads (<id> tags as id items, no format on
# android: attributes in styleables, none of the platform's newer attributes). Material's are left
# out: they need the cardview and drawerlayout resources, which are not in this build.
# Usage: aapt.sh <basedir> <buildDir> <framework-res.apk> <R source folder>
set -e
base=$1; out=$2; cd "$out"; mkdir -p aar-res
S=""; P=""
for a in aars/*.aar; do
  b=$(basename "$a" .aar); d=aar-res/$b
  case $b in material-*) continue;; esac
  if [ ! -d "$d" ]; then
    mkdir -p "$d"; unzip -qo "$a" 'res/*' AndroidManifest.xml -d "$d" 2>/dev/null || true
    v=$d/res/values/values.xml
    [ -f "$v" ] && sed -i -E 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g;
      s#(<attr) format="[^"]*" (name="android:)#\1 \2#; /<attr name="android:lStar"\/>/d' "$v"
  fi
  if [ -n "$(ls "$d/res" 2>/dev/null)" ]; then
    S="$S -S $d/res"; P="$P:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"
  fi
done
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" $S \
  -A "$base/src/main/assets" -I "$3" -J "$4" ${P:+--extra-packages ${P#:}} -F resources.ap_
# androidx.core reads the platform's lStar (left out above) before its own: the platform's name reads its own.
find "$4" -name R.java -exec sed -i -E 's/^(\s*)public static final int ColorStateListItem_lStar = ([0-9]+);/&\n\1public static final int ColorStateListItem_android_lStar = \2;/' {} +
