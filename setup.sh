#!/usr/bin/env bash
# Installs the Debian packages the Maven build calls: aapt 1 (Android 10's, "v0.2-debian"), the API 29
# framework-res.apk it links against, and unzip/perl for tools/android-resources.sh.
# Idempotent: it does nothing when all are installed (FORCE=1 runs apt-get anyway).
set -euo pipefail

packages=(aapt android-framework-res unzip perl)
missing=()
for p in "${packages[@]}"; do
  if ! dpkg-query -W -f='${Status}' "$p" 2>/dev/null | grep -q 'install ok installed'; then
    missing+=("$p")
  fi
done

if [ "${#missing[@]}" -gt 0 ] || [ "${FORCE:-0}" = 1 ]; then
  sudo=""
  [ "$(id -u)" -eq 0 ] || sudo="sudo"
  $sudo apt-get update
  DEBIAN_FRONTEND=noninteractive $sudo apt-get install -y --no-install-recommends "${packages[@]}"
fi

test -x /usr/bin/aapt
test -f /usr/share/android-framework-res/framework-res.apk
echo "setup.sh: $(/usr/bin/aapt version 2>&1), framework-res: /usr/share/android-framework-res/framework-res.apk"
