#!/usr/bin/env bash
# Unpacks the support library's aars (copied by Maven into $1) and puts their classes into $3, and
# those of the test aars ($1/test) into $4; then compiles the app's resources with the library's
# through aapt: R for the app and each library package into $2, and target/resources.ap_ for
# Robolectric.
set -euo pipefail
aars=$1 gen=$2 classes=$3 test_classes=$4
res=() packages=()
unpack() { # aar, folder for its classes
  local dir=${1%.aar}
  rm -rf "$dir" && mkdir -p "$dir" "$2"
  (cd "$dir" && jar xf "$1" && cd "$2" && jar xf "$dir/classes.jar")
}
for aar in "$aars"/test/*.aar; do unpack "$aar" "$test_classes"; done
for aar in "$aars"/*.aar; do
  unpack "$aar" "$classes"
  dir=${aar%.aar}
  [[ -d $dir/res ]] && res+=(-S "$dir/res")
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml")")
done
mkdir -p "$gen"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$(IFS=:; echo "${packages[*]}")" \
  -J "$gen" -F target/resources.ap_
