package unnamed;

/**
 * The paper and layout chosen for a job.
 */
public final class JobStatus {

    /** Paper id, goes to JobSettings.layout. */
    public int typeFlag;
    /** Images per page, goes to JobSettings.copies. */
    public int rateFlag;
}
