#!/usr/bin/env bash
# Starts what the gateway needs from stubs/ (the Kafka broker on localhost:9092 and the OpenStack/NetApp
# stand-in on localhost:5000, 8786 and 8090), then the gateway on localhost:8080. Ctrl-C stops them all.
set -euo pipefail
cd "$(dirname "$0")/.."
mvn -B -q test-compile dependency:build-classpath -Dmdep.includeScope=test -Dmdep.outputFile=target/stubs.classpath
CLASSPATH="target/test-classes:target/classes:$(cat target/stubs.classpath)"
trap 'kill $(jobs -p) 2>/dev/null' EXIT
java -cp "$CLASSPATH" stubs.KafkaBroker &
java -cp "$CLASSPATH" stubs.OpenStackStandIn &
for port in 9092 5000 8786 8090; do
    until (exec 3<>"/dev/tcp/localhost/$port") 2>/dev/null; do sleep 1; done
done
mvn -B -q spring-boot:run
