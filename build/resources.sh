#!/usr/bin/env bash
# Unpacks the support library's aars (copied by Maven into $1), puts their classes into $3, and
# compiles the app's resources with theirs through aapt: R for the app and each library package
# into $2, and target/resources.ap_ for Robolectric.
set -euo pipefail
aars=$1 gen=$2 classes=$3
mkdir -p "$gen" "$classes"
res=() packages=()
for aar in "$aars"/*.aar; do
  dir=${aar%.aar}
  rm -rf "$dir" && mkdir -p "$dir"
  (cd "$dir" && jar xf "$aar" && cd "$classes" && jar xf "$dir/classes.jar")
  [[ -d $dir/res ]] && res+=(-S "$dir/res")
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml")")
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$extra" \
  -J "$gen" -F target/resources.ap_
