package unnamed;

/**
 * Receives the progress and the end of a print job.
 */
public interface PrintCallback {

    /** Progress of the job in percent. */
    void setProgress(int percent);

    /** The job ended; null when it succeeded, else the error text. */
    void finish(String error);
}
