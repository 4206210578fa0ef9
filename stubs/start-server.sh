#!/bin/bash
# Starts the server on this machine with the stand-ins of this folder: the local Slurm
# (start-slurm.sh), the tool stand-ins and Grid Engine's qstat stand-in (bin/, first on PATH), the
# stand-in settings (server.properties) and the sample database. Jobs, databases, the job database
# and the logs go to run/. Arguments are passed on to the server, e.g. --server.port=8081.
set -e
cd "$(dirname "$0")/.."
bash stubs/start-slurm.sh
mkdir -p run/jobs/screening run/jobs/confgen run/databases/library run/databases/upload run/databases/confgen run/finished
[ -d run/databases/library/sample.ldb ] || cp -r stubs/sample/sample.ldb run/databases/library/
jar=001_server/target/server-1.0.0-SNAPSHOT.jar
[ -f "$jar" ] || mvn -q -DskipTests install
# The jar runs unpacked on a plain class path: the launcher of the packed jar does not see the
# Java 9+ classes of multi-release jars such as log4j-api's, without which log4j cannot find its
# callers on Java 17.
rm -rf run/app && mkdir -p run/app && (cd run/app && jar xf "../../$jar")
main_class=$(sed -n 's/^Start-Class: *//p' run/app/META-INF/MANIFEST.MF | tr -d '\r')
export PATH="$PWD/stubs/bin:$PATH"
exec java --add-opens java.base/java.lang=ALL-UNNAMED --add-opens java.base/java.io=ALL-UNNAMED \
	-cp "run/app/BOOT-INF/classes:run/app/BOOT-INF/lib/*" "$main_class" \
	--spring.config.location=file:stubs/server.properties "$@"
