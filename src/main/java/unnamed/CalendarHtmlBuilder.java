package unnamed;

import java.util.Date;
import java.util.Vector;

/**
 * A calendar HTML builder
 */
public final class CalendarHtmlBuilder extends TemplateBuilder {
	
	/**
	 * Keeps track of occupied hour slots
	 */
	private int[] occupiedHours;
	
	/**
	 * Images that go with the page
	 */
	private Vector templates;
	
	/**
	 * Schedule of meeting information
	 */
	private Vector events;
	
	/**
	 * Paper size to run this builder
	 */
	private int layout;
	
	/**
	 * Calendar day
	 */
	private Date date;

	/**
	 * Create an instance of this template
	 * @param job logical page
	 */
	public CalendarHtmlBuilder(PhotoPager job) {
		super();
		this.templates = new Vector();
		this.occupiedHours = new int[24];
		// Events come from job.events and the day shown from job.date.
		this.events = job.events;		
		this.date = job.date;
		// A layout of 0 falls back to layout 1.
		if (job.options.paperId != 0) {
			this.layout = job.options.paperId;
		} else {
			this.layout = 1;
		}
	}
	
	/**
	 * Fill out the template for the current calendar
	 * @return HTML representation
	 */
	public HtmlDocument build() {
		StringBuffer buffer = null;
		buffer = buildDocument();
		HtmlDocument document = new HtmlDocument(buffer);
		document.elements = this.templates;
		return document;		
	}
	
	/**
	 * Fill out the template for the current calendar, 
	 * @return entire page
	 */
	private StringBuffer buildDocument() {
		StringBuffer buffer = null;
		try {
			
			// Each placeholder is filled in turn; an exception is thrown on as a RuntimeException,
			// so the print reports it.
			buffer = readResource(templatePath(), null);
			replaceText(buffer, "<<XmlLang>>", "");
			System.gc();
			replaceText(buffer, "<<firstCSSImport>>", cssForPaperSize());
			System.gc();
			replaceText(buffer, "<<secondCSSImport>>", headFootCss());
			System.gc();
			replaceText(buffer, "<<thirdCSSImport>>", calendarCss());
			System.gc();

			replaceText(buffer, "<<LabelTitleCalendar>>", PrintUtils.getString("JAVA_APP_HPPC_QTN_RS_BUF_CALENDAR_TEMPLATE_TYPE_VALUE"));
			System.gc();
			replaceText(buffer, "<<PrintDateTime>>", PrintUtils.currentTimestamp());
			System.gc();
			replaceText(buffer, "<<Date>>", PrintUtils.formatDate(date));
			
			String eventContent = "";
			// Each row is either an event or an empty slot, depending on emptyRow.
			Vector rows = collectRows();
			for (int i = 0; i < rows.size(); i ++) {
				CalendarEvent event = (CalendarEvent) rows.elementAt(i);
				event.prepare();
				String meeting;
				if (event.emptyRow) {
					meeting = renderEmptyEvent(event);	
				} else {
					meeting = renderEvent(event);
				}
				eventContent = new StringBuffer(eventContent).append(meeting).toString();
			}
			replaceText(buffer, "<<EventData>>", eventContent);
			replaceText(buffer, "<<MemoAnivRow>>", "");
			replaceText(buffer, "<<LabelEndType>>", PrintUtils.getString("JAVA_APP_HPPC_QTN_RS_BUF_CALENDAR_TEMPLATE_ENDNOTES"));
			
		} catch (Exception e) {
			e.printStackTrace();	
			throw new RuntimeException(e.toString());
		}
		// Images are built once the template is filled.
		this.templates = this.createTemplates();
		return buffer; 
	}

	/**
	 * Create ancillary content
	 * @return list of images to go with the page
	 */
	private Vector createTemplates() {
		Vector templates = new Vector();
		String[] paths = null;
		String[] fileNames = null;
		String image;
		String name; 
		if (layout == 4 || layout == 3) {
			image = "/templates/shared/colorband-01.jpg";
			name = "colorband01.jpg";
		} else {
			image = "/templates/shared/colorband-02.jpg";
			name = "colorband02.jpg";
		}
		// The color band image is listed twice, once for each place it is used.
		paths = new String[] {"/templates/calendar/calendar-icon.jpg", image, "/templates/shared/blend.jpg", image};
		fileNames = new String[] {"calendaricon.jpg", name, "blend.jpg", name};
		for (int i = 0; i < paths.length; i++) {
			  ImageEntry template = new ImageEntry();
			  template.path = paths[i];
			  template.name = fileNames[i];
			  templates.addElement(template);
		}
		return templates;		
	}
	
