/*
 * Loads a calendar screen's entries for its selected date through the MIDlet's model, then hides
 * details and repaints. It waits 100 ms only on the screen's first run and always sets the title
 * to "Finished", even when loading throws.
 */
package unnamed;

import com.hp.mobileprint.gui.BppPrintTest;

//Loads the entries of the selected date and repaints the screen
 public final class RenderThread extends Thread {
	public CalendarPrintCanvas screen;
	
	public RenderThread(CalendarPrintCanvas screen) {
		this.screen = screen;
	}
	
	public final void run() {
		try {
		if(screen.firstRun){
			try {
				Thread.sleep(100);
			}
			catch (InterruptedException e) {
				e.printStackTrace();
			}
			screen.firstRun = false;
		}
		screen.events = ((BppPrintTest)screen.midlet).model.loadByDate(screen.getSelectedDate());
		screen.detailsShown = false;
		screen.repaint();
		} catch(Exception ex) {
		} finally {
			screen.setTitle("Finished");
		}
	}
}
