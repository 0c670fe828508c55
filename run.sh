#!/usr/bin/env bash
# Starts the game in MicroEmulator (240x320), with the stand-in server from stubs/ that answers
# the community and billing hosts through the HTTP proxy setting. Under Xvfb when there is no display.
set -e
cd "$(dirname "$0")"
mvn -q compile dependency:build-classpath -Dmdep.outputFile=target/classpath.txt -Dmdep.includeScope=provided
CP="$(cat target/classpath.txt):target/classes"
PORT=${STANDIN_PORT:-8642}
java -cp target/classes standin.StandInServer "$PORT" &
SERVER=$!
trap 'kill $SERVER 2>/dev/null' EXIT
RUN=(java -Dfile.encoding=UTF-8 -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort="$PORT" -cp "$CP"
  org.microemu.app.Main --resizableDevice 240 320 unnamed.GameMIDlet)
if [ -z "$DISPLAY" ]; then xvfb-run -a -s "-screen 0 800x600x24" "${RUN[@]}"; else "${RUN[@]}"; fi
