/*
 * Callback interface for opening a job-settings screen and showing messages.
 */
package unnamed;

public interface MenuListener {
	
	public void showScreen(JobSettings jobSettings, boolean editing);
	public void showMessage(String message);
}
