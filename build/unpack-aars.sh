#!/usr/bin/env bash
# Opens each AAR in target/aars in a folder of its own, and rewrites the <id> tags of its res
# values into the <item type="id"> form that Debian's aapt (v1) reads. android:lStar (API 31)
# is not in Debian's framework-res: a styleable's reference to it becomes a local attr of the
# same R field name (ColorStateListItem_android_lStar).
set -e
cd "$1"
for f in *.aar; do
  d=${f%.aar}
  [ -d "$d" ] && continue
  mkdir "$d"
  (cd "$d" && jar xf "../$f")
  if [ -d "$d/res" ]; then
    find "$d/res" -path '*/values*' -name '*.xml' \
      -exec sed -i -e 's/<id name=\("[^"]*"\) *\/>/<item type="id" name=\1\/>/g' \
        -e 's/<attr name="android:lStar"\/>/<attr name="android_lStar" format="float"\/>/' {} +
  fi
done
# the packages of the AARs that have resources, for aapt's --extra-packages
pkgs=""
for d in */; do
  d=${d%/}
  [ -d "$d/res" ] && [ -f "$d/AndroidManifest.xml" ] || continue
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$p" ] && pkgs="$pkgs:$p"
done
echo "aar.packages=${pkgs#:}" > packages.properties
