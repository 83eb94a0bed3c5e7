#!/usr/bin/env bash
# One command for a clean checkout: install the two Debian packages if missing, then build + test.
#   ./build.sh            -> mvn -B test
#   ./build.sh -Dtest=SomeTest   (extra args go to Maven)
set -euo pipefail
cd "$(dirname "$0")"
need=()
command -v aapt  >/dev/null || need+=(aapt)
[ -f /usr/share/android-framework-res/framework-res.apk ] || need+=(android-framework-res)
command -v unzip >/dev/null || need+=(unzip)
if [ ${#need[@]} -gt 0 ]; then
  SUDO=; [ "$(id -u)" = 0 ] || SUDO=sudo
  $SUDO apt-get update -qq
  DEBIAN_FRONTEND=noninteractive $SUDO apt-get install -y -qq "${need[@]}"
fi
exec mvn -B test "$@"
