#!/usr/bin/env bash
# Run by Maven in generate-sources. Maven puts no AAR on a class path: this unpacks the AARs that
# maven-dependency-plugin copied to target/aar, puts their classes on the main or test class path,
# makes the R classes and the resource package with Debian's aapt, and tells Robolectric where they are.
set -euo pipefail
t=target
unpack() { # $1: main or test, $2: the class folder their classes go to
  mkdir -p "$2"
  for aar in "$t/aar/$1"/*.aar; do
    [ -f "$aar" ] || continue
    d="$t/aar/$1-x/$(basename "$aar" .aar)"
    rm -rf "$d" && mkdir -p "$d" && unzip -qo "$aar" -d "$d"
    for jar in "$d"/classes.jar "$d"/libs/*.jar; do
      if [ -f "$jar" ]; then unzip -qo "$jar" -d "$2"; fi
    done
  done
}
unpack main "$t/classes"
unpack test "$t/test-classes"

res=() packages=()
for d in "$t"/aar/main-x/*; do
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  [ -d "$d/res" ] || continue
  # Debian's aapt rejects <id name=".."/> in values.
  find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i 's/<id name="\([^"]*\)"[^>]*\/>/<item type="id" name="\1"\/>/g' {} +
  res+=(-S "$d/res")
done
out="$t/generated-sources/aapt"
mkdir -p "$out"
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk -S src/main/res "${res[@]}" \
  --extra-packages "$(IFS=:; echo "${packages[*]}")" -J "$out" -F "$t/resources.ap_"
# The checked-in R.java stays the source of truth; res/values/public.xml pins its ids.
rm -f "$out/com/telnoren/library/R.java"

mkdir -p "$t/test-classes/com/android/tools"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$t/resources.ap_
android_custom_package=com.telnoren.library
PROPS
