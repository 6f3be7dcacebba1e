#!/usr/bin/env bash
# Builds every module and runs all tests. The stand-in servers (stubs/) run as their own process
# meanwhile, unless they already answer on this machine; the JavaFX tests get an Xvfb display when
# none is set.
set -euo pipefail
cd "$(dirname "$0")"

mvn -B -q install -DskipTests

pids=()
trap 'kill "${pids[@]}" 2>/dev/null || true' EXIT
if [ -z "${DISPLAY:-}" ]; then
    Xvfb :99 -screen 0 1280x900x24 -nolisten tcp >/dev/null 2>&1 &
    pids+=($!)
    export DISPLAY=:99
fi
if ! curl -fs -o /dev/null http://localhost/qos/rest/availability; then
    mvn -B -q -pl stubs exec:java > stubs/target/stubs.log 2>&1 &
    pids+=($!)
    for _ in $(seq 1 90); do
        curl -fs -o /dev/null http://localhost/qos/rest/availability && break
        sleep 1
    done
fi

mvn -B test
