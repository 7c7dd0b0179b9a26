#!/usr/bin/env bash
# Unpacks the aars copied by maven-dependency-plugin, puts their classes on the class path dirs,
# and runs Debian's aapt (v1) to make R.java files and the resources .ap_ that Robolectric loads.
# usage: aapt-res.sh <basedir> <target-dir>
set -euo pipefail
BASE=$1; T=$2
FW=/usr/share/android-framework-res/framework-res.apk
AARS=$T/aars; X=$T/aars-x; RDIR=$T/generated-sources/r; RES=$T/aapt-res
MAN=${APP_MANIFEST:-$BASE/src/main/AndroidManifest.xml}
APPRES=${APP_RES:-$BASE/src/main/res}
command -v aapt >/dev/null || { echo "aapt missing: apt-get install aapt android-framework-res" >&2; exit 1; }
[ -f "$FW" ] || { echo "$FW missing: apt-get install android-framework-res" >&2; exit 1; }

stamp=$T/aars-x.stamp
if [ ! -f "$stamp" ] || [ -n "$(find "$AARS" -newer "$stamp" -name '*.aar' | head -1)" ]; then
  rm -rf "$X"; mkdir -p "$X/main" "$X/test" "$T/classes" "$T/test-classes"
  for scope in main test; do
    for f in "$AARS/$scope"/*.aar; do
      n=$(basename "$f" .aar)
      if [ $scope = test ] && [ -f "$AARS/main/$n.aar" ]; then continue; fi   # test dir holds main ones too
      d=$X/$scope/$n; mkdir -p "$d"
      unzip -q -o "$f" 'classes.jar' 'libs/*.jar' 'res/*' 'assets/*' 'AndroidManifest.xml' 'R.txt' -d "$d" 2>/dev/null || true
      out=$T/classes; [ $scope = test ] && out=$T/test-classes
      for j in "$d"/classes.jar "$d"/libs/*.jar; do
        [ -f "$j" ] && unzip -q -o "$j" -x 'META-INF/MANIFEST.MF' -d "$out"
      done
    done
  done
  touch "$stamp"
fi

# Library resources: copy them and rewrite the few constructs that aapt v1 + API-29 framework-res reject.
rm -rf "$RES" "$RDIR"; mkdir -p "$RES" "$RDIR"
SARGS=(-S "$APPRES"); PKGS=(com.lorsato.webview com.lorsato.utils com.lorsato.widget.imagepreview com.lorsato.permission)  # this project's own R packages
for d in "$X"/main/* "$X"/test/*; do
  [ -f "$d/AndroidManifest.xml" ] || continue
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  if [ -d "$d/res" ]; then
    n=$(basename "$d"); cp -r "$d/res" "$RES/$n"
    # aapt v1 syntax fixes: <id name=".."/> -> <item type="id">; no format= on android: attrs
    find "$RES/$n" -path '*/values*' -name '*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]*)"[[:space:]]*/>#<item name="\1" type="id"/>#g' \
      -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' \
      -e 's#<attr name="(android:[^"]*)" format="[^"]*"#<attr name="\1"#g' \
      -e 's#<attr name="android:lStar"[[:space:]]*/>#<attr name="android_lStar" format="float"/>#g' {} +
    # ^ android:lStar (API 31, androidx.core ColorStateListItem) is unknown to API-29 framework-res; a local attr
    #   named android_lStar keeps the R field name R.styleable.ColorStateListItem_android_lStar that core's code uses.
    SARGS+=(-S "$RES/$n")
  fi
  if [ -s "$d/R.txt" ]; then PKGS+=("$pkg"); fi
done
EXTRA=$(IFS=:; echo "${PKGS[*]}")
set -x
aapt package -f -m --auto-add-overlay \
  -M "$MAN" "${SARGS[@]}" -I "$FW" -A "$BASE/src/main/assets" \
  --min-sdk-version 21 --target-sdk-version 34 \
  --extra-packages "$EXTRA" \
  -J "$RDIR" -F "$T/resources.ap_"
set +x
# Tell Robolectric where the binary resources are. Robolectric 4.18.1 (DefaultManifestFactory) reads only
# android_merged_manifest, android_resource_apk and android_custom_package from this classpath resource.
mkdir -p "$T/test-classes/com/android/tools"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<EOP
android_merged_manifest=$MAN
android_resource_apk=$T/resources.ap_
android_custom_package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$MAN" | head -1)
EOP
