package unnamed;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.OutputConnection;
import javax.microedition.io.file.FileConnection;
import javax.microedition.rms.RecordStore;
import javax.obex.Authenticator;
import javax.obex.ClientSession;
import javax.obex.HeaderSet;
import javax.obex.Operation;
import javax.obex.PasswordAuthentication;
import javax.obex.ResponseCodes;

/**
 * Streams a print job produced by a MimeWriter to a Bluetooth printer over OBEX, or to a local
 * file when useFileOutput is set. The producer fills one of two rotating buffers and calls
 * bufferFilled; a worker thread drains them in order with emptyNextBuffer.
 */
public final  class BppPrintManager implements  Runnable, Authenticator {
	public boolean useFileOutput = false; // selects between sending over Bluetooth or writing a local file
    public static int bufferSize = LayoutConstants.shortTimeoutMs;
    private static final int BUFFER_COUNT = 2;
    private static final int STATE_WAITING = 0; 
    private static final int STATE_WRITING = 1;
    private static final int STATE_STORING = 2;
    private static final int STATE_CANCELLED = 3;
    private static final int STATE_DONE = 4;
    private static final String BUFFER_STORE_NAME = "STARTUPBUFFERS";
    
    private PrintCallback listener;
    public  ErrorListener passwordListener;
    public  JobSettings target = null;
    private JobSettings activeTarget = null;
    private MimeWriter channel;
    /**
     * Ring of BUFFER_COUNT buffers. writeIndex is the slot the producer fills next, readIndex the
     * slot the worker drains next, and pendingCount how many filled slots have not been drained
     * yet.
     */
    private ByteBuffer[] buffers = new ByteBuffer[BUFFER_COUNT];
    private RecordStore bufferStore;
    private int storedCount = 0;
    private int writeIndex = 0;
    private int readIndex = 0;
    private int pendingCount = 0;
    /**
     * True while a resume request to the producer is outstanding. It stops tryWrite from asking
     * for a second fill before bufferFilled answers the first.
     */
    private boolean writePending = false;
    private long totalSize = 0;
    private boolean finished = false;
    private long bytesSent = 0;
    private long bytesWritten = 0;
    private int lastPercent = 0;
    
    private  int state;

    // Bluetooth OBEX connection
    private ClientSession session;
    private Operation operation;
    private OutputStream outputStream;

    // file output connection
    private FileConnection fileConnection = null;
	private DataOutputStream fileOutput = null;
    
	private Thread worker;
	private String password = null;
    
	/**
	 * The notify wakes onAuthenticationChallenge, which waits on this object until a password
	 * arrives. The password is assigned before the lock is taken, so a waiter woken here sees it.
	 */
	public final void setPassword(String password)
	{
		this.password = password;
		synchronized (this) {
			this.notify();
		}
	}
	public  HeaderSet headers;
	public BppPrintManager(PrintCallback listener, ErrorListener passwordListener) {
	    this.listener = listener;
	    this.passwordListener = passwordListener;
	    
	    state = STATE_WAITING;
	    bufferSize = LayoutConstants.shortTimeoutMs;
	
	    for (int i = 0; i < BUFFER_COUNT; i++) {
	        buffers[i] = new ByteBuffer(bufferSize);
	    }
	}

    /**
     * Only valid from STATE_WAITING and with target set. The job starts in STATE_STORING because
     * the total length is not known yet; the worker keeps STATE_STORING until the channel reports
     * a nonzero length.
     */
    public final void start(MimeWriter channel) throws Exception {
        if (state == STATE_WAITING) {
            if (target != null) {
                this.channel = channel;
                channel.listener = this;
                activeTarget = target;
                state = STATE_STORING;
                
                worker = new Thread(this);
                worker.start();
            }
            else{
            	throw new NullPointerException("");
            }
        }
        else{
        	throw new IllegalStateException("");
        }
    }

    /**
     * Only the state is changed here. The worker sees it on the next pass of its drain loop, and
     * run then skips the final listener callback.
     */
    public final void cancel() {
        if (state != STATE_WAITING) {
            state = STATE_CANCELLED;
        }
    }
    
    public PrintCallback errorListener;
 
    /**
     * When transfer fails, errorListener receives the error text. Otherwise listener receives
     * finish(null). Cancellation suppresses both calls, and release always runs first so the
     * channel is stopped either way.
     */
    public final void run() {
        String error = null;

        try {
            try {
                transfer();
            } catch (OutOfMemoryError oom) {
                error = "outOfMemory";
                throw new Exception(PrintUtils.getString("JAVA_APP_HPPC_QTN_ERRMEMALLOC") + " in doPrint");
            } catch (Exception ex) {
                error = "Bluetooth error";
            }
        } catch (Exception ex1) {
            error = "Bluetooth error";
            ex1.getMessage();
        } finally {
            release();

            if (state != STATE_CANCELLED) {
            	PrintCallback eventListener = listener;
                String  eventMessage = null ;
                
                if (error != null) {
                    eventListener = errorListener;
                    eventMessage = error;
                }
                eventListener.finish(eventMessage);
            }
        }
    }
    
