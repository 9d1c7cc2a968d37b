package unnamed;

import com.hp.mobileprint.gui.BppPrintTest;

/**
 * Loads the photos into the model off the UI thread and marks the screen "Finished" when done.
 */
public final class PrintTestThread extends Thread {

	 public PrintTestThread(DeviceBrowser parent) {
		 super();
		 this.screen = parent;
	 }

	 /**
	  * Loads the photos into the model, hides the busy icon and refreshes the screen
	  */
	 public void run() {
		 try {
			 BppPrintTest mid = (BppPrintTest) screen.midlet;
			 mid.model.load(null, 1);
			 screen.detailsShown = false;
			 screen.repaint();
			 
		 } catch (Exception e) {
			 
			 // After a failure the screen is still repainted, and the title in finally is always
			 // set.
			 screen.repaint();
		 } finally {
			 screen.setTitle("Finished");
		 }		 
		
}
		
	/**
	 * Screen that started the thread
	 */
	public DeviceBrowser screen;	
}
