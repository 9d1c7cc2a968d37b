package unnamed;

/**
 * Hands the print manager to its password listener on its own thread. Exceptions are swallowed.
 */
public final class WorkerThread
    extends Thread {

  public BppPrintManager task;

  public WorkerThread(BppPrintManager task) {
    this.task = task;
  }

  public final void run() {
    try {
      this.task.passwordListener.notifySession(task);
    }
    catch (Exception e) {
    }
  }
}
