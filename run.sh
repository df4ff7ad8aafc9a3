#!/bin/sh
# Runs a service or API on the host platform stand-in (stubs): ./run.sh <store file> <name> <input file>
# With "rules" as its only argument, starts the rules decision service stand-in instead.
set -e
dir=$(cd "$(dirname "$0")" && pwd)
(cd "$dir" && mvn -q -B compile dependency:build-classpath -Dmdep.outputFile=target/classpath.txt >&2)
cp="$dir/target/classes:$(cat "$dir/target/classpath.txt")"
if [ "$1" = "rules" ]; then
	exec java -cp "$cp" rulesservice.RulesServer
fi
exec java -cp "$cp" com.yantra.host.Runner "$@"
