#!/usr/bin/env bash
# Builds the app and runs every test on a clean checkout: installs Debian's aapt (with aapt2)
# and android-framework-res when they are missing, then runs Maven.
set -euo pipefail
cd "$(dirname "$0")/.."
if ! command -v aapt2 >/dev/null || [ ! -f /usr/share/android-framework-res/framework-res.apk ]; then
    apt-get update
    apt-get install -y aapt android-framework-res
fi
mvn -B test "$@"
