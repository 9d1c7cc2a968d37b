package unnamed;

/**
 * Runs the print manager's configured processing on its own thread. Exceptions are swallowed.
 */
public final class WorkerThread
    extends Thread {

  public BppPrintManager task;

  public WorkerThread(BppPrintManager task) {
    this.task = task;
  }

  public final void run() {
    try {
      this.task.config.notifySession(task);
    }
    catch (Exception e) {
    }
  }
}
