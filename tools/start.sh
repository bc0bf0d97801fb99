#!/usr/bin/env bash
# Starts the app: the stub backend, then the manifest's launcher activity under Robolectric.
# Prints the texts on screen; on x86_64 (where native graphics load) also writes target/screen.png.
set -euo pipefail
cd "$(dirname "$0")/.."
props=""
if [ "$(uname -m)" = x86_64 ]; then props="$props -Drobolectric.graphicsMode=NATIVE -Dstart.png=$PWD/target/screen.png"; fi
for p in "$@"; do props="$props $p"; done
mvn -B -ntp -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false -DtrimStackTrace=false "-Dstart.args=$props"