	/**
	 * Renders a single event
	 * @param event the event
	 * @return HTML of single calendar item description 
	 */
	private String renderEvent(CalendarEvent event) {
		StringBuffer buffer = new StringBuffer();
		String eventOccurance = null;
		try {
			eventOccurance = "/templates/calendar/EventContent2.xhtml";			
			buffer = readResource(eventOccurance, null);
			
			replaceText(buffer, "<<TimeStart>>", event.start);
			replaceText(buffer, "<<TimeEnd>>", event.end);
			replaceText(buffer, "<<MeetingSubject>>", event.summary);
			replaceText(buffer, "<<LabelMeetingLocation>>", PrintUtils.getString("JAVA_APP_HPPC_QTN_RS_BUF_CALENDAR_TEMPLATE_LOCATION"));
			replaceText(buffer, "<<MeetingContent>>", event.location);
			
		} catch (Exception e) {
			e.printStackTrace();	
		}
		return buffer.toString();
	}
	
	/**
	 * Renders an empty row of the schedule
	 * @param event an event holding the start time of the empty row
	 * @return calendar listing of empty booking space
	 */
	private String renderEmptyEvent(CalendarEvent event) {
		StringBuffer buffer = new StringBuffer();
		try {
			String eventOccurance = "/templates/calendar/EmptyEvent2.xhtml";
			buffer = readResource(eventOccurance, null);
			
			replaceText(buffer, "<<TimeStart>>", event.start);
			
		} catch (Exception e) {
			e.printStackTrace();	
		}
		return buffer.toString();
	}
	
	/**
	 * Retrieves all events starting in the given hour
	 * @param hour given starting hour
	 * @return the events of that hour, sorted
	 */
	private Vector eventsForHour(int hour) {
		Vector segment = new Vector();
		for (int i = 0; i < events.size(); i++) {
			CalendarEvent event = (CalendarEvent) events.elementAt(i);
			// Event times are read as "HH:MM", hours at 0-2 and minutes at 3-5; any other format
			// throws.
			int eventTime = Integer.valueOf(event.start.substring(0,2)).intValue();
			if (eventTime == hour) {
				segment.addElement(event);				
			}
		}
		segment = PrintUtils.sortUnique(segment);
		return segment;
	}
	
/**
 * Builds the rows for the events of one hour
 * @param segment events of one hour
 * @return the rows
 */
private Vector mergeEvents(Vector segment) {
	Vector temp = new Vector();
	Vector eventsHour = new Vector(); 
	int overlapEvents = segment.size();
	// Each event is paired with its successor to decide whether a gap row follows it; the last
	// goes to singleEventRow.
	for (int i = 0; i < overlapEvents; i++) {
		if (i + 1 < overlapEvents) {
			eventsHour = splitEvents((CalendarEvent) segment.elementAt(i), (CalendarEvent) segment.elementAt(i+1));		
		} else {
			eventsHour = singleEventRow((CalendarEvent) segment.elementAt(i));
		}
		for (int k = 0; k < eventsHour.size(); k++) {
			temp.addElement(eventsHour.elementAt(k));
		}
	}
	return temp;
}
	
