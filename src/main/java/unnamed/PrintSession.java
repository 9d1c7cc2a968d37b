package unnamed;

/**
 * State shared between consecutive print jobs, and the cancel flag that ends the wait between them.
 */
public final class PrintSession {

    /** Times in ms; lastTime 0 means no earlier job. */
    public static long now, lastTime, expectedTimeout;
    /** Printer of the previous job. */
    public static String lastOwner, lastPath;
    /** Set by PrintJobRunner.cancel(). */
    public static volatile boolean aborted;
}
