#!/usr/bin/env bash
# Starts the stand-in ad server, runs the example host against it under Robolectric, stops the server.
cd "$(dirname "$0")/.." || exit 1
port=${PORT:-8090}
java stubs/AdServer.java "$port" stubs &
server=$!
trap 'kill $server' EXIT
for i in $(seq 100); do (exec 3<>"/dev/tcp/127.0.0.1/$port") 2>/dev/null && break; sleep 0.2; done
mvn -q test -Dtest=ExampleHost -Dadserver="http://127.0.0.1:$port"
