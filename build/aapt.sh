#!/usr/bin/env bash
# Unpacks each AAR that Maven copied to target/aar, then packages src/main/res with each AAR's res/ (Debian's aapt against framework-res.apk) into
# target/res.ap_, and writes R for the app, the project's other R packages and each AAR's package.
set -euo pipefail
cd "$(dirname "$0")/.."
gen=target/generated-sources/r
mkdir -p "$gen"
packages=com.veldevan.independent:com.veldevan.imihomemodule:com.veldevan.automationmodule:com.veldevan.iot.login
packages=$packages:com.veldevan.imifeedbackmodule:com.veldevan.camera:com.veldevan.rn:com.veldevan.imihomemodulebase
packages=$packages:com.veldevan.iotplan:com.melvenex.cameralib:com.telvelia.attach:com.xiaomi.common
for f in target/aar/*.aar; do
  d=${f%.aar}
  [ "$d" -nt "$f" ] || { rm -rf "$d"; mkdir -p "$d"; (cd "$d" && jar xf "../$(basename "$f")"); }
done
res=()
for d in target/aar/*/; do
  [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] || continue
  res+=(-S "$d/res")
  packages=$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)
done
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay --extra-packages "$packages" -J "$gen" \
  -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" "${assets[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -F target/res.ap_
