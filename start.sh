#!/usr/bin/env bash
# Starts the program: builds it, starts the stand-in web service as its own process on 127.0.0.1,
# then launches the launcher activity under Robolectric (the app's host here), pointed at that
# service, and prints what the first screen shows.
set -euo pipefail
cd "$(dirname "$0")"
mvn -B -q -DskipTests test-compile
mvn -B -q dependency:build-classpath -Dmdep.includeScope=test -Dmdep.outputFile=target/cp.txt
CP="target/test-classes:target/classes:$(cat target/cp.txt)"
rm -f target/ws.url
java -cp "$CP" standin.WebService 0 stubs/webservice/data.json > target/ws.url &
WS=$!
trap 'kill $WS' EXIT
while [ ! -s target/ws.url ]; do sleep 0.2; done
java -Drobolectric.usePreinstrumentedJars=false -Dstandin.url="$(head -1 target/ws.url)" -cp "$CP" \
    com.quadetec.datatrakdirect.StartApp
