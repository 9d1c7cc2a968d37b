package unnamed;

import com.hp.mobileprint.gui.BppPrintTest;

/**
 * Loads the model off the UI thread for the contacts screen and sets the title to
 * "Finished".
 */
public final class ModelLoadThread extends Thread {


	 public ModelLoadThread(ContactsCanvas parent) {
		 super();
		 this.owner = parent;
	 }

	 /**
	  * Loads the model, after a short pause if requested
	  */
	 public void run() {
		 try {
				// When loadFirstRun is set, waits 100 ms first and clears the flag, so only the first
				// run pauses.
				if (owner.loadFirstRun) {
					try {
						Thread.sleep(100); 
					} catch (InterruptedException e) {				
						e.printStackTrace();
					}
					owner.loadFirstRun = false;
				}	

			 // The cast fails unless the midlet is a BppPrintTest; the catch then only repaints.
			 BppPrintTest mid = (BppPrintTest) owner.midlet;
			 mid.model.load(null, 1);
			 owner.repaint();
			 
		 } catch (Exception e) {
			 
			 // A failed load still repaints the screen before the title is set.
			 owner.repaint();
		 } finally {
			 // Runs whether the load worked or failed.
			 owner.setTitle("Finished");
		 }		 
		
}
		
	/**
	 * Screen that started the load
	 */
	public ContactsCanvas owner;	
}
