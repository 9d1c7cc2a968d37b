package unnamed;

/**
 * Filters the contact list with the current input text.
 */
public final class ResultLoader extends Thread {

	public ContactsCanvas screen;

	public boolean delayFirst = true;

	public ResultLoader(ContactsCanvas screen) {
		this.screen = screen;
	}

	/**
	 * Waits so that typing can settle, then filters the contact list by the input text and jumps
	 * to the first match. The title always ends as "Finished".
	 */
	public final void run() {

		try {

			if (screen.filterFirstRun) {
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				screen.filterFirstRun = false;
			}

			// Wait a little before filtering
			if (delayFirst)
				Thread.sleep(screen.tapTimeout + 50);

			PhotoContactBrowser pcb = new PhotoContactBrowser();
			screen.topIndex = 0;
			screen.itemCursor = 0;
			
			// The current items are narrowed only when the query starts with the last one; any
			// other query, such as a shorter one, searches all contacts again.
			screen.items = pcb.filterContacts(screen.getInputText(),
					screen.items);
			screen.itemCount = screen.items.size();
			screen.detailsShown = false;
			screen.jumpToMatch();
			return;

		} catch (Exception e) {
		} finally {
			screen.setTitle("Finished");
		}
	}
}
