package unnamed;

import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;
import javax.microedition.pim.Contact;
import javax.microedition.pim.ContactList;
import javax.microedition.pim.Event;
import javax.microedition.pim.EventList;
import javax.microedition.pim.PIM;

/**
 * Loads contacts, calendar events and photos from the device and forms the
 * result data model from the current selection.
 *
 */
public final class PhotoContactBrowser {

    /**
     * Contacts selected for printing, by id.
     *
     */
    private Vector selectedContacts = new Vector();

    /**
     * Selected photos
     */
    private Vector selectedPhotos = new Vector();

    /**
     * Calendar selected date
     */
    private Date date = new Date();

    /**
     * Events loaded for the selected date.
     */
    private Vector events = new Vector();

    /**
     * Current mode indicator (1 photos, 2 contacts, 3 calendar). Used for
     * selecting the results in {@link #createResult()}.
     *
     */
    private int mode;

    /**
     * Stores the latest string searched from the list of contacts. It is used
     * to narrow the previous results when the query is extended.
     *
     */
    private static String lastQuery = null;

    /**
     * Loads contacts from the PIM contact list and keeps those whose name
     * starts with the given query.
     *
     * @param uiQuery
     *                The given search criteria, or <code>null</code> for all
     *                contacts.
     * @return <code>Vector</code> object, containing matching entries.
     *
     */
    public final Vector searchContacts(String uiQuery) {
        // Any call switches createResult() to contact mode, even one that returns no matches.
        mode = 2;

        if (uiQuery == null) {
            // A null query returns every contact, sorted by name, without filtering.
            return loadContacts();
        } else {
            return matchEntries(loadContacts(), uiQuery);
        }
    }

    /**
     * Filters the contacts, read from address database, for matching the query
     * properly.
     *
     * @param uiQuery
     *                The user given search criteria.
     * @param entries
     *                The <code>Vector</code> object, containing entries of
     *                earlier search with possibly valid matches.
     * @return The <code>Vector</code> object, containing matching contacts
     *         as <code>ContactEntry</code> objects.
     *
     */
    public final Vector filterContacts(String uiQuery, Vector entries) {
        // Sets contact mode before the query is looked at, so createResult() builds contact
        // details even when nothing matches.
        mode = 2;
        Vector result = null;

        // A null query reloads everything. lastQuery is still set to null below, so the next call
        // cannot narrow and always reloads.
        if (uiQuery == null) {
            /*
             * If the query was null, load the whole list of contacts.
             */
            result = loadContacts();
        } else {
            /*
             * If the new query starts with the previous one and earlier results
             * are available, those results are narrowed further. Otherwise
             * all contacts are searched again.
             */
            if (lastQuery != null && !lastQuery.equals("") &&
                    !uiQuery.equals("") &&
                    uiQuery.indexOf(lastQuery) == 0 &&
                    entries != null &&
                    entries.size() > 0) {
                // Narrowing is possible because matching keeps only names that start with the
                // query. For example, after "AN", a new query "ANN" can only match names already
                // kept for "AN". An empty previous or new query forces a full reload instead.
                result = matchEntries(entries, uiQuery);
            } else {
                result = matchEntries(loadContacts(), uiQuery);
            }
        }
        // lastQuery is static, so every instance shares the last query. It is updated on every
        // call, including null and empty queries.
        lastQuery = uiQuery;
        return result;
    }

    /**
     * Scans the given set of entries for matching the criteria.
     *
     * @param entries
     *                The given set of entries which was extracted from
     *                database earlier.
     * @param uiQuery
     *                The User Interface criteria.
     * @return The matching entries from the given set.
     */
    private Vector matchEntries(Vector entries, String uiQuery) {

        // Builds new ContactEntry objects rather than returning the input ones, so the selected
        // flag reflects the current selection each time.
        Vector result = new Vector();
        String contactName = null;
        String idString = null;
        for (int i = 0; i < entries.size(); i++) {
            contactName = ((ContactEntry) entries.elementAt(i)).name;
            idString = ((ContactEntry) entries.elementAt(i)).id;

            // Matching is a case-insensitive prefix test: "an" matches "Anna" but not "Joanna". An
            // empty query matches every entry.
            if (uiQuery.equals("") || contactName.toUpperCase().indexOf(uiQuery.toUpperCase()) == 0) {
                ContactEntry ce = new ContactEntry();
                ce.name = contactName;
                ce.id = idString;
                // The selected flag is set when the selectedContacts vector contains this entry's id
                // string, as addSelectedContact() is given it.
                if (selectedContacts.contains(idString)) {
                    ce.selected = true;
                }
                result.addElement(ce);
            }
        }
        return result;
    }

