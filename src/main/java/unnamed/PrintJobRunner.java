/*
 * Runs one print job at a time on a worker thread, tracking it in state: 0 idle, 1 started, 2
 * building, 3 cancelled. start stores the job's parts, picks the task type and launches run. Under
 * this object's monitor, run either drops a job cancelled before it began or configures the task
 * and calls build.
 */
package unnamed;

/**
 * Background task for fulfilling print requests.
 */
public final class PrintJobRunner implements Runnable {

	private PrintCallback callback;
	private ErrorListener errorHandler;
	private JobSettings printer;
	private PhotoPager job;
	private PrintTaskBase task;
	private int state;

	private Thread worker = new Thread();

	public PrintJobRunner() {
		state = 0;
	}

	/**
	 * Cancel current job
	 */
	public final void cancel() {
		PrintSession.aborted = true;
		PrintSession.lastTime = 0L;
		PrintSession.expectedTimeout = 0L;
		
		synchronized (this) {
			// In state 2 the running task is told to cancel; in state 1 execute has not begun yet,
			// and setting state 3 makes it discard the task; any other state returns unchanged.
			if (state == 2) {
				task.cancel();
			} else if (state != 1) {
				return;
			}
			state = 3;
		}
	}

	/**
	 * Begin a print job.
	 */
	public final void start(PhotoPager job, JobSettings printer, PrintCallback callback, ErrorListener errorHandler) {
		state = 1;
		this.callback = callback;
		this.errorHandler = errorHandler;
		this.printer = printer;
		this.job = job;

		System.gc();

		// An owner equal to "e:/" selects PrintJob; any other owner gets an ObexPrintTask that
		// also receives the pager.
		if (this.printer.owner.compareTo("e:/") == 0) {
			task = new PrintJob();
		} else {
			ObexPrintTask obexTask = new ObexPrintTask();
			obexTask.pager = this.job;
			obexTask.setListener(this.callback);
			obexTask.setErrorListener(this.errorHandler);
			task = obexTask;
		}

		worker = new Thread(this);
		worker.start();
	}

	public final void run() {
		synchronized (this) {
			execute();
		}
	}

	private void execute() {
		if (state == 3) {
			task = null;
			state = 0;
			return;
		}

		state = 2;

		System.gc();
		task.setSettings(printer);
		task.setJob(job);
		task.setListener(callback);
		task.setErrorListener(errorHandler);
		task.build();	
	}
}
