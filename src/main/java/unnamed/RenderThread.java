package unnamed;

import com.hp.mobileprint.gui.BppPrintTest;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;

//Loads the entries of the selected date and repaints the screen
 public final class RenderThread extends Thread {
	public CalendarPrintCanvas screen;
	
	public RenderThread(CalendarPrintCanvas _screen) {
		screen = _screen;
	}
	
	public final void run() {
		try {
		// Delays only the first load by 100 ms, presumably so the canvas can finish its first
		// layout.
		if(screen.firstRun){
			try {
				Thread.sleep(100);
			}
			catch (InterruptedException e) {
				e.printStackTrace();
			}
			screen.firstRun = false;
		}
		screen.events = ((BppPrintTest)((DeviceBrowser)screen).midlet).model.loadByDate(screen.getSelectedDate());
		((DeviceBrowser)screen).detailsShown = false;
		((Canvas)screen).repaint();
		} catch(Exception ex) {
		} finally {
			((Displayable)screen).setTitle("Finished");
		}
	}
}
