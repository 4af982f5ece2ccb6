#!/usr/bin/env bash
# Starts the program (README, "Start"): builds, starts the stand-in server on PORT (default 8443),
# then runs the launcher, which starts the app's LAUNCHER activity under Robolectric with the
# server setting pointed at the stand-in and writes a PNG of each screen to target/screens/.
set -euo pipefail
cd "$(dirname "$0")/.."
PORT=${1:-8443}
mvn -B -q test-compile
mvn -B -q dependency:build-classpath -Dmdep.includeScope=test -Dmdep.outputFile=target/test-classpath.txt
java -cp "target/test-classes:$(cat target/test-classpath.txt)" edu.evbetra.stubserver.StubServer "$PORT" &
SERVER=$!
trap 'kill $SERVER' EXIT
sleep 2
rm -rf target/screens
mvn -B test -Dtest=AppLauncher -Dsurefire.failIfNoSpecifiedTests=false -Dstub.webserver="localhost:$PORT"
ls target/screens
