#!/bin/bash
# The example game: ./example.sh <job> [input...]
# Starts the SDK in the example game's activity (Robolectric) against the server stand-in on 127.0.0.1, runs the
# job with the input and prints what came back. Without a job it lists the jobs.
cd "$(dirname "$0")"
mvn -B -q -Dstyle.color=never test -Dtest=ExampleRunner -Dsurefire.failIfNoSpecifiedTests=false -Dtest.redirect=false \
  -Djob="$1" -Dinput="${*:2}" 2>&1 | sed 's/\x1b\[[0-9;]*m//g' | grep -v '^\[\(INFO\|WARNING\)\]\|^WARNING:\|^\[Robolectric\] WARN\|^caution:\|^$'
exit "${PIPESTATUS[0]}"
