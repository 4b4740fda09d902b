#!/bin/sh
# generate-sources step, run by Maven from the project dir after maven-dependency-plugin copied the main AARs
# to target/aar and the test-only AARs (androidx.test:monitor, ...) to target/aar-test.
# 1. unpacks each AAR; its classes.jar (+ libs/*.jar) goes to target/classes (main) or target/test-classes (test),
#    which Maven already has on the compile/test classpaths;
# 2. runs aapt over the app's res plus every library res dir: R.java for cc.eldano.rtv and for each library
#    package (same ids), and the resource apk target/rtv.ap_ that Robolectric loads (test_config.properties).
set -eu
T=target
FW=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/classes $T/test-classes $T/generated-sources/r
unpack() { # $1 = the .aar, $2 = where its classes go
  d=${1%.aar}; rm -rf "$d"; unzip -qo "$1" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -qo "$j" -d "$2"; fi
  done
}
S=""; PKGS=""
for aar in $T/aar/*.aar; do
  unpack "$aar" $T/classes
  d=${aar%.aar}
  if [ -d "$d"/res ] && [ -n "$(ls -A "$d"/res)" ]; then
    S="$S -S $d/res"
    PKGS="$PKGS:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d"/AndroidManifest.xml | head -n1)"
  fi
done
for aar in $T/aar-test/*.aar; do unpack "$aar" $T/test-classes; done
set -x
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $S -I $FW \
  -A src/main/assets -J $T/generated-sources/r --extra-packages "${PKGS#:}" -F $T/rtv.ap_
