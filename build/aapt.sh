#!/bin/sh
# Unpacks the support library AARs into target/classes and generates R with Debian's aapt.
# $1: app_name of a flavour (empty: the one in src/main/res).
set -e
T=target; mkdir -p $T/classes $T/generated-sources/r $T/aar-x
RES=""; PKGS=""
if [ -n "$1" ]; then
  mkdir -p $T/flavor-res/values
  printf '<resources><string name="app_name">%s</string></resources>\n' "$1" > $T/flavor-res/values/strings.xml
  RES="-S $T/flavor-res"
fi
RES="$RES -S src/main/res"
for aar in $T/aar/*.aar; do
  d=$T/aar-x/$(basename "$aar" .aar)
  [ -d "$d" ] || { mkdir -p "$d"; unzip -qo "$aar" -d "$d"; }
  for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d $T/classes; done
  [ -d "$d/res" ] && RES="$RES -S $d/res"
  if [ -s "$d/R.txt" ]; then
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    PKGS="$PKGS${PKGS:+:}$p"
  fi
done
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml $RES \
  -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$PKGS" -J $T/generated-sources/r -F $T/oceco.ap_
