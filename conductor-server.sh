#!/usr/bin/env bash
# Fetches the real Conductor server (3.12.0, in memory) with Maven and starts it in the background on
# localhost:8080; waits until GET /health answers 200. Starts nothing when a server already answers.
set -eu
cd "$(dirname "$0")"
health=http://localhost:8080/health
curl -sf "$health" >/dev/null && { echo "Conductor server already up"; exit 0; }
jar=.conductor/conductor-server-3.12.0-boot.jar
[ -f "$jar" ] || mvn -B -q -N dependency:copy -DoutputDirectory=.conductor \
  -Dartifact=com.netflix.conductor:conductor-server:3.12.0:jar:boot
nohup java -jar "$jar" conductor-server.properties > .conductor/server.log 2>&1 &
for _ in $(seq 1 120); do
  curl -sf "$health" >/dev/null && { echo "Conductor server up at http://localhost:8080/api/"; exit 0; }
  sleep 1
done
echo "Conductor server did not answer $health; see .conductor/server.log" >&2
exit 1
