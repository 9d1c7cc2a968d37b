package unnamed;

/**
 * The paper and layout chosen for a job.
 */
public final class JobStatus {

    /** Paper id, goes to JobSettings.paperId. */
    public int typeFlag;
    /** Images per page, goes to JobSettings.imagesPerPage. */
    public int rateFlag;
}
