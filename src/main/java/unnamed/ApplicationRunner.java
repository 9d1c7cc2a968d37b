package unnamed;

import javax.microedition.lcdui.Displayable;

public final class ApplicationRunner extends Thread {

	public ContactsCanvas app;
	
	public ApplicationRunner(final ContactsCanvas app) {
		this.app = app;
	}
	
	public final void run() {
    	try {
    		// If flagged, wait briefly first
			if (app.canScroll) {
				try {
					// A short pause comes first only when canScroll is set, and the flag is
					// cleared so later runs skip the pause.
					Thread.sleep(100);
				
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				
				app.canScroll = false;
			}

			app.jumpToMatch();
			
    	} catch(Exception e) {
    	} finally {
    		// Show message on screen when finished.
    		((Displayable)app).setTitle("Finished");
    	}
	}
}
