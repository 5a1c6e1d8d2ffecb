#!/usr/bin/env bash
# Build step run by Maven (antrun): jetifies the support-library AARs, unpacks every AAR for javac,
# surefire and aapt, and runs aapt to make R and target/resources.ap_.
# Arguments: the antrun plugin classpath (holds jetifier-processor), framework-res.apk.
set -euo pipefail
cp="$1"; frameworkres="$2"; t=target
java -cp "$cp" build/Jetify.java $t/aars/com.afollestad.material-dialogs.core-*.aar $t/aars/me.zhanghai.android.materialprogressbar.library-*.aar
rm -rf $t/aar; mkdir -p $t/aar $t/classes $t/test-classes $t/generated-sources/r
packages=()
for f in $t/aars/*.aar; do
  d=$t/aar/$(basename "$f" .aar)
  unzip -qo "$f" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d $t/classes -x 'META-INF/*'
  for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d $t/classes -x 'META-INF/*'; done
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n1)")
done
for f in $t/test-aars/*.aar; do
  unzip -p "$f" classes.jar > $t/test.jar && unzip -qo $t/test.jar -d $t/test-classes -x 'META-INF/*'
done
rm -f $t/test.jar
res=(-S src/main/res)
for d in $t/aar/*/; do [ -d "$d/res" ] && res+=(-S "$d/res"); done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" -A src/main/assets \
  -I "$frameworkres" --extra-packages "$(IFS=:; echo "${packages[*]}")" \
  -J $t/generated-sources/r -F $t/resources.ap_
