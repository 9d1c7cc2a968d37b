package unnamed;

import com.hp.mobileprint.gui.BppPrintTest;

import java.util.Vector;

/**
 * Opens a print session off the UI thread for the contacts screen and sets the title to
 * "Finished".
 */
public final class PrintPreviewThread extends Thread {


	 public PrintPreviewThread(ContactsCanvas parent) {
		 super();
		 this.owner = parent;
	 }

	 /**
	  * Opens a print session, after a short pause if requested
	  */
	 public void run() {
		 try {
				long timeBlock2Ms = 100;
				// When isEnabled is set, waits 100 ms first and clears the flag, so only the first
				// run pauses.
				if (owner.isEnabled) {
					try {
						Thread.sleep(timeBlock2Ms); 
					} catch (InterruptedException e) {				
						e.printStackTrace();
					}
					owner.isEnabled = false;
				}	

			 new Vector();
			 BppPrintTest mid = (BppPrintTest) owner.midlet;
			 mid.model.load(null, 1);
			 owner.repaint();
			 
		 } catch (Exception e) {
			 
			 owner.repaint();
		 } finally {
			 // Runs whether the session opened or failed.
			 owner.setTitle("Finished");
		 }		 
		
}
		
	/**
	 * Screen that started the print
	 */
	public ContactsCanvas owner;	
}
