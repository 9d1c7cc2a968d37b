/*
 * Copies the debug log's record store into a text file, then shuts the application down, all on
 * its own thread. run holds the lock on DebugLog.RECORD_NAME while it deletes any old file, writes
 * a header and every record as a CRLF-terminated line, deletes the store, resets DebugLog and
 * destroys the midlet. Errors are swallowed or printed, so shutdown still happens.
 */
package unnamed;

import java.io.DataOutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.rms.RecordStore;

public final class LogExporter extends Thread {

	public String logName;
	
	public LogExporter() {
		logName = DebugLog.getLogPath();
	}
	
	public final void run() {
		// Other code synchronizing on the same name cannot interleave with the export and reset.
		synchronized(DebugLog.RECORD_NAME) {
			deleteLogFile();
			exportLog();
			
			DebugLog.reset();
			DebugLog.midlet.notifyDestroyed();
		}
	}
	
	private void exportLog() {
		DataOutputStream os = null;
		FileConnection fc = null;
		RecordStore rs = null;
		String header = new String("Log Start:\r\n");
		
		try {
			fc = (FileConnection)Connector.open("file:///" + logName, Connector.READ_WRITE);
		
		} catch (Exception e) {
			// If the file cannot be opened, nothing is copied, but run still resets and exits.
			return;
		}
		
		try {
			if (!fc.exists()) {
				fc.create();
			}

		} catch (Exception e) {
		}
		
		try {
			os = fc.openDataOutputStream();
			os.write(header.getBytes());
			os.flush();			
			
			rs = RecordStore.openRecordStore(DebugLog.RECORD_NAME, false);
			
			int recCnt = rs.getNumRecords();
			
			byte[] eol = "\r\n".getBytes();
			byte[] bytes = null;
			// Records are read by ID from 1 to the record count, one output line each.
			for(int i = 1; i <= recCnt; i++) {
				bytes = rs.getRecord(i);
				
				os.write(bytes);
				os.write(eol);
				os.flush();
			}
			
			os.flush();
		
		} catch (Exception e) {
			e.printStackTrace();
		
		} finally {
			try {
				rs.closeRecordStore();
				// The store is deleted once copied, so logging starts afresh.
				RecordStore.deleteRecordStore(DebugLog.RECORD_NAME);

			} catch(Exception e) {
			}
			
			try {
				os.close();
			
			} catch(Exception e) {
			}
			
			try {
				fc.close();
			
			} catch(Exception e) {
			}
		}
	}
	
	private void deleteLogFile() {
		FileConnection fc = null;

		try {
			String base = "file:///";
			
			fc = (FileConnection)Connector.open(base + logName, Connector.READ_WRITE);
			
			if (fc.exists()) {
				fc.delete();
			}
			
		} catch (Exception e) {
		
		} finally {
			try {
				fc.close();
			
			} catch (Exception e) {
			}
		}
	}
}
