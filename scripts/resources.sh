#!/usr/bin/env bash
# Build step (generate-sources): unpacks the AndroidX and Material AARs, puts their classes on the
# class path, links their res/ and the app's with Debian's aapt v1 and writes every package's R,
# the resources package and Robolectric's test_config.properties.
set -euo pipefail
root=$(cd "$(dirname "$0")/.." && pwd)
target=$root/target
framework=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$target/aar" "$target/classes" "$target/generated-sources/r"
res_args=() packages=()
for aar in "$target"/aars/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$target/aar/$name
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir"
    unzip -qq -o "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -qq -o "$dir/classes.jar" -x "META-INF/*" -d "$target/classes"
    [ -f "$dir/classes.jar" ] && unzip -qq -o "$dir/classes.jar" "META-INF/*.kotlin_module" -d "$target/classes" 2>/dev/null || true
    for lib in "$dir"/libs/*.jar; do [ -f "$lib" ] && unzip -qq -o "$lib" -x "META-INF/*" -d "$target/classes"; done
    # aapt v1 knows neither <macro> elements nor attributes newer than its framework (API 29).
    python3 "$root/scripts/fix_aar_res.py" "$dir/res"
  fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
extra=$(IFS=:; echo "${packages[*]}")
# The app's assets and the stand-ins' (stubs/assets) go in one folder.
rm -rf "$target/assets" && mkdir -p "$target/assets"
for a in "$root/src/main/assets" "$root/stubs/assets"; do [ -d "$a" ] && cp -r "$a/." "$target/assets/"; done
assets=(-A "$target/assets")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$root/src/main/AndroidManifest.xml" -I "$framework" \
  -S "$root/src/main/res" "${res_args[@]}" "${assets[@]}" \
  --extra-packages "$extra" \
  -J "$target/generated-sources/r" -F "$target/resources.ap_"
# The libraries' classes read R.styleable.*_android_lStar (API 31), which aapt v1 can't declare:
# each such index points at the library's own lStar attribute of the same styleable.
find "$target/generated-sources/r" -name R.java -exec perl -0pi -e \
  's/(public static final int (\w+)_lStar\s*=\s*(\d+);)/$1\n            public static final int $2_android_lStar=$3;/g' {} +
mkdir -p "$target/classes/com/android/tools"
cat > "$target/classes/com/android/tools/test_config.properties" <<EOT
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_merged_resources=$root/src/main/res
android_merged_assets=$target/assets
android_resource_apk=$target/resources.ap_
android_custom_package=net.telrario.officereader
EOT
