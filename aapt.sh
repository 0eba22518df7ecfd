#!/usr/bin/env bash
# Build step run by Maven (generate-sources): Debian's aapt makes R and BuildConfig in package
# com.fenvetro.manjia and the binary resource package that Robolectric loads; the classes of the
# AARs that maven-dependency-plugin copied into <build>/aars are unzipped onto the class paths.
set -euo pipefail
cd "$(dirname "$0")"
out=$(realpath -m "$1")
gen="$out/generated-sources/r"
mkdir -p "$gen/com/fenvetro/manjia" "$out/classes" "$out/test-classes/com/android/tools"

aapt package -f -m --auto-add-overlay -J "$gen" --custom-package com.fenvetro.manjia \
    -M src/main/AndroidManifest.xml -S src/main/res $( [ -d src/main/assets ] && echo -A src/main/assets ) \
    -I /usr/share/android-framework-res/framework-res.apk -F "$out/manjia.ap_"

cat > "$gen/com/fenvetro/manjia/BuildConfig.java" <<EOF
package com.fenvetro.manjia;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
EOF

cat > "$out/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$out/manjia.ap_
EOF

for aar in "$out"/aars/*.aar; do
    [ -e "$aar" ] || continue
    case "$(basename "$aar")" in
        main-*) dest="$out/classes" ;;
        *) dest="$out/test-classes" ;;
    esac
    unzip -p "$aar" classes.jar > "$out/aars/classes.jar"
    unzip -qo "$out/aars/classes.jar" -d "$dest" -x 'META-INF/*'
done
