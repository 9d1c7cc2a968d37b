package unnamed;

import java.util.Calendar;

import javax.microedition.rms.RecordStore;
import javax.obex.Authenticator;
import javax.obex.PasswordAuthentication;

/**
 * Builds the print content and sends it to the printer over OBEX
 */
public final class ObexPrintTask extends PrintTaskBase implements PrintCallback,
		ErrorListener, Runnable, Authenticator {
	
	/**
	 * Progress reached by the pages already sent
	 */
	public int progressBase = 0;
	
	/**
	 * Overall progress
	 */
	public int progress;
	
	/**
	 * Progress share of the current page
	 */
	public int pageProgress;
	
	/**
	 * Worker thread sending the pages in large page mode
	 */
	private Thread worker;
	
	/**
	 * Set when the current page has finished
	 */
	public boolean pageDone;
	
	/**
	 * Photo bytes of the current page
	 */
	public long bytesTotal;
	
	/**
	 * Set when the job was cancelled
	 */
	public boolean cancelled;
	
	/**
	 * Create a new print task
	 */
	public ObexPrintTask() {
		this.cancelled = false;		
	}

	/**
	 * Sets the logical page to be printed
	 * @param job a logical page
	 */
	public void setJob(PhotoPager job) {
		this.pager = job;
	}
	
	/**
	 * Sets the progress listener
	 * @param listener a print callback
	 */
	public void setListener(PrintCallback listener) {
		super.listener = listener;
	}
	
	/**
	 * Sets the error listener
	 * @param errorListener a printer error listener
	 */
	public void setErrorListener(ErrorListener errorListener) {
		super.errorListener = errorListener;
	}
	
	/**
	 * Expected time the printer needs for the current job
	 * @return timeout in milliseconds
	 */
	private long getNextTimeout() {
		// Timeouts depend on mode, printer type and copy count; only mode 1 distinguishes copy
		// counts.
		int qty = pager.options.imagesPerPage;
		int type = PrintUtils.detectPrinterType(pager.options.hash);
		long timeout;
		if (pager.mode == 1) {
			// printer type 7 is resolved by the number of copies
			if (type == 7) {
				// Type 7 is treated as type 3 for several copies and as type 2 for one, so the
				// branches below see only the resolved type.
				type = (qty > 1) ? 3 : 2;
			}
			if (type == 2) {
				if (qty == 4) {
					// Only this case is scaled by LayoutConstants.defaultSelection; e.g. a factor of
					// 2 gives 130000 ms.
					timeout = 65000L * LayoutConstants.defaultSelection;
				} else if (qty == 2) {
					timeout = 65000L;
				} else if (qty == 12) {
					timeout = 85000L;
				} else {
					timeout = 65000L;
				}
			} else if (type == 3 || type == 8) {
				if (qty == 4) {
					timeout = 170000L;
				} else if (qty == 2) {
					timeout = 170000L;
				} else if (qty == 12) {
					timeout = 170000L;
				} else {
					timeout = 150000L;
				}
			} else {
				timeout = 55000L;
			}
		} else if (pager.mode == 3) {
			if (type == 3 || type == 8) {
				timeout = 10000L;
			} else {
				timeout = 55000L;
			}
		} else {
			if (type == 3 || type == 8) {
				timeout = 80000L;
			} else {
				timeout = 40000L;
			}
		}
		return timeout;
	}
	
	/**
	 * Starts the print job. If the same printer was used recently, waits
	 * until the previous job's expected time has passed.
	 */
	public void build() {
		try {
			try {
				// Removes any earlier STARTUPBUFFERS store; a failure, including a missing store,
				// is ignored so the print still starts.
				RecordStore.deleteRecordStore("STARTUPBUFFERS");
			} catch (Exception e) {				
			}
			
			PrintSession.now = Calendar.getInstance().getTime().getTime();
			
			long lastActionMs;
			// A lastTime of 0 means no earlier job this session, so the current printer becomes
			// the reference and there is no wait.
			if (PrintSession.lastTime == 0) {
				PrintSession.lastOwner = pager.options.owner;
				PrintSession.lastPath = pager.options.path;
				lastActionMs = 0;
			} else {
				lastActionMs = (PrintSession.now - PrintSession.lastTime);
			}
			String owner = pager.options.owner;
			String path = pager.options.path;
			
			// Owner and path are compared ignoring case; both must match for the job to count as
			// the same printer.
			boolean ownerEqual = owner.equalsIgnoreCase(PrintSession.lastOwner);
			boolean pathEqual = path.equalsIgnoreCase(PrintSession.lastPath);
			
			long timeout = getNextTimeout();
			long lastTimeout = PrintSession.expectedTimeout;
			// The new timeout is stored before waiting, so the next job waits against this job's
			// estimate.
			PrintSession.expectedTimeout = timeout;
		
			if (PrintSession.lastTime != 0) {
				if (ownerEqual && pathEqual) {
					// Wait for the rest of the previous job's expected time
					if (lastActionMs < lastTimeout) {
						lastActionMs = lastTimeout - lastActionMs;
					} else {
						lastActionMs = 0;
					}
					
					// A remainder between 0 and 20000 ms gets 5000 ms extra; e.g. 12000 becomes
					// 17000.
					if (lastActionMs < 20000 && lastActionMs > 0) {
						lastActionMs = lastActionMs + 5000;
					}					
				
					int count = 0;
					// Sleeps in 250 ms steps so PrintSession.aborted is seen within a quarter
					// second; the wait is rounded down to whole steps.
					while (!PrintSession.aborted && count < lastActionMs/250) {
						Thread.sleep(250);
						count++;			
					}
					PrintSession.lastTime = Calendar.getInstance().getTime().getTime();
					// On abort the session state is cleared, the photos restored, progress forced
					// to 100 and the page finished with no error.
					if (PrintSession.aborted) {
						PrintSession.lastTime = 0;
						PrintSession.expectedTimeout = 0;
						PrintSession.aborted = false;
						pager.restorePhotos();
						super.listener.setProgress(100);
						PrintUtils.deleteDirectory("c:/Other/tmpDirHP/", new StringBuffer());
						super.listener.finish(null);
						return;
					}
				} else {
					// Another printer, remember it
					PrintSession.lastOwner = pager.options.owner;
					PrintSession.lastPath = pager.options.path;
					PrintSession.lastTime = Calendar.getInstance().getTime().getTime();
				}
					
			} else {
				// First job, extend the timeout
				PrintSession.lastTime =  Calendar.getInstance().getTime().getTime();
				// The first job gets 5000 ms more than its estimate for the next job to wait
				// against.
				PrintSession.expectedTimeout = timeout + 5000;	
				PrintSession.aborted = false;
			}
			
			// Mode 1 sends pages on a worker thread through run(); build() returns at once.
			if (pager.mode == 1) {
				pager.layoutPages();
				this.worker = new Thread(this);
				this.worker.start();
				return;	
			} 
			// The other modes send one document directly with the caller's listeners.
			LayoutConstants.shortTimeoutMs = LayoutConstants.retryTimeoutMs;
			
	        TemplateBuilder builder = TemplateBuilderFactory.createBuilder(pager);
	        System.gc();
			HtmlDocument document = builder.build();
			System.gc();
			stream = new MimeWriter();
			stream.document = document;
			System.gc();
			obexClient = new BppPrintManager(super.listener, super.errorListener);
			obexClient.errorListener = super.listener;
			obexClient.target = settings;
			obexClient.start(stream);
		
		} catch (OutOfMemoryError e) {
			stream = null;
			obexClient = null;
			System.gc();
			String finalError = new StringBuffer(String.valueOf(PrintUtils.getString("JAVA_APP_HPPC_QTN_ERRMEMALLOC")))
				.append(" in submitPrinterJob").toString();
			super.listener.finish(finalError);	
		} catch (Exception e) {
			stream = null;
			obexClient = null;
			System.gc();
			super.listener.finish(e.toString());	
		}		
	}

	/**
	 * Progress of the current page
	 * @param pagePercent progress of the current page
	 */
	public void setProgress(int pagePercent) {
		// Scales the page's percent by its share of all photo bytes; e.g. 50 percent of a page
		// with 200 of 1000 bytes adds 10.
		this.pageProgress = (int) Math.ceil(pagePercent * ((double)bytesTotal/pager.totalBytes));
		this.progress = this.progressBase + this.pageProgress;
		// Capped at 99 so only the final report of 100 marks the job as done.
		if (this.progress > 99) {
			super.listener.setProgress(99);
		} else {
			super.listener.setProgress(this.progress);
		}
	}
	
	/**
	 * A page completed
	 * @param error null if 'good'
	 */
	public void finish(String error) {
		// Errors are passed on right away; the page still counts as done so the worker loop goes
		// on.
		if (error != null) {
			super.listener.finish(error);
		}
		// Adds this page's last share to the base before the next page starts.
		this.progressBase += this.pageProgress; 
		pageDone = true;
	}
	
	/**
	 * Sets the user selected settings
	 * @param settings the job settings
	 */
	public void setSettings(JobSettings settings) {
		this.settings = settings;
	}
	
	/**
	 * User requested to cancel this job
	 */
	public void cancel() {
		this.cancelled = true;
		// Setting pageDone releases the worker's wait for the current page.
		pageDone = true;
		if (obexClient != null) {
			this.cancelled = true;
			obexClient.cancel();	
			try {
				// Allows 5 seconds for the cancel to take effect before the connection is closed.
				Thread.sleep(5000);
			} catch (InterruptedException e) {
			}
			try {
				obexClient.close();
			} catch (Exception e) {
				
			}
		}
	}

	/**
	 * Passes the session on to the error listener
	 */
	public void notifySession(BppPrintManager manager) {
		if (super.errorListener != null) {
			super.errorListener.notifySession(manager);
		}
	}
	
	/**
	 * Sends the pages one by one in large page mode
	 */
	public void run() {
		String finalError = null;
		// Stops after the last page or once cancelled; cancellation is checked only between pages
		// and during the waits.
		while (this.pager.nextPage() && !this.cancelled) {
			try {
				int pageNo = this.pager.getCurrentPageIndex();
				// No wait before the first page; later pages wait for the printer to finish the
				// previous one.
				if (pageNo != 0) {
					try {
						// Give the printer time to finish the previous page
						int qty = this.pager.options.imagesPerPage;
						long timeout;
						if (this.pager.mode == 1) {
							
							int type = PrintUtils.detectPrinterType(pager.options.hash);
							if (type == 7) {
								type = (qty > 1) ? 3 : 2;
							}
							if (type == 2) {
								if (qty == 4) {
									timeout = 65000L * LayoutConstants.defaultSelection;
								} else if (qty == 2) {
									timeout = 65000L;
								} else if (qty == 12) {
									timeout = 85000L;
								} else {
									timeout = 65000L;
								}
							} else if (type == 3 || type == 8) {
								if (qty == 4) {
									timeout = 170000L; 
								} else if (qty == 2) {
									timeout = 170000L;
								} else if (qty == 12) {
									timeout = 170000L;
								} else {
									timeout = 150000L;
								}
							} else {
								// Between pages, other printer types and modes wait 10000 ms,
								// unlike the 55000 ms used in getNextTimeout().
								timeout = 10000;
							}
						} else {
							timeout = 10000;
						}
						int count = 0;
						while (!cancelled && count < timeout/250) {
							Thread.sleep(250);	
							count++;
						}	
						if (cancelled) {
							this.pager.restorePhotos();
							super.listener.setProgress(100);	 
							PrintUtils.deleteDirectory("c:/Other/tmpDirHP/", new StringBuffer());
							super.listener.finish(finalError);
							return;
						} 
					} catch (Exception e) {
						
					}
				}
				this.pageDone = false;
				/*
				 * Used to calculate the share of this page in the overall progress
				 */
				this.bytesTotal = this.pager.totalPhotoBytes();
				System.gc();
		        TemplateBuilder builder = TemplateBuilderFactory.createBuilder(this.pager);
		        System.gc();
				HtmlDocument document = builder.build();
				System.gc();
				MimeWriter stream = new MimeWriter();
				stream.document = document;
				System.gc();
				// This task is both callback and error listener, so progress is scaled per page
				// and pageDone is set on completion.
				obexClient = new BppPrintManager(this, this);
				obexClient.errorListener = super.listener;
				obexClient.target = this.settings;
				System.gc();
				System.gc();
				System.gc();
				System.gc();
				Thread.yield();
				try {
					obexClient.start(stream);
				} catch (Exception e) {
					obexClient = null;
					System.gc();
					finalError = "Obex error";
					// No callback comes for a page that did not start.
					pageDone = true;
				}  
				// Wait until the page is finished or the job cancelled
				while(!pageDone) {
					try {
						Thread.sleep(10000);
					} catch (Exception e) {
						e.printStackTrace();	
					}
				}
			} catch (OutOfMemoryError e) {
				stream = null;
				obexClient = null;
				System.gc();
				finalError = new StringBuffer(String.valueOf(PrintUtils.getString("JAVA_APP_HPPC_QTN_ERRMEMALLOC")))
					.append(" in submitPrinterJobS").toString();
			} catch (Exception e) {
				stream = null;
				obexClient = null;
				System.gc();
				finalError = "Obex Error";
			}
		}
		// Runs after the last page, after a cancel between pages, or after errors; finalError
		// keeps only the latest error, null if none.
		this.pager.restorePhotos();
		super.listener.setProgress(100);	 
		PrintUtils.deleteDirectory("c:/Other/tmpDirHP/", new StringBuffer());
		super.listener.finish(finalError);
	}
	
	/**
	 * OBEX authentication challenge
	 * @param description description
	 * @param isUserIdRequired whether a user ID is required
	 * @param isFullAccess whether full access is granted
	 * @return the PIN without a user name
	 */
	public PasswordAuthentication onAuthenticationChallenge(String description, boolean isUserIdRequired, boolean isFullAccess) {
		// Answers every challenge with the fixed PIN "1234" and no user name.
		return new PasswordAuthentication(null, "1234".getBytes());
	}

	/**
	 * OBEX authentication response
	 */
	public byte[] onAuthenticationResponse(byte[] userName) {
		return "1234".getBytes();
	}
	
	/**
	 * XHTML content
	 */
	private MimeWriter stream;
	
	/**
	 * Job settings
	 */
	private JobSettings settings;

	/**
	 * Spooler proxy
	 */
	private BppPrintManager obexClient; 
	
	/**
	 * Logical page 
	 */
	public PhotoPager pager;
}
