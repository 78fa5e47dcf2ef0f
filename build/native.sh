#!/usr/bin/env bash
# Builds each C stand-in stubs/native/<name>.c into target/native/lib<name>.so with gcc against the
# JDK's JNI headers, on the building machine (Arm or x86). A line "pkg-config: <packages>" near a
# file's top names the Debian -dev packages it links (pkg-config names them).
set -euo pipefail
cd "$(dirname "$0")/.."
jdk=${1:-$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")}
out=target/native
mkdir -p "$out"
for c in stubs/native/*.c; do
  [ -e "$c" ] || continue
  so=$out/lib$(basename "$c" .c).so
  [ "$so" -nt "$c" ] && continue
  pkgs=$(sed -n '1,20s/.*pkg-config: *\([^*]*\).*/\1/p' "$c" | head -n 1)
  # shellcheck disable=SC2046
  gcc -shared -fPIC -O2 -Wall -I"$jdk/include" -I"$jdk/include/linux" -o "$so" "$c" \
    $([ -n "$pkgs" ] && pkg-config --cflags --libs $pkgs) -lpthread
done
