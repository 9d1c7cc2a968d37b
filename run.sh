#!/usr/bin/env bash
# Builds if needed and starts the MIDlet from its JAD in MicroEmulator on the 240x320 device.
# The phone's storage (file roots c:/ and e:/, record stores) lives in $RUN_DIR (default ./run).
# With PRINTER_PORT set, the printer stand-in starts first on that port (PIN from PRINTER_PIN),
# stores what it receives in $RUN_DIR/printer-out, and the phone's Bluetooth uses its emulator.
set -euo pipefail
cd "$(dirname "$0")"
RUN=$(realpath -m "${RUN_DIR:-run}")
[ -f target/BppPrintTest.jad ] || mvn -B -q -DskipTests package
mkdir -p "$RUN/.microemulator/filesystem/c:/Other" "$RUN/.microemulator/filesystem/e:"
CP="$(cat target/classpath.txt):target/BppPrintTest-stubs.jar"
BT=""
if [ -n "${PRINTER_PORT:-}" ]; then
	java -cp "$CP" printer.Printer --port "$PRINTER_PORT" --out "$RUN/printer-out" ${PRINTER_PIN:+--pin "$PRINTER_PIN"} &
	trap "kill $!" EXIT
	until (echo > "/dev/tcp/localhost/$PRINTER_PORT") 2>/dev/null; do sleep 0.2; done
	BT="-Dbluecove.stack=emulator -Dbluecove.emu.rmiRegistryHost=localhost -Dbluecove.emu.rmiRegistryPort=$PRINTER_PORT"
fi
java -Duser.home="$RUN" ${PIM_FILE:+-Dpim.file="$(realpath "$PIM_FILE")"} $BT \
	-cp "$CP:emulator" emulator.Start \
	--device org/microemu/device/large/back.xml --impl org.microemu.cldc.file.FileSystem \
	--propertiesjad target/BppPrintTest.jad --appclasspath target/BppPrintTest.jar \
	com.hp.mobileprint.gui.BppPrintTest
