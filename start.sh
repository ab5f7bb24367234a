#!/bin/bash
# The program's start: builds what it needs, then launches com.evvinex.MainActivity under Robolectric
# with the stub servers, and delivers the given method-channel calls as Flutter's Dart side would.
# usage: bash start.sh [CHANNEL METHOD JSON]...   e.g.
#   bash start.sh com.evvinex.lxb/channcelToApp ltyYoyoCheckLogin '{"userUuid":"1"}'
set -euo pipefail
cd "$(dirname "$0")"
calls=$(mktemp)
trap 'rm -f "$calls"' EXIT
while [ $# -ge 3 ]; do printf '%s %s %s\n' "$1" "$2" "$3" >> "$calls"; shift 3; done
[ $# -eq 0 ] || { echo "calls come in threes: CHANNEL METHOD JSON" >&2; exit 2; }
mvn -q -B test-compile exec:exec@start -Dstart.calls="$calls"