    /**
     * The producer is started on buffer 0, and draining begins once every buffer is filled, the
     * producer has finished (a document that fits in one buffer) or the job is cancelled. Each
     * wait ends on a notify, for example from bufferFilled or fail.
     */
    private void transfer() throws Exception {
    	synchronized (this) {
	            channel.start(buffers[0].data);
	    		try {
	    			while (pendingCount < BUFFER_COUNT && !finished && state != STATE_CANCELLED) {
	                this.wait();
	    			}
	            } catch (InterruptedException e) {
	            }
	    	
	     	}
    	try {
    	// Loops until emptyNextBuffer sees finished with nothing pending (STATE_DONE) or until a
    	// cancel. Each pass drains one buffer, asks the producer for another, and reports
    	// progress.
    	while (state != STATE_DONE && state != STATE_CANCELLED) {
            try {
                emptyNextBuffer();
                tryWrite(false);
                reportProgress();
                System.gc();
            } catch (Exception ex) {
            	throw ex;
            }
        }

        // A finished job completes its PUT: the final packet is sent and the printer's answer read.
        if (state == STATE_DONE && !useFileOutput) {
            outputStream.close();
            if (operation.getResponseCode() != ResponseCodes.OBEX_HTTP_OK) {
            	throw new Exception(PrintUtils.getString("JAVA_APP_HPPC_QTN_RS_OBEX_SENDING_ERROR"));
            }
        }
    	} finally {
        // A failed job closes its connection or file too.
        close();
    	}
    }
	 /**
	  * With force false, a refill is requested only if the producer is not finished, no request is
	  * outstanding, and a free slot exists. With force true, the request is sent regardless, which
	  * bufferFilled uses to chain the next fill straight away.
	  */
	 private final boolean tryWrite(boolean force) {
	        boolean write = false;

	        synchronized (this) {
	            if (!finished && !writePending && pendingCount < BUFFER_COUNT) {
	                write = true;
	                writePending = true;
	            } else if (force) {
	                write = true;
	            }
	        }

	        if (write) {
	            channel.resume(buffers[writeIndex].data);
	            return true;
	        }

	        return false;
	    }
	    
	    /**
	     * When nothing is pending and the producer is not finished, this returns at once if a fill
	     * is already requested, and waits otherwise. In both cases the counters are still advanced
	     * below, so the ring indices and pendingCount rely on the producer keeping pace.
	     */
	    private void emptyNextBuffer() throws Exception {
            try {
	            synchronized (this) {
	                if (pendingCount == 0) {
	                    if (!finished) {
	                        if (writePending) {
	                            return;
	                        } else {
	                            try {
	                                this.wait();
	                            } catch (InterruptedException e) {
	                            }
	                        }
	                    } else {
	                        state = STATE_DONE;
	                    }
	                }
	            }
	
	            switch (state)
	            {
	                case STATE_WRITING:
	                    writeBuffer(buffers[readIndex]);
	                    break;
	                case STATE_STORING:
	                    totalSize = channel.getLength();
	
	                    // A total length of 0 means the channel does not know the size yet. The
	                    // OBEX PUT needs that length in its LENGTH header, so output is held back
	                    // until it is known.
	                    if (totalSize == 0) {
	                        // Length not known yet: keep the buffer in the record store.
	                        storeBuffer(readIndex);
	                    } else {
	                        // The state switches before the connection opens. From here on every
	                        // buffer goes straight to the output, so the first buffers must be
	                        // replayed first by loadStartupBuffers, keeping the byte order.
	                        state = STATE_WRITING;
	                        try {
	                            openConnection();
	                        } catch (Exception ioe) {
	                            throw new Exception("Error opppening the connection");
	                        }
	                        loadStartupBuffers();
	                        writeBuffer(buffers[readIndex]);
	                    }
	                    break;
	                case STATE_DONE:
	                    break;
	                default:
	                    throw new IllegalStateException();
	            }
	
	            readIndex++;
	
	            if (readIndex >= BUFFER_COUNT) {
	                readIndex = 0;
	            }
	
	            synchronized (this) {
	                pendingCount--;
	            }
            }catch (Exception e) {
            	throw new Exception("Error in BppPrintManager in emptyNextBuffer");
            }
	    }
	    
	    private void reportProgress ()
	    {
	        if (totalSize != 0 )
	        {
	            int percent = 0;
				// Percent is based on bytes produced, not bytes sent. Example: 30,000 of 120,000
				// bytes gives (30000*100)/120000 = 25. Only increases are reported, so listeners
				// see a strictly rising sequence.
				if ((percent = (int)((bytesWritten * 100L) / totalSize)) > lastPercent) {
	                lastPercent = percent;
	                listener.setProgress(percent);
	            }
	        }
	    }
	    
