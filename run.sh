#!/bin/sh
# Builds the game and starts it in MicroEmulator (a 240x400 screen).
set -e
cd "$(dirname "$0")"
BUILD="compile dependency:build-classpath -Dmdep.outputFile=target/classpath.txt"
mvn -q -o $BUILD || mvn -q $BUILD
if [ -z "$DISPLAY" ]; then
    [ -e /tmp/.X99-lock ] || { Xvfb :99 -screen 0 800x700x24 & sleep 1; }
    export DISPLAY=:99
fi
exec java -cp "$(cat target/classpath.txt):target/classes" org.microemu.app.Main \
    --resizableDevice 240 400 --appclassloader system GloftMBRC --propertiesjad GloftMBRC.jad
