#!/bin/bash
# Unpacks each AAR in $1/aar-files: classes.jar (and libs/*.jar) into $1/classes, res/ into $1/aar-res/<name>/res.
set -e
t="$1"
rm -rf "$t/aar-res" && mkdir -p "$t/classes" "$t/aar-res"
for aar in "$t"/aar-files/*.aar; do
  name=$(basename "$aar" .aar)
  d="$t/aar-res/$name"
  mkdir -p "$d"
  unzip -qo "$aar" -d "$d" 'classes.jar' 'libs/*.jar' 'res/*' 'AndroidManifest.xml' 'R.txt' 2>/dev/null || true
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$j" ] && unzip -qo "$j" -d "$t/classes"
  done
  find "$t/classes/META-INF" -type f ! -name '*.kotlin_module' -delete 2>/dev/null || true
  rm -rf "$d/classes.jar" "$d/libs"
done