	    /**
	     * Replays the buffers held back during STATE_STORING. Record IDs start at 1 in a fresh
	     * store and follow insertion order. The store is then deleted, so a later job does not
	     * replay stale data.
	     */
	    private void loadStartupBuffers() throws Exception {
	        if (bufferStore == null) {
	      	   bufferStore = RecordStore.openRecordStore(BUFFER_STORE_NAME, true);
	        }
	        int count = bufferStore.getNumRecords();
	         
	        for (int i = 1; i <= count; i++) {
	            ByteBuffer buffer = new ByteBuffer();
	            buffer.data = bufferStore.getRecord(i);
	            buffer.length = buffer.data.length;
	            writeBuffer(buffer);
	        }
	         
	        storedCount = 0;

	        bufferStore.closeRecordStore();
	        bufferStore = null;
	        try{
	        	RecordStore.deleteRecordStore(BUFFER_STORE_NAME);
	        }catch (Exception e) {
			}
	    }
	         
	    /**
	     * Copies only the filled part of the slot into the record store, then gives the slot a new
	     * array. The producer may still hold the old array, so reusing it could overwrite data. An
	     * OutOfMemoryError is reported as an exception; other failures are passed on, so the
	     * job fails rather than print without this buffer.
	     */
	    private void storeBuffer(int index) throws Exception {
	        try{
	        	storedCount++;
	          	if(bufferStore == null){
	          		bufferStore = RecordStore.openRecordStore(BUFFER_STORE_NAME, true);
	          	}
		        	
	          	bufferStore.addRecord(buffers[index].data, 0, buffers[index].length);
		            
	            System.gc();
			    	  
			    java.lang.Thread.yield();
			    buffers[index] = new ByteBuffer(bufferSize);
		           
	        }catch (Exception e) {
		          throw e;
			} catch (OutOfMemoryError exe) {
		    	  throw new Exception(PrintUtils.getString("JAVA_APP_HPPC_QTN_ERRMEMALLOC") + " in storeBuffer");
		    }
        }
	    
	    /**
	     * Over Bluetooth, this makes up to 10 attempts to connect and start a PUT, with about 5
	     * seconds between attempts. The PUT is sent as a multiplexed stream with the total length
	     * given up front. In file mode, a numbered temp file is opened and failures are ignored.
	     */
	    private void openConnection() throws Exception {
	        if(!useFileOutput){
	        	boolean done = false;
	        	int retry = 10;
	        	while (!done)
		        {
		            try
		            {
		                session = (ClientSession) Connector.open(activeTarget.url);
		                session.setAuthenticator(this);
		                headers = session.createHeaderSet();
		                // connect to the server
		                HeaderSet hsConnectReply = session.connect(headers);
		
								
		                if (hsConnectReply.getResponseCode() != ResponseCodes.OBEX_HTTP_OK)
		                {
		                    session.close();
		                    throw new Exception(PrintUtils.getString("JAVA_APP_HPPC_QTN_RS_OBEX_CONNECT_ERROR"));
		                }
		
		
		                HeaderSet putHeaders = session.createHeaderSet();
		                putHeaders.setHeader(HeaderSet.TYPE, "application/vnd.pwg-multiplexed");
		                // set the name and length attributes of the MIME stream
		                putHeaders.setHeader(HeaderSet.NAME, "MimeFile.dat");
		                // totalSize is the length reported by the channel at the switch to
		                // STATE_WRITING, so it must be nonzero at this point.
		                putHeaders.setHeader(HeaderSet.LENGTH, new Long(totalSize));
		                operation = session.put(putHeaders);
		
		                outputStream = ((OutputConnection) operation).openOutputStream();
		                done = true;
		            }
		            catch (Exception e)
		            {
		                // A failed attempt's session is closed before the next one replaces it.
		                try
		                {
		                    session.close();
		                }
		                catch (Exception ex) { }
		                retry--;
		                if (retry == 0)
		                {
		                    throw new Exception(PrintUtils.getString("JAVA_APP_HPPC_QTN_RS_OBEX_CONNECT_ERROR"));
		                }
	
		                Thread.sleep(5000); // 5 seconds
		                java.lang.Runtime.getRuntime().gc();
		            }
		        }
	        }else{
	        	try {
		            // LayoutConstants.printFileNumber is post-incremented, so every job in the same run gets
		            // a distinct file name.
		            String file = "file:///c:/Other/fileToPrint"+ Integer.toString(LayoutConstants.printFileNumber++)+ ".tmp";
	    			fileConnection = (FileConnection)Connector.open(file, Connector.READ_WRITE);
	    			
	    		} catch (Exception e1) {
	    			return;
	    		} 
	    		try{
	    			if(!fileConnection.exists()){
	               		fileConnection.create();
	               	}
	            }catch(Exception e){
	            	
	            }
	    		
	         	try{
	         		fileOutput = fileConnection.openDataOutputStream();
	         	}catch(Exception e){
	         		 
	         	}
	        }
	    }
	         
