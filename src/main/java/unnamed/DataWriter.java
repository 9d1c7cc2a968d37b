package unnamed;

/**
 * Hands a filled buffer to the print manager on its own thread, while the writer waits for resume().
 */
public final class DataWriter extends Thread {

    private final BppPrintManager listener;
    private int length;
    private boolean finished;

    public DataWriter(BppPrintManager listener) {
        this.listener = listener;
    }

    /**
     * Only stores the values; run, on this thread, passes them to bufferFilled once.
     */
    public void write(int length, boolean finished) {
        this.length = length;
        this.finished = finished;
    }

    public void run() {
        listener.bufferFilled(length, finished);
    }
}
