#!/bin/sh
# Device stand-in: runs COMMAND... where a phone's sensor files exist at their real paths.
# As root it enters a private mount namespace (unshare -m), mounts a tmpfs over each folder that
# those paths need (and over the other thermal folders the app probes, so the host's own sensors
# stay out), and seeds them from the file "sensors" beside this script. Only the command and its
# children see them; inside, a test may rewrite or remove a file.
# Usage: stubs/device/run.sh COMMAND...
set -e
if [ -z "$DEVICE_STANDIN" ]; then
  exec unshare -m --propagation private env DEVICE_STANDIN=1 sh "$0" "$@"
fi
for d in /sys/class/thermal /sys/devices/virtual/thermal /sys/class/hwmon \
    /sys/devices/system/cpu/cpu0 /sys/class/power_supply /data /sdcard; do
  case $d in
    /sys/*) [ -d $d ] || continue ;;
    *) mkdir -p $d ;;
  esac
  mount -t tmpfs none $d
done
grep -v '^#' "$(dirname "$0")/sensors" | while read -r path value; do
  case $path in
    */) mkdir -p "$path" ;;
    *) mkdir -p "$(dirname "$path")" && echo "$value" > "$path" ;;
  esac
done
exec "$@"
