#!/usr/bin/env bash
# Unpacks the androidx AARs that Maven copied (classes into the class folders, res for aapt), then
# makes R.java and the resources APK with Debian's aapt from src/main/res and the AARs' res.
# Arguments: framework-res.apk, the folder of copied AARs, the build folder.
set -euo pipefail
framework=$1 aars=$2 out=$3
cd "$(dirname "$0")"
args=(-S src/main/res)
packages=()
mkdir -p "$out/classes" "$out/test-classes" "$out/generated-sources/r"
for aar in "$aars"/*.aar; do
  dir=${aar%.aar}
  if [ ! -f "$dir/classes.jar" ]; then
    mkdir -p "$dir"
    (cd "$dir" && jar xf "$aar")
    # androidx.test's monitor serves the tests alone
    classes="$out/classes"; [ "$(basename "$dir")" = monitor ] && classes="$out/test-classes"
    (cd "$classes" && jar xf "$dir/classes.jar")
    # Kotlin finds top-level functions (such as core-ktx's) through the .kotlin_module files
    find "$classes/META-INF" -type f ! -name "*.kotlin_module" -delete
    # aapt 1 reads ids only in their long form
    [ -d "$dir/res/values" ] && sed -i 's|<id name="\([^"]*\)"/>|<item type="id" name="\1"/>|' "$dir"/res/values/*.xml
  fi
  [ -d "$dir/res" ] && args+=(-S "$dir/res")
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
done
# com.drateno.mas: the real-name screen reads its resources through that package's R
packages+=(com.drateno.mas)
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml -I "$framework" \
  "${args[@]}" --extra-packages "$extra" -J "$out/generated-sources/r" -F "$out/resources.apk"
