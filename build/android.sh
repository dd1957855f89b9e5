#!/bin/bash
# Android build step, run by Maven (antrun) before compiling: puts the classes of the unpacked AARs
# where javac and surefire see them, makes R and the resource apk with aapt, and compiles the
# native stand-in (stubs/native) into libbelvifen.so.
# Arguments: the build folder, framework-res.apk, the JDK home (for the JNI headers).
set -e
target="$1"; framework="$2"; jdk="$3"
base="$(cd "$(dirname "$0")/.." && pwd)"
mkdir -p "$target/classes" "$target/test-classes" "$target/generated-sources/r" "$target/native"

# Unpacks each AAR listed by maven-dependency-plugin, and its classes for the app or, for an AAR
# that only the tests use, for the tests.
list() { tr ':' '\n' < "$target/aars-$1.txt"; echo; }
list main > "$target/aars-main.lst"
list test | grep -vxFf "$target/aars-main.lst" > "$target/aars-test.lst"
rm -rf "$target/aars"
unpack() {
    while read -r aar; do
        [ -n "$aar" ] || continue
        dir="$target/aars/$1/$(basename "$aar" .aar)"
        rm -rf "$dir" && mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
        if [ -f "$dir/classes.jar" ]; then unzip -qo "$dir/classes.jar" -d "$target/$2"; fi
    done < "$target/aars-$1.lst"
}
unpack main classes
unpack test test-classes

res=(-S "$base/src/main/res")
packages=""
for aar in "$target"/aars/main/*/; do
    if [ -d "$aar/res" ]; then res+=(-S "$aar/res"); fi
    package="$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -1)"
    packages="$packages${packages:+:}$package"
done
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" "${res[@]}" \
    -I "$framework" -A "$base/src/main/assets" --extra-packages "$packages" \
    -J "$target/generated-sources/r" -F "$target/resources.apk"

gcc -shared -fPIC -I"$jdk/include" -I"$jdk/include/linux" \
    -o "$target/native/libbelvifen.so" "$base"/stubs/native/*.c
