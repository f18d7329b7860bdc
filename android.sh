#!/usr/bin/env bash
# Android glue, run by Maven (exec-maven-plugin, phase generate-sources). See REPORT.md.
#   android.sh <target dir> <app package> <extra R packages, a:b>
# Needs: apt-get install -y aapt android-framework-res unzip
#  1. unpacks every AAR listed in <target>/aar-main.txt and aar-test.txt (dependency:build-classpath)
#     into <target>/aar/<name>/, rewriting the aapt2-only res syntax that aapt (v1) rejects
#  2. copies its classes.jar + libs/*.jar into target/classes (main) or target/test-classes (test-only)
#  3. runs aapt once over src/main/res + every main AAR's res: <target>/resources.ap_, and R.java for the
#     app package, every AAR package that has resources and the extra packages (all with the same ids)
#     (classes.jar files that still name the pre-AndroidX support library are rewritten by tools/Jetify.java)
#  4. writes Robolectric's com/android/tools/test_config.properties, which points it at that apk
set -euo pipefail
T=$1 PKG=$2 EXTRA=${3:-}
FW=/usr/share/android-framework-res/framework-res.apk
for tool in aapt unzip perl; do command -v $tool >/dev/null || { echo "android.sh: $tool missing (apt-get install -y aapt android-framework-res unzip)" >&2; exit 1; }; done
[ -f "$FW" ] || { echo "android.sh: $FW missing (apt-get install -y android-framework-res)" >&2; exit 1; }


RES=(-S src/main/res) PKGS=$EXTRA
TOOLS=$T/tools  # asm jars copied there by the pom (dependency:copy)
mkdir -p "$TOOLS/classes"
[ "$TOOLS/classes/Jetify.class" -nt tools/Jetify.java ] || javac -nowarn -d "$TOOLS/classes" -cp "$TOOLS/*" tools/Jetify.java
unpack() { # $1 list file, $2 class output dir
  mkdir -p "$2/META-INF"
  for aar in $(tr ':' ' ' < "$1"); do
    d=$T/aar/$(basename "$aar" .aar)
    if [ ! -d "$d" ]; then
      mkdir -p "$d" && unzip -qo "$aar" -d "$d"
      # aapt2-only syntax: <id name=..>, a format on an android: attr, @id/x of an id no file creates
      find "$d" -path '*/res/values*/*.xml' -exec sed -i -e 's|<id name=|<item type="id" name=|g' -e 's|</id>|</item>|g' \
        -e 's|<attr format="[^"]*" name="android:|<attr name="android:|g' {} +
      find "$d" -path '*/res/*/*.xml' ! -path '*/res/values*' -exec sed -i 's|"@id/|"@+id/|g' {} +
      # classes that still name the pre-AndroidX support library are rewritten to AndroidX (tools/Jetify.java)
      java -cp "$TOOLS/classes:$TOOLS/*" Jetify "$d"/classes.jar
    fi
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      [ -f "$j" ] || continue
      unzip -qo "$j" -d "$2"
      # two AARs may ship the same META-INF/x.kotlin_module name: keep each (kotlinc reads them all)
      for m in $(unzip -Z1 "$j" 'META-INF/*.kotlin_module' 2>/dev/null); do mv "$2/$m" "$2/META-INF/${d##*/}_${m#META-INF/}"; done
    done
    rm -f "$2/META-INF/MANIFEST.MF"
    if [ "$2" = "$T/classes" ] && [ -n "$(ls -A "$d/res" 2>/dev/null)" ]; then
      RES+=(-S "$d/res")
      p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
      # androidx.cardview.R is first-commit source (src/main/java), its ids fixed by res/values/public.xml
      if [ -n "$p" ] && [ "$p" != androidx.cardview ]; then PKGS=${PKGS:+$PKGS:}$p; fi
    fi
  done
}
unpack "$T/aar-main.txt" "$T/classes"
unpack "$T/aar-test.txt" "$T/test-classes"

mkdir -p "$T/generated-sources/r"
ASSETS=(); [ -d src/main/assets ] && ASSETS=(-A src/main/assets)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$FW" "${RES[@]}" "${ASSETS[@]}" \
  -J "$T/generated-sources/r" ${PKGS:+--extra-packages "$PKGS"} -F "$T/resources.ap_"

mkdir -p "$T/test-classes/com/android/tools"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<EOF
android_resource_apk=$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_custom_package=$PKG
EOF
