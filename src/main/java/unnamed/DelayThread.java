package unnamed;

/**
 * Waits a while, then resets the screen state
 */
public final class DelayThread extends Thread {

    /**
     * Screen to update
     */
    public DeviceBrowser owner;

    /**
     * Creates the thread with a 4 second delay
     * @param owner screen to update
     */
    public DelayThread(DeviceBrowser owner) {
        this.owner = owner;
        this.delayMs = 4000;
    }

    /**
     * Waits and then resets the screen state and repaints.
     */
    public void run() {
        try {
            // An interrupt only ends the wait early; the state is still reset.
            Thread.sleep(delayMs);
        } catch (Exception e) {
            //ignore
        }
        // Resets the screen state to 0 and repaints after the delay.
        this.owner.pendingScreen = 0;
        this.owner.repaint();
    }

    /**
     * How long to sleep
     */
    public long delayMs;
}
