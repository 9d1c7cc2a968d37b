#!/usr/bin/env bash
# Builds if needed and starts the MIDlet from its JAD in MicroEmulator on the 240x320 device.
# The phone's storage (file roots c:/ and e:/, record stores) lives in $RUN_DIR (default ./run).
set -euo pipefail
cd "$(dirname "$0")"
RUN=$(realpath -m "${RUN_DIR:-run}")
[ -f target/BppPrintTest.jad ] || mvn -B -q -DskipTests package
mkdir -p "$RUN/.microemulator/filesystem/c:/Other" "$RUN/.microemulator/filesystem/e:"
exec java -Duser.home="$RUN" ${PIM_FILE:+-Dpim.file="$(realpath "$PIM_FILE")"} ${BT_OPTS:-} \
	-cp "$(cat target/classpath.txt):target/BppPrintTest-stubs.jar:emulator" emulator.Start \
	--device org/microemu/device/large/back.xml --impl org.microemu.cldc.file.FileSystem \
	--propertiesjad target/BppPrintTest.jad --appclasspath target/BppPrintTest.jar \
	com.hp.mobileprint.gui.BppPrintTest
