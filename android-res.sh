#!/bin/sh
# Android resource step of the Maven build (bound to generate-sources by exec-maven-plugin).
# Usage: sh android-res.sh <project.build.directory> <java.home>   (run from the project directory)
# 1. unpacks every AAR that maven-dependency-plugin copied to <target>/aar/{main,test} and extracts its
#    classes.jar (and libs/*.jar) into target/classes (main) or target/test-classes (test),
# 2. runs Debian's aapt over src/main/res plus every AAR's res/, writing R.java for the app and for each
#    library package (--extra-packages) and the binary resource APK,
# 3. writes com/android/tools/test_config.properties, which Robolectric reads from the class path.
set -eu

T=$1
JAR=$2/bin/jar
B=$(pwd)
FW=/usr/share/android-framework-res/framework-res.apk
MANIFEST=$B/src/main/AndroidManifest.xml
APK=$T/robolectric/resources.ap_
GEN=$T/generated-sources/r
command -v aapt >/dev/null && [ -f "$FW" ] || { echo "aapt or $FW missing: apt-get install -y aapt android-framework-res unzip" >&2; exit 1; }

extract() { # $1: zip file, $2: destination folder (unzip if installed, else the JDK's jar tool)
    if command -v unzip >/dev/null; then unzip -qo "$1" -d "$2"; else (cd "$2" && "$JAR" xf "$1"); fi
}

pkg_of() { sed -n 's/.*[[:space:]]package="\([^"]*\)".*/\1/p' "$1" | head -n 1; }

unpack() { # $1: folder holding *.aar, $2: class output folder
    mkdir -p "$2"
    for aar in "$1"/*.aar; do
        [ -f "$aar" ] || continue
        dir=${aar%.aar}
        rm -rf "$dir" && mkdir -p "$dir"
        extract "$aar" "$dir"
        for j in "$dir"/classes.jar "$dir"/libs/*.jar; do
            if [ -f "$j" ]; then extract "$j" "$2"; fi
        done
    done
    rm -f "$2/META-INF/MANIFEST.MF"
}
unpack "$T/aar/main" "$T/classes"
unpack "$T/aar/test" "$T/test-classes"

# aapt arguments: the app's res first, then each library's res as overlay;
# an R class for every library package that has resources of its own (non-empty R.txt).
set -- -S "$B/src/main/res"
extra=
for dir in "$T"/aar/main/*/; do
    if [ -d "${dir}res" ]; then set -- "$@" -S "${dir}res"; fi
    if [ -s "${dir}R.txt" ]; then
        p=$(pkg_of "${dir}AndroidManifest.xml")
        case ":$extra:" in *":$p:"*) ;; *) extra=$extra${extra:+:}$p ;; esac
    fi
done
if [ -n "$extra" ]; then set -- "$@" --extra-packages "$extra"; fi
if [ -d "$B/src/main/assets" ]; then set -- "$@" -A "$B/src/main/assets"; fi

rm -rf "$GEN" && mkdir -p "$GEN" "$(dirname "$APK")"
aapt package -f -m --auto-add-overlay \
    -M "$MANIFEST" -I "$FW" -J "$GEN" -F "$APK" "$@"

CONF=$T/test-classes/com/android/tools
mkdir -p "$CONF"
cat > "$CONF/test_config.properties" <<EOT
android_merged_manifest=$MANIFEST
android_resource_apk=$APK
android_custom_package=$(pkg_of "$MANIFEST")
EOT
