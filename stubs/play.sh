#!/usr/bin/env bash
# Starts the stand-in game with the mod, from the jars that `mvn -B verify` (or `mvn -B package -DskipTests`) builds.
# Extra arguments go to the game, e.g. --username Steve; add -Dbridgecore.community.localPort=PORT through JAVA_OPTS.
set -euo pipefail
cd "$(dirname "$0")/.."
cp="stubs/target/bridgecore-stubs.jar:mod/target/bridgecore.jar:$(ls stubs/target/lib/*.jar | tr '\n' ':')"
exec java ${JAVA_OPTS:-} -javaagent:stubs/target/bridgecore-stubs.jar -cp "$cp" net.minecraft.client.main.Main \
    --gameDir run --username Player --uuid 3f1c2a9e-5b7d-4e21-9c3a-8d6f0b2e4a17 --accessToken local-session-token "$@"
