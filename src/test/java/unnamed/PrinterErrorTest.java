package unnamed;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.util.List;

import org.junit.Test;

import com.intel.bluetooth.emu.DeviceManagerServiceImpl;
import com.intel.bluetooth.emu.MonitorDevice;

import printer.Printer;

/** A printer that cannot store the photos answers the PUT with an error: the screen shows it and the connection is closed. */
public class PrinterErrorTest {

	@Test
	public void errorClosesTheConnection() throws Exception {
		// its output folder would be under a file, so the printer stand-in cannot store the document
		File file = new File("target/printer-error");
		new FileOutputStream(file).close();
		Printer printer = Printer.start(18090, new File(file, "out"), null, null, null);
		Object photos = BluetoothPrintTest.twoPhotosToPrinterList();
		Phone.keys(new int[] { -5, -5, -4, -5, -6 });
		// This allows up to 60 s for the error alert, screen 16.
		Phone.waitUntil(photos, "pendingScreen", new Integer(16), 60000);
		// The printer stored nothing.
		assertEquals(0, printer.count());
		// no emulated device is still connected to another (the monitor's view is filled by updateFields)
		int connected = 0;
		List devices = DeviceManagerServiceImpl.getMonitorDevices();
		Method update = MonitorDevice.class.getDeclaredMethod("updateFields", new Class[0]);
		update.setAccessible(true);
		for (int i = 0; i < devices.size(); i++) {
			// This sums, over all emulated devices, the devices each one is still connected to.
			update.invoke(devices.get(i), new Object[0]);
			connected += ((MonitorDevice) devices.get(i)).getConnectedTo().length;
		}
		assertEquals(0, connected);
	}
}
