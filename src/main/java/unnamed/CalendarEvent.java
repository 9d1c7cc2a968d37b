package unnamed;

import java.util.Date;

/**
 * One calendar event, or an empty row of the printed day.
 */
public final class CalendarEvent {

    /** "HH:mm - HH:mm" */
    public String timeRange = "";
    /** "HH:mm" */
    public String start = "", end = "";
    public Date startDate, endDate;
    public String summary = "", location = "";
    public boolean emptyRow = true;
    private boolean prepared;

    /** Makes the texts safe for the XHTML page, once. */
    public void prepare() {
        // A second call returns here, so texts already escaped are never escaped a second time.
        if (prepared) {
            return;
        }
        prepared = true;
        timeRange = PrintUtils.escapeHtml(timeRange);
        start = PrintUtils.escapeHtml(start);
        end = PrintUtils.escapeHtml(end);
        summary = PrintUtils.escapeHtml(summary);
        location = PrintUtils.escapeHtml(location);
    }
}
