package unnamed;

public final class JumpToMatchThread extends Thread {

	public ContactsCanvas screen;
	
	public JumpToMatchThread(final ContactsCanvas screen) {
		this.screen = screen;
	}
	
	/**
	 * Any exception from jumpToMatch is swallowed, and the title becomes Finished in every case.
	 */
	public final void run() {
    	try {
    		// If flagged, wait briefly first
			if (screen.jumpFirstRun) {
				try {
					// A short pause comes first only when jumpFirstRun is set, and the flag is
					// cleared so later runs skip the pause.
					Thread.sleep(100);
				
				} catch (InterruptedException e) {
					// An interrupt only prints the trace; the flag is still cleared and the jump
					// still runs.
					e.printStackTrace();
				}
				
				screen.jumpFirstRun = false;
			}

			screen.jumpToMatch();
			
    	} catch(Exception e) {
    	} finally {
    		// Show message on screen when finished.
    		screen.setTitle("Finished");
    	}
	}
}
