#!/usr/bin/env bash
# Starts the app in Robolectric against the backend stand-in and prints each screen it reaches.
#   ./start.sh              (START_SECONDS=30 ./start.sh to watch longer)
# Pictures (target/screens/*.png) need Robolectric's native graphics, which it has on x86_64 only.
set -euo pipefail
cd "$(dirname "$0")"
args="-Dstart.seconds=${START_SECONDS:-15}"
case "$(uname -m)" in x86_64|amd64) args="$args -Drobolectric.graphicsMode=NATIVE" ;; esac
exec ./build.sh -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false "-Dstart.args=$args"
