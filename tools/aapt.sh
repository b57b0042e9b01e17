#!/bin/sh
# Usage: tools/aapt.sh FRAMEWORK_RES_APK AAR_LIST_FILE   (from the project directory)
# Maven puts no AAR on a class path and cannot unpack one, so: unpack each AAR listed (':'-joined,
# in Maven's dependency order) into target/aar/N-NAME, copy its classes into target/classes
# (javac's and Surefire's class path), and give its res/ to aapt as a lower-priority overlay.
# aapt writes R.java for the app and, with the same ids, for each library that has resources,
# plus target/resources.ap_ for Robolectric.
set -eu
t=$PWD/target fw=$1 aars=$(cat "$2") pkgs="" i=0
mkdir -p "$t/classes" "$t/generated-sources/r"
set --
IFS=:
for aar in $aars; do
  i=$((i + 1)) && d=$t/aar/$i-$(basename "$aar" .aar)
  rm -rf "$d" && mkdir -p "$d"
  unzip -qo "$aar" -d "$d"
  if [ -f "$d/classes.jar" ]; then unzip -qo "$d/classes.jar" -x 'META-INF/*' -d "$t/classes"; fi
  if [ -n "$(ls -A "$d/res" 2>/dev/null)" ]; then
    set -- "$@" -S "$d/res"
    pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")"
  fi
done
aapt package -f -m --auto-add-overlay -J "$t/generated-sources/r" -M src/main/AndroidManifest.xml \
  -S src/main/res -A src/main/assets "$@" -I "$fw" -F "$t/resources.ap_" --extra-packages "${pkgs#:}"
