#!/bin/bash
# Unpacks the classes of each AAR beside the project's own and links all resources with aapt,
# writing R.java for the app and for every library package; then builds the native library.
# $1: the backend's base URL that the native library hands to the app.
set -e
t=target; mkdir -p $t/classes $t/generated-sources/r $t/aar-x
res=(-S src/main/res); pkgs=()
for a in $t/aar/*.aar; do
  d=$t/aar-x/$(basename $a .aar); mkdir -p $d; unzip -qo $a -d $d
  [ -f $d/classes.jar ] && unzip -qo $d/classes.jar -d $t/classes
  [ -d $d/res ] && res+=(-S $d/res)
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml | head -1)
  [ -n "$p" ] && [ -d $d/res ] && pkgs+=($p)
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk -J $t/generated-sources/r \
  --extra-packages "$extra" -F $t/resources.ap_
# The JNI library, built for this machine; surefire finds it through java.library.path.
jh=$(dirname $(dirname $(readlink -f $(which javac))))
gcc -shared -fPIC -I$jh/include -I$jh/include/linux -DBACKEND_URL="\"${1:-http://localhost:8787/}\"" \
  -o $t/libnative-lib.so src/main/c/native-lib.c
