#!/bin/bash
# Prepares the SDK's compile: copies the sources in the build into $1/build-src (src/main/java less the paths
# named in out-of-build.txt, plus the library stand-ins in stubs/java), then compiles the resources with
# Debian's aapt into R.java for each R package and into the resource package that Robolectric loads.
set -e
cd "$(dirname "$0")/.."
out="$1"; libs=android-libs/target/aar-res
rm -rf "$out/build-src" && mkdir -p "$out/build-src" "$out/test-config/com/android/tools"
grep -v '^#' out-of-build.txt | awk 'NF {print $1}' | sed 's|^src/main/java/||' > "$out/excluded.txt"
(cd src/main/java && find . -type f \( -name '*.java' -o -name '*.kt' \) | sed 's|^\./||' | grep -vxFf "$out/excluded.txt" \
  | tar -cf - -T - | tar -xf - -C "$out/build-src")
[ -d stubs/java ] && cp -r stubs/java/. "$out/build-src/"
# native library stand-ins: stubs/native/<name>.c -> $out/native/lib<name>.so (the tests' java.library.path)
jdk=${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")}
mkdir -p "$out/native"
for c in stubs/native/*.c; do
  gcc -shared -fPIC -I"$jdk/include" -I"$jdk/include/linux" -o "$out/native/lib$(basename "$c" .c).so" "$c" -lpthread
done
# the survey screens' ids: io/lorralor/sdk/sectionsurvey/R$id.java ... hold numbers the code was built with; they are
# pinned in a public.xml made from them, so the R that aapt writes for io.lorralor.sdk.sectionsurvey holds the same
# values (the given files stay out of the compile: their binary names R$id ... are those of the generated R's classes)
pins="$out/res-pins/values"; mkdir -p "$pins"
{ echo '<?xml version="1.0" encoding="utf-8"?>'; echo '<resources>'
  for f in src/main/java/io/lorralor/sdk/sectionsurvey/R\$*.java; do
    type=$(basename "$f" .java); type=${type#R\$}
    sed -n 's/.*public static final int \([A-Za-z0-9_]*\) = \([0-9]*\);.*/\1 \2/p' "$f" | while read -r name value; do
      printf '  <public type="%s" name="%s" id="0x%08x" />\n' "$type" "$name" "$value"
    done
  done
  echo '</resources>'; } > "$pins/public.xml"
# aapt checks public ids before it reads the layouts' @+id, so the pinned ids are declared here too
{ echo '<?xml version="1.0" encoding="utf-8"?>'; echo '<resources>'
  sed -n 's/.*public static final int \([A-Za-z0-9_]*\) = .*/  <item type="id" name="\1" \/>/p' src/main/java/io/lorralor/sdk/sectionsurvey/R\$id.java
  echo '</resources>'; } > "$pins/ids.xml"
# library resources, in the order the guide found to link, then the rest that carry res/
res=(-S "$out/res-pins" -S src/main/res); pkgs=(com.callalin.platform.ui io.lorralor.sdk.common io.lorralor.sdk.sectionsurvey)
for d in $libs/*/; do
  [ -d "$d/res" ] || continue
  res+=(-S "$d/res")
  pkgs+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay --non-constant-id -M src/main/AndroidManifest.xml "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$extra" \
  -A src/main/assets -J "$out/build-src" -F "$out/resources.ap_"
cat > "$out/test-config/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$out/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.callalin.npaccount
PROPS
