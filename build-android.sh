#!/usr/bin/env bash
# Called by Maven (generate-sources): unpacks the AARs that Maven copied to target/aars and
# target/test-aars, puts their classes on the class path, and runs Debian's aapt once to make
# every R.java and the resource apk that Robolectric reads.
set -euo pipefail
cd "$(dirname "$0")"
t=target
rm -rf "$t/unpacked" "$t/generated-sources/r"
mkdir -p "$t/unpacked" "$t/classes" "$t/test-classes" "$t/generated-sources/r" "$t/robolectric"

unpack() { # aar, folder its classes go to
  local dir="$t/unpacked/$(basename "$1" .aar)"
  unzip -qo "$1" -d "$dir"
  for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d "$2"
  done
  echo "$dir"
}

res=() packages=()
for aar in "$t"/aars/*.aar; do
  dir=$(unpack "$aar" "$t/classes")
  if [ -d "$dir/res" ]; then
    # aapt v1 reads <id name="x"/> only as <item type="id" name="x"/>.
    find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i 's/<id name=\("[^"]*"\)[^>]*\/>/<item type="id" name=\1\/>/g' {} +
    res+=(-S "$dir/res")
  fi
  if [ -s "$dir/R.txt" ]; then
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
for aar in "$t"/test-aars/*.aar; do
  [ -f "$t/aars/$(basename "$aar")" ] || unpack "$aar" "$t/test-classes" > /dev/null
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$t/generated-sources/r" -F "$t/robolectric/resources.ap_" \
  --extra-packages "$extra"
