package unnamed;

/**
 * Base class of the print tasks
 */
public abstract class PrintTaskBase {

	/**
	 * Progress listener
	 */
	public PrintCallback listener;
	
	/**
	 * Error listener
	 */
	public ErrorListener errorListener;
	
	/**
	 * Sets the logical page
	 * @param job a job
	 */
	public void setJob(PhotoPager job) {
		// Stores into the field job; ObexPrintTask overrides this to use its own pager field.
		this.job = job;
	}

	/**
	 * Sets the progress listener
	 * @param listener a printer callback
	 */
	public void setListener(PrintCallback listener) {
		this.listener = listener;
	}
	
	/**
	 * Sets the error listener
	 * @param errorListener an error printing callback
	 */
	public void setErrorListener(ErrorListener errorListener) {
		this.errorListener = errorListener;
	}	
	
	/**
	 * Starts the print job, does nothing here
	 */
	public void build() {
		
	}
	
	/**
	 * Sets the job settings, does nothing here
	 * @param settings job settings
	 */
	public void setSettings(JobSettings settings) {
		
	}
	
	/**
	 * End the print job
	 */
	public void cancel() {
		
	}
	
	/**
	 * Standard logical page object 
	 */
	public PhotoPager job;

}
