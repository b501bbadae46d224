#!/usr/bin/env bash
# Build step that Maven runs before kapt and kotlinc (generate-sources); see pom.xml.
# - unpacks every AAR of the dependency tree into target/classes (its classes.jar and libs/*.jar);
# - compiles the resources with aapt into target/resources.ap_ and the app's R, and gives each AAR
#   package an R class with the same ids;
# - makes kotlin-android-extensions loadable by kotlin-maven-plugin's plain compiler;
# - writes the test config that tells Robolectric where the manifest and resources are.
# Usage: prepare.sh <project dir> <target dir>
set -euo pipefail
base=$1
target=$2
classes=$target/classes
aars=$target/aar
gen=$target/generated-sources/r
framework=/usr/share/android-framework-res/framework-res.apk

rm -rf "$aars" "$gen"
mkdir -p "$classes" "$aars" "$gen" "$target/aapt"
res_dirs=()
for aar in "$target"/aar-files/*.aar; do
    dir=$aars/$(basename "$aar" .aar)
    unzip -q -o "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -q -o "$jar" -d "$classes"
    done
    [ -d "$dir/res" ] && res_dirs+=(-S "$dir/res")
done
# kotlinc 1.7 cannot read the module metadata of androidx.test:monitor (a test library).
rm -f "$classes"/META-INF/runner_monitor_*.kotlin_module

# flexible-adapter is served as Java 21 class files that use nothing newer than Java 17: mark them 61.
find "$classes/eu/davidea" -name '*.class' -exec sh -c \
    'for f; do printf "\000\075" | dd of="$f" bs=1 seek=6 conv=notrunc status=none; done' sh {} +

aapt package -f -m --auto-add-overlay \
    -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res_dirs[@]}" \
    -I "$framework" -J "$gen" --output-text-symbols "$target/aapt" -F "$target/resources.ap_"

# One R per library package, holding the symbols of that library's R.txt with the app's ids.
for dir in "$aars"/*/; do
    [ -s "$dir/R.txt" ] || continue
    package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
    [ "$package" = ru.qualarex.smartcart ] && continue
    mkdir -p "$gen/${package//.//}"
    awk -v package="$package" '
        { kind = $1; type = $2; name = $3; $1 = $2 = $3 = ""; value = substr($0, 4) }
        NR == FNR { ids[type " " name] = value; next }
        { if ((type " " name) in ids) value = ids[type " " name]   # else a symbol the app lacks
          byType[type] = byType[type] sprintf("        public static %s%s %s = %s;\n",
              kind == "int" ? "final " : "", kind, name, value) }
        END {
            print "package " package ";\n\npublic final class R {"
            for (type in byType) print "    public static final class " type " {\n" byType[type] "    }"
            print "}"
        }' "$target/aapt/R.txt" "$dir/R.txt" > "$gen/${package//.//}/R.java"
done
javac -nowarn -d "$classes" $(find "$gen" -name '*.java')

# The plugin is built for kotlin-compiler-embeddable, which shades com.intellij.
java "$base/build-tools/Relocate.java" "$target"/kext/kotlin-android-extensions-*.jar "$target/kotlin-android-extensions.jar"

mkdir -p "$target/test-classes/com/android/tools"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPERTIES
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=ru.qualarex.smartcart
PROPERTIES