	    /**
	     * bytesSent is counted before the write, whether or not the write succeeds. Write errors
	     * are ignored in file mode, but over OBEX they are rethrown and end the transfer.
	     */
	    private void writeBuffer(ByteBuffer buffer) throws Exception {
	        bytesSent += buffer.length ;
	         
	        
	        if(useFileOutput){
	        	try{
	             	fileOutput.write(buffer.data, 0,buffer.length);
	             	fileOutput.flush();
	             } catch(Exception e){
	            	 
	             }
	        }
	        else{
	        	try 
	            {
	        		outputStream.write(buffer.data, 0, buffer.length);
	                outputStream.flush();
	               
	            }
	            catch (Exception ex)
	            {
	            	throw new Exception(PrintUtils.getString("JAVA_APP_HPPC_QTN_RS_OBEX_SENDING_ERROR"));
	            }
	        }
	    }
	         
	   /**
	    * Over Bluetooth, the PUT is aborted, which ends a cancelled job (a finished job's PUT is
	    * already complete and the abort's error is ignored), and the session is then disconnected
	    * and closed, with each step's errors ignored. The session may therefore be closed twice.
	    */
	   public final void close() throws IOException {
		if(!useFileOutput){
	       try {
	            operation.abort();
	        }
	        catch (Exception e) {}
		       try{
		             session.disconnect(headers);
		    	 	 session.close();
		       }catch( IOException e){
		   	   		
		       }
			try{
		             session.close();
		   	 }catch( IOException e){
		   	   		
		   	 }
		}else{
				try{
					if(null != fileOutput){
						fileOutput.close();  
		    			}
				 }catch(Exception e){}
				 try {
					if(null != fileConnection){
						fileConnection.close();
					}
				 } catch (Exception e) {}
		}
		 
	    }
	    
	    private void release() {
	    System.gc();
	    channel.cancel();
	    // Buffers held back for a job that ends before they are replayed are dropped with it.
	    if (bufferStore != null) {
	        try {
	            bufferStore.closeRecordStore();
	            RecordStore.deleteRecordStore(BUFFER_STORE_NAME);
	        } catch (Exception e) {
	        }
	        bufferStore = null;
	    }
	    }
	
	 /**
	  * Called by the producer when the slot at writeIndex is filled. The slot is committed, the
	  * ring advances, and the worker is woken. If more data is due and a slot is free, the next
	  * fill is requested at once outside the lock, so the producer callback does not hold the
	  * monitor.
	  */
	 public final void bufferFilled(int bufferLength, boolean finished) {
        boolean tryWrite = false;

        synchronized (this) {
            buffers[writeIndex].length = bufferLength;
            bytesWritten += bufferLength ;

            writeIndex++;
            pendingCount++;

            if (writeIndex >= BUFFER_COUNT) {
                writeIndex = 0;
            }

            if (finished) {
                this.finished = true;
            } else if (pendingCount < BUFFER_COUNT){
                tryWrite = true;
            }

            if (!tryWrite) {
                writePending = false;
            }

            this.notify();
        }

        if (tryWrite) {
            try {
                tryWrite(true);
            } catch (Exception io) {
            	
            }
        }
    }
    
    /**
     * Marks the job cancelled and wakes any waiting worker. This reports the error directly, and
     * run then skips its own callback because the state is STATE_CANCELLED.
     */
    public final void fail(String error) {
        synchronized (this) {
        	state = STATE_CANCELLED;
            notify();
        }
            
        listener.finish(error);
    }
    
	/**
	 * Blocks the OBEX thread until setPassword notifies. The WorkerThread started here is expected
	 * to collect the password and call setPassword. The user ID is always null. The thread starts
	 * while the lock is held, so an answer that comes at once is not lost.
	 */
	public final PasswordAuthentication onAuthenticationChallenge(String  description, boolean isUserIdRequired, boolean isFullAccess)
	{
		
		Thread passwordThread = new WorkerThread(this);
		
		passwordThread.setPriority(Thread.MAX_PRIORITY);
		synchronized (this)
		{
			this.password = null;
			passwordThread.start();
			try
			{
				while (this.password == null) {
					this.wait();
				}
			}
			catch (InterruptedException e)
			{
			}
		}
		 
		return new PasswordAuthentication(null, this.password.getBytes());
	}
	 
 	public final byte[] onAuthenticationResponse(byte[] userName)
	{
	 
	    return this.password.getBytes();
	}

}
