#!/bin/bash
# Unzips the AARs that maven-dependency-plugin copied, puts their classes on the class path,
# patches their res for aapt v1 and makes R for the app, its libraries and the AARs.
set -e
T="$1"
FW=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$T/classes" "$T/test-classes" "$T/generated-sources/r" "$T/aar-x"
unpack() { # $1 = folder of AARs, $2 = classes folder
  for a in "$1"/*.aar; do
    [ -e "$a" ] || continue
    d="$T/aar-x/$(basename "$a" .aar)"
    if [ ! -d "$d" ]; then
      mkdir -p "$d" && unzip -q -o "$a" -d "$d"
      if [ -d "$d/res" ]; then
        find "$d/res" -name '*.xml' -exec sed -i -e 's#<id name=\([^>]*\)/>#<item type="id" name=\1/>#g' \
          -e 's#<id name=#<item type="id" name=#g' -e 's#</id>#</item>#g' \
          -e 's#<attr format="[^"]*" name="android:#<attr name="android:#g' \
          -e 's#<attr name="android:lStar"/>#<attr format="float" name="android_lStar"/>#g' {} +
      fi
    fi
    for j in "$d/classes.jar" "$d"/libs/*.jar; do
      [ -f "$j" ] && unzip -q -o "$j" -d "$2" -x 'META-INF/*'
    done
    echo "$d" >> "$T/aar-x/.list-$(basename "$2")"
  done
}
rm -f "$T"/aar-x/.list-*
unpack "$T/aars/main" "$T/classes"
unpack "$T/aars/test" "$T/test-classes"
RES=(-S src/main/res)
PKGS="com.thl.waterframe:com.thl.thl_advertlibrary"
while read -r d; do
  [ -d "$d/res" ] && RES+=(-S "$d/res")
  if [ -s "$d/R.txt" ]; then
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    [ -n "$p" ] && PKGS="$PKGS:$p"
  fi
done < "$T/aar-x/.list-classes"
ASSETS=()
[ -d src/main/assets ] && ASSETS=(-A src/main/assets)
# aapt v1 refuses non-ASCII asset names (the fonts ColorConfig names): they go into the APK by zipfile.
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$FW" "${RES[@]}" "${ASSETS[@]}" \
  --ignore-assets '!.svn:!.git:!.ds_store:!*.scc:.*:<dir>_*:!CVS:!thumbs.db:!picasa.ini:!*~:!*.ttf:!*.otf' \
  -J "$T/generated-sources/r" -F "$T/resources.ap_" --extra-packages "$PKGS"
python3 - "$T/resources.ap_" <<'PY'
import pathlib, sys, zipfile
with zipfile.ZipFile(sys.argv[1], "a") as apk:
    for f in sorted(pathlib.Path("src/main/assets").rglob("*")):
        if f.suffix in (".ttf", ".otf"):
            apk.write(f, "assets/" + f.relative_to("src/main/assets").as_posix())
PY