	/**
	 * Builds the rows for an event followed by another one
	 * @param event1 first event
	 * @param event2 second event
	 * @return the rows of the first event, with an empty row after it
	 * if there is a gap
	 */
	private Vector splitEvents(CalendarEvent event1, CalendarEvent event2) {
		Vector eventsHour = new Vector();
		CalendarEvent emptyEvent = null; 
		int startHour = Integer.valueOf(event1.start.substring(0,2)).intValue();
		int startMinute = Integer.valueOf(event1.start.substring(3,5)).intValue();
		int nextStartHour = Integer.valueOf(event2.start.substring(0,2)).intValue();
		int nextStartMinute = Integer.valueOf(event2.start.substring(3,5)).intValue();
		int endHour = Integer.valueOf(event1.end.substring(0,2)).intValue();
		int endMinute = Integer.valueOf(event1.end.substring(3,5)).intValue();
		int nextEndHour = Integer.valueOf(event2.end.substring(0,2)).intValue();		
		int nextEndMinute = Integer.valueOf(event2.end.substring(3,5)).intValue();
		
		emptyEvent = new CalendarEvent();

		// both events within the same hour
		if (startHour == endHour && startHour == nextEndHour) {			
			
			// Back-to-back events, one ending where the next starts, give the first row and no empty
			// row; the next one gets its row on the following pairing.
			if (endMinute == nextStartMinute) {
				event1.emptyRow = false;
				eventsHour.addElement(event1); 
				return eventsHour;				
			}

			if (endMinute + 1 <= nextEndMinute) {
				event1.emptyRow = false;
				eventsHour.addElement(event1); 	
				if (endMinute + 1 <= nextStartMinute) {
					emptyEvent.start = event1.end;
					eventsHour.addElement(emptyEvent);
				}
				return eventsHour;
			}
			
			event1.emptyRow = false;
			eventsHour.addElement(event1);

			// Marks the start hour as occupied so collectRows adds no free slot for it.
			occupiedHours[startHour] = 1;
			return eventsHour;
		}
		
		// Hours from event1's start up to event2's end are marked occupied; e.g. start 9 and next
		// end 11 marks 9 and 10.
		int hours = nextEndHour - startHour;
			
		// mark the spanned hours as occupied
		for (int i = 0; i < hours; i++) {
			occupiedHours[startHour + i] = 1;
		}

		if (endMinute == nextStartMinute) {
			event1.emptyRow = false;
			eventsHour.addElement(event1);
			return eventsHour;	
		}

		if (endMinute + 1 < nextEndMinute) {
			event1.emptyRow = false;
			eventsHour.addElement(event1); 
			if (endHour <= nextStartHour) {
				emptyEvent.start = event1.end;
				eventsHour.addElement(emptyEvent);
			}
			return eventsHour;
		}
			
		event1.emptyRow = false;
		eventsHour.addElement(event1);
		return eventsHour;
	}
	
	/**
	 * Builds the rows for the last event of an hour
	 * @param event the event
	 * @return the event, followed by an empty row at its end time when free
	 */
	private Vector singleEventRow(CalendarEvent event) {
		Vector eventsHour = new Vector();
		CalendarEvent e = null;
		CalendarEvent emptyEvent = null;
		int startHour = 0;
		int endHour = 0;
		int endMinute = 0;
		boolean adding = true;
		
		event.emptyRow = false;
		eventsHour.addElement(event);
		startHour = Integer.valueOf(event.start.substring(0,2)).intValue();
		endHour = Integer.valueOf(event.end.substring(0,2)).intValue();
		endMinute   = Integer.valueOf(event.end.substring(3,5)).intValue();
		emptyEvent  = new CalendarEvent();
		// An event ending on the hour gets no trailing empty row.
		if (endMinute != 0) {
			if (startHour != endHour) {				
				Vector nextOccurance = eventsForHour(endHour);
				if (nextOccurance.size() != 0) {
					for (int i = 0; i < nextOccurance.size(); i++) {					
						e = (CalendarEvent) nextOccurance.elementAt(i);
						int nextStartMinute = Integer.valueOf(e.start.substring(3,5)).intValue();
						// No empty row is added if an event in the end hour starts before this one
						// ends.
						if (nextStartMinute < endMinute) {
							adding = false;
							break;
						}					
					}					
				}	
			}
			if (adding) {
				emptyEvent.start = event.end;
				emptyEvent.emptyRow = true;
				eventsHour.addElement(emptyEvent);
				// The end hour is marked so collectRows adds no separate free slot for it.
				occupiedHours[endHour] = 1;
			}			
		}		
		// block the hours in between
		int hours = endHour- startHour;
		for (int i = 0; i < hours; i++) {
			occupiedHours[startHour + i] = 1;
		}		
		
		return eventsHour;	
	}
	
	/**
	 * Creates an empty row at the start of the given hour
	 * @param hourOfDay hour of the day
	 * @return the empty row
	 */
	private static CalendarEvent emptySlot(int hourOfDay) {
		CalendarEvent event = new CalendarEvent();
		// Pads the hour to two digits; e.g. 7 gives "07:00".
		String hour = Integer.toString(hourOfDay);
		
		if (hour.length() == 1) {
			hour = new StringBuffer("0").append(hour).toString();
		}
		event.start = new StringBuffer(hour).append(":00").toString();
		return event;
	}
	