    /**
     * Loads the contacts from Address Book and returns them as a collection for
     * further processing.
     *
     *
     * @return <code>Vector</code> instance containing all items found from
     *         the actual Address Book, sorted by name.
     *
     */
    private Vector loadContacts() {
        ContactList contactList = null;
        Vector result = new Vector();

        try {
            // If opening the list or enumerating it fails, the outer catch returns whatever has
            // been collected so far, possibly an empty vector.
            contactList = (ContactList)PIM.getInstance().openPIMList(PIM.CONTACT_LIST, PIM.READ_ONLY);
            Enumeration items = contactList.items();
            // Ids are assigned in enumeration order, before sorting. loadContactDetails() finds a
            // contact again by counting items in that same order.
            int index = 0;

            while (items.hasMoreElements()) {
                Contact c = (Contact)items.nextElement();

                ContactEntry ce = new ContactEntry();

                String contactName = "";

                try {
                    /*
                     * Check if field FORMATTED_NAME is supported.
                     */
                    if (contactList.isSupportedField(Contact.FORMATTED_NAME)) {
                        // FORMATTED_NAME wins when supported. The structured NAME field is only
                        // used when FORMATTED_NAME is not supported.
                        contactName = getContactString(c, Contact.FORMATTED_NAME, 0);
                    } /*
                       * Check if field NAME is supported.
                       */
                    else if (contactList.isSupportedField(Contact.NAME)) {
                        String[] sa = getContactStringArray(c, Contact.NAME);
                        /*
                         * Check if field NAME's element GIVEN is supported.
                         */
                        if (contactList.isSupportedArrayElement(Contact.NAME,
                                Contact.NAME_GIVEN)) {
                            String name = safeArrayElement(sa, Contact.NAME_GIVEN);
                            // safeArrayElement() may return null for an absent element.
                            // String.valueOf turns that into "null", which is skipped here. A
                            // literal name "null" is skipped too.
                            if (!String.valueOf(name).equals("null")) {
                                contactName = name;
                            }
                        }
                        /*
                         * Check if field NAME's element FAMILY is supported.
                         */
                        if (contactList.isSupportedArrayElement(Contact.NAME,
                                Contact.NAME_FAMILY)) {
                            String name = safeArrayElement(sa, Contact.NAME_FAMILY);
                            if (!String.valueOf(name).equals("null")) {
                                // Given and family names are joined with one space. For example,
                                // "Anna" and "Smith" become "Anna Smith". When only a family name
                                // exists, it is used alone.
                                if (contactName.length() > 0) {
                                    contactName = contactName + " " + name;
                                } else {
                                    contactName = name;
                                }
                            }
                        }
                    }
                    ce.name = contactName;
                    // The index only advances when this point is reached, so a contact whose name
                    // read throws gets no id, and later contacts take the next free number.
                    ce.id = (new Integer(index++)).toString();
                } catch (Exception ex) {
                }

                // The entry is added even when reading its name threw.
                result.addElement(ce);
            }
            if (!result.isEmpty()) {
                // Sorting needs at least one element, because the range passed is 0 to size-1.
                sortByName(result, 0, result.size() - 1);
            }
            return result;
        } catch (Exception ex) {
            return result;
        } finally {
            // The entries hold copies of the names, so the list is not needed after this.
            try {
                if (contactList != null) {
                    contactList.close();
                }
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Extracts the given <code>String</code> value from the given
     * <code>PIM</code> field.
     *
     *
     * @param contact
     *                The given <code>Contact</code> instance.
     * @param field
     *                The required field.
     * @param index
     *                The index of the value to be extracted.
     * @return the requested <code>String</code> value, or an empty string if
     *         it could not be read.
     *
     */
    private static String getContactString(Contact contact, int field, int index) {
        try {
            // Any failure, such as an absent value at this index, yields "" instead of an
            // exception.
            return contact.getString(field, index);
        } catch (Exception ex) {
            return "";
        }
    }

    /**
     * Extracts the requested array of <code>String</code> values from the
     * given <code>Contact</code> instance.
     *
     *
     * @param contact
     *                The given <code>Contact</code> instance.
     * @param field
     *                The interested field.
     * @return <code>String</code> array of contact items, referred by field,
     *         or <code>null</code> if it could not be read.
     *
     */
    private static String[] getContactStringArray(Contact contact, int field) {
        try {
            // Reads only the first value (index 0) of the array field. Failure yields null, which
            // safeArrayElement() tolerates.
            return contact.getStringArray(field, 0);
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * Extracts the details of the first selected contact, whose id is its
     * position in the contact list.
     *
     *
     * @return <code>Vector</code> instance containing the details of the
     *         contact, or an empty one if it was not found.
     *
     */
    private Vector loadContactDetails() {
        ContactList contactList = null;
        Vector result = new Vector();

        try {
            contactList = (ContactList)PIM.getInstance().openPIMList(PIM.CONTACT_LIST, PIM.READ_ONLY);
            Enumeration items = contactList.items();
            int index = 0;
            Contact c = null;

            String idString = null;

            // firstElement() throws when no contact is selected. The outer catch then returns an
            // empty vector. The selected id must parse as an integer id from loadContacts().
            idString = (String) selectedContacts.firstElement();
            int matchIndex = Integer.parseInt(idString);

            // Walks the enumeration up to the position equal to the id. If the id is past the end,
            // c stays null and the result is empty.
            while (items.hasMoreElements()) {
                if (index == matchIndex) {
                    c = (Contact) items.nextElement();
                    break;
                }
                items.nextElement();
                index++;
            }

            String contactName = null;

            try {

                if (c != null) {
                    contactName = "";
                    ContactEntry ce = new ContactEntry();
                    /*
                     * Check if field FORMATTED_NAME is supported.
                     */
                    if (contactList.isSupportedField(Contact.FORMATTED_NAME)) {
                        contactName = getContactString(c, Contact.FORMATTED_NAME, 0);
                    } /*
                       * Check if field NAME is supported.
                       */
                    else if (contactList.isSupportedField(Contact.NAME)) {
                        String[] sa = getContactStringArray(c, Contact.NAME);
                        /*
                         * Check if field NAME's element GIVEN is supported.
                         */
                        if (contactList.isSupportedArrayElement(Contact.NAME,
                                Contact.NAME_GIVEN)) {
                            String name = safeArrayElement(sa, Contact.NAME_GIVEN);
                            if (!String.valueOf(name).equals("null")) {
                                contactName = name;
                            }
                        }
                        /*
                         * Check if field NAME's element FAMILY is supported.
                         */
                        if (contactList.isSupportedArrayElement(Contact.NAME,
                                Contact.NAME_FAMILY)) {
                            String name = safeArrayElement(sa, Contact.NAME_FAMILY);
                            if (!String.valueOf(name).equals("null")) {
                                if (contactName.length() > 0) {
                                    contactName = contactName + " " + name;
                                } else {
                                    contactName = name;
                                }
                            }
                        }
                    }
                    ce.name = contactName;
                    // countValues is checked first so that absent fields leave the entry's fields
                    // untouched.
                    if (c.countValues(Contact.TITLE) != 0) {
                        ce.position = getContactString(c, Contact.TITLE, 0);
                    }
                    if (c.countValues(Contact.ORG) != 0) {
                        ce.company = getContactString(c, Contact.ORG, 0);
                    }
                    if (c.countValues(Contact.TEL) != 0) {
                        ce.mobile = getContactString(c, Contact.TEL, 0);
                        // Indexes 1 to 4 may not exist. getContactString() then returns "" for
                        // each missing value.
                        ce.homePhone = getContactString(c, Contact.TEL, 1);
                        ce.workPhone = getContactString(c, Contact.TEL, 2);
                        ce.fax = getContactString(c, Contact.TEL, 3);
                        ce.otherPhone = getContactString(c, Contact.TEL, 4);
                    }
                    if (c.countValues(Contact.ADDR) != 0) {
                        String[] stringValuesNA = getContactStringArray(c, Contact.ADDR);
                        // Elements 2 to 6 of the address array are copied into details[0..4].
                        // Missing elements become " " through safeArrayElement().
                        String na0 = safeArrayElement(stringValuesNA, 2);
                        String na1 = safeArrayElement(stringValuesNA, 3);
                        String na2 = safeArrayElement(stringValuesNA, 4);
                        String na3 = safeArrayElement(stringValuesNA, 5);
                        String na4 = safeArrayElement(stringValuesNA, 6);
                        ce.address = new String[5];
                        ce.address[0] = na0;
                        ce.address[1] = na1;
                        ce.address[2] = na2;
                        ce.address[3] = na3;
                        ce.address[4] = na4;
                    }
                    if (c.countValues(Contact.EMAIL) != 0) {
                        ce.email = getContactString(c, Contact.EMAIL, 0);
                    }
                    if (c.countValues(Contact.URL) != 0) {
                        ce.url = getContactString(c, Contact.URL, 0);
                    }
                    if (c.countValues(Contact.NOTE) != 0) {
                        ce.notes = getContactString(c, Contact.NOTE, 0);
                    }
                    // Each optional field has its own try block, so an unsupported field skips
                    // only that value and does not drop the whole entry.
                    try {
                        if (c.countValues(Contact.PHOTO_URL) != 0) {
                            ce.photoPath = c.getString(Contact.PHOTO_URL, 0);
                        }
                    } catch (Exception ex) {
                    }
                    try {
                        if (c.countValues(Contact.BIRTHDAY) != 0) {
                            // The PIM date is a millisecond value and is wrapped in a Date before
                            // formatting.
                            ce.birthday = PrintUtils.formatDate(new Date(c.getDate(Contact.BIRTHDAY, 0)));
                        }
                    } catch (Exception ex) {

                    }
                    result.addElement(ce);
                }
                return result;
            } catch (Exception ex) {
                return result;
            }
        } catch (Exception ex) {
            return result;
        } finally {
            try {
                if (contactList != null) {
                    contactList.close();
                }
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Scans the PIM Event list and extracts the events starting on the given
     * date and ending on the same or the next day.
     *
     * @param date
     *                selected date for which the Event items will be searched.
     * @return the matching events.
     */
    public final Vector loadEvents(Date date) {
        this.date = date;
        mode = 3;

        EventList eventList = null;
        Vector result = new Vector();
        Enumeration items;
        try {
            eventList = (EventList)PIM.getInstance().openPIMList(PIM.EVENT_LIST, PIM.READ_ONLY);
            items = eventList.items();
            while (items.hasMoreElements()) {
                Event evt = (Event)items.nextElement();
                Date startDate = new Date(evt.getDate(Event.START, 0));
                // An event without an end value ends at its start, so reading it does not stop the
                // scan of the remaining events.
                Date endDate = evt.countValues(Event.END) != 0 ? new Date(evt.getDate(Event.END, 0)) : startDate;
                // The calendars use the default time zone, so day boundaries follow the device's
                // local time.
                Calendar startCal = Calendar.getInstance();
                startCal.setTime(startDate);
                Calendar endCal = Calendar.getInstance();
                endCal.setTime(endDate);
                Calendar selectedCal = Calendar.getInstance();
                selectedCal.setTime(date);

                // Calendar months are zero-based, hence the +1. The comparison is consistent as
                // long as both sides use it.
                int startOrder = compareDates(
                        selectedCal.get(Calendar.DAY_OF_MONTH),
                        selectedCal.get(Calendar.MONTH) + 1,
                        selectedCal.get(Calendar.YEAR),
                        startCal.get(Calendar.DAY_OF_MONTH),
                        startCal.get(Calendar.MONTH) + 1,
                        startCal.get(Calendar.YEAR));

                int endOrder = compareDates(
                        selectedCal.get(Calendar.DAY_OF_MONTH),
                        selectedCal.get(Calendar.MONTH) + 1,
                        selectedCal.get(Calendar.YEAR),
                        endCal.get(Calendar.DAY_OF_MONTH),
                        endCal.get(Calendar.MONTH) + 1,
                        endCal.get(Calendar.YEAR));

                // Compares the day after the selected date with the end date. The next day is
                // taken 24 hours after noon of the selected day, so it rolls over into the next
                // month or year and stays clear of daylight saving changes.
                selectedCal.set(Calendar.HOUR_OF_DAY, 12);
                Calendar nextCal = Calendar.getInstance();
                nextCal.setTime(new Date(selectedCal.getTime().getTime() + 86400000L));
                int nextDayEndOrder = compareDates(
                        nextCal.get(Calendar.DAY_OF_MONTH),
                        nextCal.get(Calendar.MONTH) + 1,
                        nextCal.get(Calendar.YEAR),
                        endCal.get(Calendar.DAY_OF_MONTH),
                        endCal.get(Calendar.MONTH) + 1,
                        endCal.get(Calendar.YEAR));

                // An event is kept when it starts on the selected day and ends on that day or on
                // the following day.
                if ((startOrder == 0 && endOrder == 0) ||
                        (startOrder == 0 && nextDayEndOrder == 0)) {
                    CalendarEvent ce = new CalendarEvent();

                    // Date.toString() has the form "EEE MMM dd HH:mm:ss zzz yyyy", so characters
                    // 11 to 16 are "HH:mm". For example, "Mon Jan 05 09:30:00 GMT 2009" gives
                    // "09:30".
                    String startTime = startDate.toString().substring(11, 16);
                    String endTime = endDate.toString().substring(11, 16);

                    ce.timeRange = startTime + " - " + endTime;
                    ce.start = startTime;
                    ce.end = endTime;
                    ce.startDate = startDate;
                    ce.endDate = endDate;

                    // Summary and location are optional. A failure to read either leaves that
                    // field unset but keeps the event.
                    try {
                        ce.summary = evt.getString(Event.SUMMARY, 0);
                    } catch (Exception exsa) {
                    }
                    try {
                        ce.location = evt.getString(Event.LOCATION, 0);
                    } catch (Exception exe) {
                    }
                    result.addElement(ce);
                }
            }
        } catch (Exception ex) {
        } finally {
            try {
                if (eventList != null) {
                    eventList.close();
                }
            } catch (Exception ex) {
            }
        }

        // Both the returned value and the stored events are whatever sortUnique returns. If the
        // list cannot be opened, this is applied to an empty vector.
        result = PrintUtils.sortUnique(result);
        events = result;
        return result;
    }

    /**
     * Compares two dates given as day, month and year. Returns 0 when they are
     * equal, -1 when the first one is earlier and 1 otherwise.
     */
    private static int compareDates(int d1, int m1, int y1, int d2, int m2, int y2) {
        // Comparison order is year, then month, then day. For example, (31,12,2008) against
        // (1,1,2009) gives -1 because the years differ.
        if (d1 == d2 && m1 == m2 && y1 == y2) {
            return 0;
        } else {
            if (y1 < y2) {
                return -1;
            } else if (y1 > y2) {
                return 1;
            } else {
                if (m1 < m2) {
                    return -1;
                } else if (m1 > m2) {
                    return 1;
                } else {
                    if (d1 < d2) {
                        return -1;
                    } else {
                        return 1;
                    }
                }
            }
        }
    }

    public final void addSelectedPhoto(ImageEntry ie) {
        // Removing before adding moves an already selected photo to the end, so it appears only
        // once.
        if (selectedPhotos.contains(ie)) {
            selectedPhotos.removeElement(ie);
        }
        selectedPhotos.addElement(ie);
    }

    public final void removeSelectedPhoto(ImageEntry ie) {
        if (selectedPhotos.contains(ie)) {
            selectedPhotos.removeElement(ie);
        }
    }

    public final void addSelectedContact(String id) {
        if (!selectedContacts.contains(id)) {
            selectedContacts.addElement(id);
        }
        // Selecting a contact switches to contact mode. Removing one leaves the mode unchanged.
        mode = 2;
    }

    public final void removeSelectedContact(String id) {
        selectedContacts.removeElement(id);
    }

    public final void setDate(Date date) {
        this.date = date;
        mode = 3;
    }

    /**
     * Loads a <code>Vector</code> of photo entries from given location.
     *
     * @param photoLocation
     *                The photo location: 1 scans c:/ only, 2 scans e:/ only,
     *                any other value scans both.
     * @return Loaded photos.
     */
    public final Vector loadPhotos(int photoLocation) {
        // Photo mode is set before scanning, even if no photos are found.
        this.mode = 1;
        String fileConn = "fileconn.dir.photos";
        String lo = "file:///";
        Vector result = new Vector();

        try {
            String photos = System.getProperty(fileConn);
            String gallery = photos.substring(lo.length(),
                    photos.indexOf("/", lo.length()) + 1);

            String dirName = photos.substring(photos.indexOf("/", lo.length()) + 1);

            if (dirName != null) {
                LayoutConstants.photoDirectory = dirName;
            }

        } catch (Exception ex) {
        }

        switch (photoLocation) {
            case 1:
                scanPhotoDirectory("c:/", LayoutConstants.photoDirectory, result);
                break;
            case 2:
                // On the e:/ root, both folders are scanned into the same result vector.
                scanPhotoDirectory("e:/", "DCIM/", result);
                scanPhotoDirectory("e:/", "MSSEMC/", result);
                break;
            default:
                scanPhotoDirectory("c:/", LayoutConstants.photoDirectory, result);
                scanPhotoDirectory("e:/", "DCIM/", result);
                scanPhotoDirectory("e:/", "MSSEMC/", result);
                break;
        }
        return result;
    }

    /**
     * Scans the given directory and its subdirectories for JPEG photos.
     *
     * @param rootToSearch
     *                File system root to scan.
     * @param photoFolder
     *                Folder under the root.
     * @param photos
     *                Photo <code>Vector</code> to which the found photos are
     *                added.
     */
    private void scanPhotoDirectory(String rootToSearch, String photoFolder, Vector photos) {
        FileConnection entryConn;
        FileConnection directory = null;
        try {
            Enumeration roots = FileSystemRegistry.listRoots();
            while (roots.hasMoreElements()) {
                String root = (String) roots.nextElement();
                // Only a root whose name equals rootToSearch exactly, such as "c:/", is opened.
                if (root.equals(rootToSearch)) {
                    directory = (FileConnection) Connector.open("file:///" + root + photoFolder,
                            Connector.READ_WRITE);

                    Enumeration en = directory.list();
                    // directory.list() returns directory names with a trailing "/", so appending
                    // the name keeps the recursive path well formed.
                    directory.directorySize(false);
                    while (en.hasMoreElements()) {
                        String file = (String) en.nextElement();
                        entryConn = (FileConnection) Connector.open("file:///" + root + photoFolder + file,
                                Connector.READ_WRITE);
                        // Subdirectories are scanned recursively with the extended folder path, so
                        // photos at any depth are added to the same vector.
                        if (entryConn.isDirectory()) {
                            if (entryConn != null) {
                                entryConn.close();
                            }
                            scanPhotoDirectory(root, photoFolder + file, photos);
                        } else {
                            // The extension check is case-insensitive and accepts .jpeg, .jpg and
                            // .jpe.
                            if (file.toUpperCase().endsWith(".JPEG") ||
                                    file.toUpperCase().endsWith(".JPG") ||
                                    file.toUpperCase().endsWith(".JPE")) {
                                ImageEntry ie = new ImageEntry();
                                // The size is read before the connection is closed, because it
                                // cannot be read from a closed connection.
                                ie.size = entryConn.fileSize();

                                if (entryConn != null) {
                                    entryConn.close();
                                }
                                ie.path = root + photoFolder + file;

                                // A freshly scanned entry is a new object, so earlier selection is
                                // recognised by path rather than by identity.
                                if (isSelectedPhoto(root + photoFolder + file)) {
                                    ie.selected = true;
                                }

                                photos.addElement(ie);
                            } else {
                                entryConn.close();
                            }
                        }
                    }
                }
            }
            // Any exception ends the scan of this directory silently, but photos already added
            // stay in the vector.
            if (directory != null) {
                directory.close();
            }
        } catch (Exception ex) {
        }
    }

    private boolean isSelectedPhoto(String path) {
        for (int i = 0; i < selectedPhotos.size(); i++) {
            // Matches by full path, in the form root + folder + file name.
            if (path.equals(((ImageEntry) selectedPhotos.elementAt(i)).path)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Creates a result data model and returns it as an instance of
     * <code>PhotoPager</code> class.
     *
     * @return <code>PhotoPager</code> object in its current stage.
     *
     */
    public final PhotoPager createResult() {
        PhotoPager result = new PhotoPager();
        // Before any loading call the mode is 0, which falls into the default branch and yields
        // calendar results.
        result.mode = mode;
        switch (mode) {
            case 1:
                // The pager shares the selected photos vector itself, so later selection changes
                // are visible through it.
                result.photos = selectedPhotos;
                result.mode = 1;
                break;
            case 2:
                // Contact details are reloaded at this point, using only the first selected contact.
                result.contacts = loadContactDetails();
                result.mode = 2;
                break;
            default:
                result.events = events;
                result.date = this.date;
                result.mode = 3;
                break;
        }
        return result;
    }

    /**
     * Returns count of contacts selected.
     *
     * @return an integer value, always equal or greater than zero.
     *
     */
    public final int getSelectedContactCount() {
        return selectedContacts.size();
    }

    public final int getSelectedCount() {
        return selectedPhotos.size();
    }

    /**
     * Gets the element of the given array as string. This method takes care not
     * to throw <code>Exception</code> if array is <code>null</code> or the
     * index is outside range.
     *
     *
     * @return given element of the array as <code>String</code>. In case if
     *         array is <code>null</code> (or index is invalid), space
     *         character will be returned.
     *
     */
    private static String safeArrayElement(String[] array, int index) {
        // An element that exists but is null is returned as null. Only a null array or a bad index
        // gives " ".
        String s = "";
        try {
            s = array[index];
        } catch (Exception ex) {
            s = " ";
        }
        return s;
    }

    /**
     * Sorts the given range of contact entries by name, ignoring case.
     */
    private void sortByName(Vector names, int low, int high) {
        // Sorts the inclusive range low..high in place by partitioning around the middle element,
        // then recurses on each side. Callers must pass a non-empty range.
        int left = low;
        int right = high;
        int mid = (left + right) / 2;
        int upper = high + 1;
        int lower = low - 1;
        ContactEntry pivot = (ContactEntry) names.elementAt(mid);

        outer:
        while (true) {
            if (lower + 1 >= upper) {
                /*
                 * Recursively sort the subarrays
                 */
                if (low < lower) {
                    sortByName(names, low, lower);
                }
                if (upper < high) {
                    sortByName(names, upper, high);
                }
                return;
            }
            while (true) {
                /*
                 * Search for a name not smaller than the pivot
                 */
                ContactEntry leftEntry = (ContactEntry) names.elementAt(left);
                // Names are compared in upper case, so "anna" and "Anna" count as equal.
                if ((left < upper) & (leftEntry.name.toUpperCase().compareTo(pivot.name.toUpperCase()) < 0)) {
                    lower = left;
                    left++;
                    continue;
                }
                while (true) {
                    /*
                     * Search for a name not bigger than the pivot
                     */
                    ContactEntry rightEntry = (ContactEntry) names.elementAt(right);
                    if ((lower <= right) & (rightEntry.name.toUpperCase().compareTo(pivot.name.toUpperCase()) > 0)) {
                        upper = right;
                        right--;
                        continue;
                    }
                    if (left == right) {
                        lower = left;
                        continue outer;
                    }
                    /*
                     * If the indexes have not crossed, swap
                     */
                    if (left < right
                            && leftEntry.name.toUpperCase().compareTo(rightEntry.name.toUpperCase()) >= 0) {
                        names.setElementAt(rightEntry, left);
                        names.setElementAt(leftEntry, right);
                        upper = right;
                        lower = left;
                        left++;
                        right--;
                    }
                    continue outer;
                }
            }
        }
    }
}
