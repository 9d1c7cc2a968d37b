/*
 * Runs a print workflow in three phases tracked by state. First it loads photos or dated events
 * into a PhotoContactBrowser, where photos and contacts are selected. Next a PrintManager runs a
 * menu flow, and then a PrintJobRunner runs the print job. Entering each phase cancels whatever is
 * still running through stopInternal and changes which sink receives callbacks. The class
 * registers itself as the manager's and runner's callback target, forwards their events to the
 * current sinks, and clears active when a flow ends. setSettings must come before getPaperSizes,
 * setPaper and setLayout, which all dereference settings.
 */
package unnamed;

import java.util.Date;
import java.util.Vector;

public final class PrintController
    implements MenuListener, PrintCallback, ErrorListener
{

    /**
     * Set only by setListener; load and startPrinting clear it, so later menu callbacks are
     * dropped.
     */
    private MenuListener listener;
    /**
     * statusSink and eventSink are set only by startPrinting; every other phase entry clears them.
     */
    private PrintCallback statusSink;
    private ErrorListener eventSink;
    private PhotoContactBrowser browser;
    /**
     * Created lazily; startPrinting discards it after saving the printer, so the next setListener
     * builds and registers a new one.
     */
    private PrintManager stateMachine;
    private PrintJobRunner runner;
    /**
     * Built from the browser by setSettings; startPrinting hands it to the runner.
     */
    private PhotoPager session;
    private JobSettings settings;
    /**
     * Created lazily by setPaper or setLayout and saved with settings by startPrinting.
     */
    private JobStatus config;
    /**
     * 0 before any phase, then 1, 2 or 3 as set by load/loadByDate, setListener and startPrinting.
     */
    private int state;
    /**
     * 1 while a menu flow or print job runs; showMessage in state 2, finish in state 3 and a state
     * 3 stopInternal reset it to 0.
     */
    private int active;
    /**
     * 1 selects photo loading and 3 selects event loading by date; load rebuilds the browser
     * whenever it is not 1.
     */
    public int mode;

    public final void reset()
    {
        listener = null;
        statusSink = null;
        eventSink = null;
        browser = null;
        browser = new PhotoContactBrowser();
        stateMachine = null;
        runner = null;
        session = null;
        settings = null;
        config = null;
        state = 0;
        active = 0;
        mode = 1;
        // Drops every reference first so the gc request can reclaim the old browser, manager, runner
        // and session.
        System.gc();
    }

    public final void addPhoto(ImageEntry imageentry)
        throws IllegalStateException
    {
        browser.addSelectedPhoto(imageentry);
    }

    public final void removePhoto(ImageEntry imageentry)
    {
        browser.removeSelectedPhoto(imageentry);
    }

    public final int getCount()
    {
        return browser.getSelectedCount();
    }

    /**
     * The browser is kept only while mode is still 1, so selections survive repeated loads. After
     * loadByDate or seekTo sets mode 3, a new browser is created and earlier selections are lost.
     * The request argument is not read.
     */
    public final Vector load(Object request, int i)
    {
        if(state != 1 && active == 1)
            stopInternal();
        listener = null;
        statusSink = null;
        eventSink = null;
        if(browser == null || mode != 1)
        {
            mode = 1;
            browser = new PhotoContactBrowser();
        }
        state = 1;
        return browser.loadPhotos(i);
    }

    /**
     * Unlike load, it keeps the current browser and leaves the sinks as they are.
     */
    public final Vector loadByDate(Date date)
    {
        // As in load, a menu flow or print job still running is cancelled first.
        if(state != 1 && active == 1)
            stopInternal();
        mode = 3;
        state = 1;
        return browser.loadEvents(date);
    }

    /**
     * Changes neither state nor active and discards the loaded events; it only sets mode 3, so the
     * next load rebuilds the browser.
     */
    public final void seekTo(Date date)
    {
        mode = 3;
        browser.setDate(date);
        browser.loadEvents(date);
    }

    public final void addContact(String s)
    {
        browser.addSelectedContact(s);
    }

    public final void removeContact(String s)
    {
        browser.removeSelectedContact(s);
    }

    public final int getContactCount()
    {
        return browser.getSelectedContactCount();
    }

    public final void setListener(MenuListener menulistener)
    {
        // In state 3 this cancels the runner; in state 2 the running manager is stopped by the
        // next check instead.
        if(state != 2 && active == 1)
            stopInternal();
        if(state == 2)
            stopController();
        listener = menulistener;
        statusSink = null;
        eventSink = null;
        if(stateMachine == null)
        {
            stateMachine = new PrintManager();
            stateMachine.setListener(this);
        }
        // Photo mode starts the manager with true, event mode with false.
        if(mode == 1)
            stateMachine.start(true);
        else
            stateMachine.start(false);
        state = 2;
        active = 1;
    }

    /**
     * Unlike stopInternal, stops the manager whatever active is and leaves both state and active
     * unchanged.
     */
    private void stopController()
    {
        if(state != 2)
        {
            throw new IllegalStateException();
        } else
        {
            stateMachine.stop();
            return;
        }
    }

    public final void forgetPrinter(JobSettings jobsettings)
    {
        // The manager exists reliably only during the menu phase, since startPrinting discards it.
        if(state != 2)
            throw new IllegalStateException();
        stateMachine.removeCachedPrinter(jobsettings);
    }

    public final void setSettings(JobSettings jobsettings)
    {
        // Stops the menu flow, but state stays 2.
        if(state == 2)
            stopController();
        settings = jobsettings;
        // Needs a loaded browser; session is rebuilt from it on every call.
        session = browser.createResult();
        session.options = jobsettings;
    }

    public final void setSettings(JobSettings jobsettings, boolean flag)
    {
        if(state == 2)
            stopController();
        settings = jobsettings;
        // With flag false, the session from an earlier call is reused, so one must already exist.
        if(flag)
            session = browser.createResult();
        session.options = jobsettings;
    }

    public final Vector getPaperSizes()
    {
        int i;
        // Printer type 1 gives auto sizes, 3 small, 8 medium; any other value, for example 2,
        // gives the full list.
        if((i = PrintUtils.detectPrinterType(settings.hash)) == 1)
            return PrintUtils.getAutoPaperSizes();
        if(i == 3)
            return PrintUtils.getSmallPaperSizes();
        if(i == 8)
            return PrintUtils.getMediumPaperSizes();
        else
            return PrintUtils.getFullPaperSizes();
    }

    public final Vector getLayouts()
    {
        // Needs setPaper or setLayout first, or config is null. Layouts depend on both the
        // chosen type flag and the printer type.
        int i = config.typeFlag;
        int j = PrintUtils.detectPrinterType(settings.hash);
        if(i == 7)
            return PrintUtils.getFullLayouts();
        // Examples: typeFlag 1 or 2 gives standard on any printer; typeFlag 5 with printer type 8
        // also gives standard.
        if(i == 1 || i == 2 || (j == 2 || j == 8) && i == 5 || (j == 3 || j == 2 || j == 8) && (i == 3 || i == 4)) return PrintUtils.getStandardLayouts();
        // For example, typeFlag 5 with printer type 4 gives compact.
        if(j == 4 && i == 5 || j == 5 && (i == 5 || i == 3 || i == 4)) return PrintUtils.getCompactLayouts();
        // typeFlag 3 or 4 with printer type 4 gives minimal; every other combination, such as
        // typeFlag 5 with type 3, falls back to standard.
        return ((j == 4 && (i == 3 || i == 4)) ? PrintUtils.getMinimalLayouts() : PrintUtils.getStandardLayouts());
    }

    public final void setPaper(int i)
    {
        if(config == null)
            config = new JobStatus();
        config.typeFlag = i;
        // The paper choice is written to both config and settings, so settings must already be
        // set.
        settings.paperId = i;
    }

    public final void setLayout(int i)
    {
        if(config == null)
            config = new JobStatus();
        config.rateFlag = i;
        settings.imagesPerPage = i;
    }

    public final void startPrinting(PrintCallback printcallback, ErrorListener errorlistener)
    {
        // A menu flow or a previous print job still running is cancelled before the runner is
        // replaced.
        if(active == 1)
            stopInternal();
        listener = null;
        statusSink = printcallback;
        eventSink = errorlistener;
        if(stateMachine == null)
            stateMachine = new PrintManager();
        stateMachine.saveCachedPrinter(settings, config);
        // Dropping the manager forces setListener to recreate it and register this as its
        // listener.
        stateMachine = null;
        runner = new PrintJobRunner();
        // This object is passed as both callbacks so that finish can clear active before
        // forwarding to the sinks set above.
        runner.start(session, settings, this, this);
        state = 3;
        active = 1;
    }

    public final void stop()
    {
        stopInternal();
    }

    private void stopInternal()
    {
        // Nothing is running, so there is nothing to cancel.
        if(active != 1)
            return;
        switch(state)
        {
        default:
            return;

        // Only the manager is stopped and active stays 1 until showMessage arrives.
        case 2:
            stateMachine.stop();
            return;

        case 3:
            break;

        case 1:
            return;
        }
        runner.cancel();
        active = 0;
    }

    public final void showScreen(JobSettings jobsettings, boolean flag)
    {
        // Menu callbacks are forwarded only while a listener is set.
        if(listener != null)
            listener.showScreen(jobsettings, flag);
    }

    public final void showMessage(String s)
    {
        if(listener != null)
            listener.showMessage(s);
        // In the menu phase, a message ends the flow, so a later stop does nothing.
        if(state == 2)
            active = 0;
    }

    public final void setProgress(int i)
    {
        if(statusSink != null)
            statusSink.setProgress(i);
    }

    public final void finish(String s)
    {
        if(statusSink != null)
            statusSink.finish(s);
        // Clearing active here means a later stop or load will not cancel a finished runner.
        if(state == 3)
            active = 0;
    }

    public final void notifySession(BppPrintManager bppprintmanager)
    {
        if(eventSink != null)
            eventSink.notifySession(bppprintmanager);
    }

    /**
     * Same field values as reset, without the gc request.
     */
    public PrintController()
    {
        listener = null;
        statusSink = null;
        eventSink = null;
        browser = null;
        stateMachine = null;
        runner = null;
        session = null;
        settings = null;
        config = null;
        state = 0;
        active = 0;
        mode = 1;
        browser = new PhotoContactBrowser();
    }
}