	/**
	 * Builds the rows of the whole day
	 * @return list of events
	 */
	private Vector collectRows() {
		Vector overlapEvents = null;
		Vector temp = new Vector();		
	
		Vector occuranceRows = new Vector();
		for (int i = 0; i < 24 /* hours a day: fixed */; i++) { 
			
			temp = new Vector();				
			overlapEvents = this.eventsForHour(i);
			// Hours before 6 get no empty rows
			if (i < 6) {
				if (overlapEvents.size() != 0) {
					temp  = mergeEvents(overlapEvents); 
					for (int j = 0; j < temp.size(); j++) {
						occuranceRows.addElement(temp.elementAt(j)); 
					}
				}
			} else {
				if (overlapEvents.size() != 0) {
					temp = mergeEvents(overlapEvents);
					for (int j = 0; j < temp.size(); j++) {
						occuranceRows.addElement(temp.elementAt(j)); 
					}
					// Skips the free slot check for hours that have their own events.
					continue;
				}	
				if (occupiedHours[i] == 0) {
					/* Mark the hour as free */
					occuranceRows.addElement(emptySlot(i));
				}				
			}			
		}
		return occuranceRows;
	}
	
	/**
	 * Load CSS location at runtime
	 * @return paper specific CSS parameters 
	 */
	private String cssForPaperSize() {
		StringBuffer buffer = new StringBuffer();
		String cssPath = null;
		switch (layout) {
			case 1:
				cssPath = "/templates/shared/ltr-common-graphic.css";
				break;
			case 2:	
				cssPath = "/templates/shared/A4-common-graphic.css";
				break;
			case 3:	
				cssPath = "/templates/shared/A6-common-graphic.css";				
				break;
			case 4:	
				cssPath = "/templates/shared/4x6-common-graphic.css";								
				break;				
			default:
				cssPath = "/templates/shared/ltr-common-graphic.css";
		}
		try	{
			buffer = readResource(cssPath, null);		
			replaceText(buffer, "<<LabelPageCount>>", new StringBuffer(String.valueOf(PrintUtils.getString(LayoutConstants.pageHeaderKey))).append(" ").toString());
		} catch (Exception e) {			
		}
		return buffer.toString();				
	}
	
	/**
	 * Load header and footer CSS at runtime
	 * @return paper specific CSS parameters
	 */
	private String headFootCss() {
		StringBuffer buffer = new StringBuffer();
		String cssPath = null;
		switch (layout) {
			case 1:
				cssPath = "/templates/shared/largepage-common-head-foot.css";				
				break;
			case 2:	
				cssPath = "/templates/shared/largepage-common-head-foot.css";
				break;
			case 3:	
				cssPath = "/templates/shared/smallpage-common-head-foot.css";
				break;
			case 4:	
				cssPath = "/templates/shared/smallpage-common-head-foot.css";
				break;				
			default:
				cssPath = "/templates/shared/largepage-common-head-foot.css";
		}

		try	{
			buffer = readResource(cssPath, null);		
		} catch (Exception e) {	
		}
		return buffer.toString();
	}

	/**
	 * Load CSS location at runtime
	 * @return paper specific CSS parameters
	 */
	private String calendarCss() {
		StringBuffer buffer = new StringBuffer();
		String cssPath = null;
		switch (layout) {
			case 1:
				cssPath = "/templates/shared/calendar/ltr-calendar.css";				
				break;
			case 2:	
				cssPath = "/templates/shared/calendar/ltr-calendar.css";
				break;
			case 3:	
				cssPath = "/templates/shared/calendar/4x6-calendar.css";							
				break;	
			case 4:	
				cssPath = "/templates/shared/calendar/4x6-calendar.css";							
				break;						
			default:
				cssPath = "/templates/shared/calendar/ltr-calendar.css";
		}
		try	{
			buffer = readResource(cssPath, null);		
		} catch (Exception e) {	
		}
		return buffer.toString();		
	}
	
	/**
	 * Main template for the paper size
	 * @return resource path of the template
	 */
	private String templatePath() {
		switch (layout) {
			case 1:
				return "/templates/calendar/ltr-calendar.xhtml";
			case 2:	
				return "/templates/calendar/A4-calendar.xhtml";
			case 3:	
				return "/templates/calendar/A6-calendar.xhtml";	
			case 4:	
				return "/templates/calendar/4x6-calendar.xhtml";
			default:
				// Layouts outside 1-4 use the 5x7 template while the CSS methods fall back to
				// letter.
				return "/templates/calendar/5x7-calendar.xhtml";	
		}				
	}
}
