#!/usr/bin/env bash
# Makes the project's AAR dependencies usable by javac and Robolectric, and compiles the Android
# resources with Debian's aapt (version 1). exec-maven-plugin runs it in generate-sources, after
# maven-dependency-plugin:build-classpath has written the two AAR lists.
#
#   $1  the build directory (target)
#   $2  the app's package for R (the manifest's package attribute)
#
# In:  target/aars/main.txt   compile+runtime AARs, ':'-separated, in Maven's class-path order
#      target/aars/all.txt    the same plus the test-scoped ones (androidx.test:monitor, ...)
# Out: target/aars/NNN-<artifactId>-<version>/  each AAR unpacked (once; res/ rewritten for aapt 1)
#      target/classes/        the classes of every main AAR (classes.jar and libs/*.jar)
#      target/test-classes/   the classes of the test-only AARs
#      target/generated-sources/r/   R.java for the app's package and for each library package
#                                    that has resources (aapt --extra-packages), all ids final
#      target/resources.ap_   resources.arsc + binary AndroidManifest.xml (+ assets)
#      target/generated-test-resources/robolectric/com/android/tools/test_config.properties
set -euo pipefail

target=$(cd "$1" && pwd)
app_package=$2
basedir=$(pwd)
manifest="$basedir/src/main/AndroidManifest.xml"
framework=/usr/share/android-framework-res/framework-res.apk
aapt=/usr/bin/aapt

for tool in "$aapt" unzip perl; do
  command -v "$tool" > /dev/null || { echo "android-resources.sh: $tool is missing: run setup.sh" >&2; exit 1; }
done
[ -f "$framework" ] || { echo "android-resources.sh: $framework is missing: run setup.sh" >&2; exit 1; }

# Library res is written for aapt2; rewrite the aapt2-only forms that aapt 1 rejects:
#  - <id name="x"/> (lifecycle 2.3, savedstate 1.1)  ->  <item type="id" name="x"/>
#    (aapt 1: "Found tag id where item is expected")
#  - <attr format="float" name="android:alpha"/> in a declare-styleable (constraintlayout 2.0):
#    drop the format (aapt 1: "Attribute "android:alpha" has already been defined")
#  - "@id/x" in a layout/menu/xml before the view that declares @+id/x (material 1.4)  ->  "@+id/x"
#    (aapt 1: "No resource found that matches the given name")
sanitize_res() {
  [ -d "$1" ] || return 0
  find "$1" \( -path '*/layout*' -o -path '*/menu*' -o -path '*/xml*' \) -name '*.xml' -print0 |
    xargs -0 -r perl -pi -e 's{"\@id/}{"\@+id/}g'
  find "$1" -path '*/values*' -name '*.xml' -print0 | xargs -0 -r perl -0pi -e '
    s{<id(\s+name="[^"]+")\s*/>}{<item type="id"$1/>}g;
    s{<id(\s+name="[^"]+")\s*>\s*</id>}{<item type="id"$1/>}g;
    s{(<attr\b[^>]*?)\s+format="[^"]*"([^>]*?\bname="android:[^"]+")}{$1$2}g;
    s{(<attr\b[^>]*?\bname="android:[^"]+"[^>]*?)\s+format="[^"]*"}{$1}g;
  '
}

aars="$target/aars"
mkdir -p "$target/classes" "$target/test-classes"
IFS=: read -r -a main_aars < <(tr -d '\n' < "$aars/main.txt"; echo)
IFS=: read -r -a all_aars < <(tr -d '\n' < "$aars/all.txt"; echo)
main_list=":$(tr -d '\n' < "$aars/main.txt"):"

res_args=()
packages=()
n=0
for aar in "${all_aars[@]}"; do
  [ -n "$aar" ] || continue
  n=$((n + 1))
  dir="$aars/$(printf '%03d' "$n")-$(basename "$aar" .aar)"
  if [ ! -f "$dir/.unpacked" ] || [ "$(cat "$dir/.unpacked")" != "$aar" ]; then
    rm -rf "$dir"
    mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    sanitize_res "$dir/res"
    echo "$aar" > "$dir/.unpacked"
  fi
  # javac and surefire see target/classes (and target/test-classes), so the AAR classes go there.
  case "$main_list" in *":$aar:"*) classes="$target/classes" ;; *) classes="$target/test-classes" ;; esac
  for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
    if [ -f "$jar" ]; then unzip -q -o "$jar" -d "$classes"; fi
  done
  rm -f "$classes/META-INF/MANIFEST.MF"
  if [ -d "$dir/res" ] && [ -n "$(find "$dir/res" -type f -print -quit)" ]; then
    res_args+=(-S "$dir/res")
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
    if [ -n "$pkg" ] && [ "$pkg" != "$app_package" ]; then
      case " ${packages[*]:-} " in *" $pkg "*) ;; *) packages+=("$pkg") ;; esac
    fi
  fi
done

gen="$target/generated-sources/r"
rm -rf "$gen"
mkdir -p "$gen"
# The app's code reads some of its own ids and attrs through com.facebook.R: aapt writes that R too.
packages+=(com.facebook)
extra=$(IFS=:; echo "${packages[*]:-}")
assets=()
[ -d "$basedir/src/main/assets" ] && assets=(-A "$basedir/src/main/assets")

# The first -S wins over later ones: the app's res first, then the libraries in Maven's order;
# --auto-add-overlay lets the later directories add resources the first one lacks.
"$aapt" package -f -m --auto-add-overlay \
  -M "$manifest" \
  -I "$framework" \
  -S "$basedir/src/main/res" "${res_args[@]}" \
  "${assets[@]}" \
  -J "$gen" \
  -F "$target/resources.ap_" \
  ${extra:+--extra-packages "$extra"}

config="$target/generated-test-resources/robolectric/com/android/tools"
mkdir -p "$config"
cat > "$config/test_config.properties" << EOF
android_merged_manifest=$manifest
android_resource_apk=$target/resources.ap_
android_custom_package=$app_package
EOF
echo "android-resources.sh: $n AARs, R for $app_package and ${#packages[@]} library packages, $target/resources.ap_"
