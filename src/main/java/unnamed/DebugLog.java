package unnamed;

import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

/**
*  Class to manage a very simple log record store
*/

public final class DebugLog {

    public static RecordStore store = null;
    public static boolean enabled = false;
    public static MIDlet midlet = null;  
    public static boolean flushed = false;
    
    /**
     * Name of the record store used for the log.
     */
    public static final String RECORD_NAME = new String("Log record");
    private static String LOG_PATH = "c:/Other/j2melog.txt";

    public static String getLogPath() {
    	return LOG_PATH;
    }
    
    /**
     * Starts a new, empty log store if logging is enabled
     */
    public static void reset() {
    	// Does nothing unless logging is enabled.
    	if (enabled) {
    		deleteLogStore(); 
    		try {
    			store = RecordStore.openRecordStore(RECORD_NAME, true);
    		} catch (Exception e) { }
    	}
    }
    
    /**
     *  Closes the log store and starts the exporter thread
     */
    public static void closeAndUpload() {
    	if (enabled) {    	
			// Nothing is exported if the store was never opened.
			if (store == null) { return; }
			try {
				store.closeRecordStore();
			} catch (Exception e) { }
			Thread thread = new LogExporter();
			// Runs at maximum priority so the export is not delayed by other threads.
			thread.setPriority(Thread.MAX_PRIORITY);
			thread.start();
	    }
    }
    
    /**
     * Deletes the log record store
     */
    private static void deleteLogStore() {    	
        try { 
            RecordStore.deleteRecordStore(RECORD_NAME);           
            store = null;
        } catch (Exception ex) {
        }
    }
	
}
