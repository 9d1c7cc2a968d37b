package unnamed;

/**
 * One contact, as listed and as printed on a card.
 */
public final class ContactEntry {

    public String name = "", id;
    public boolean selected;
    public String company = "", position = "", photoPath = "", mobile = "", homePhone = "", workPhone = "",
            fax = "", otherPhone = "", email = "", url = "", notes = "", birthday = "";
    /** Street, locality, region, postal code, country; null when there is no address. */
    public String[] address;
    private boolean prepared;

    /** Makes the texts safe for the XHTML page, once; the photo path stays a file URL. */
    public void prepare() {
        // A second call returns here, so fields already escaped are not escaped again.
        if (prepared) {
            return;
        }
        prepared = true;
        name = PrintUtils.escapeHtml(name);
        company = PrintUtils.escapeHtml(company);
        position = PrintUtils.escapeHtml(position);
        mobile = PrintUtils.escapeHtml(mobile);
        homePhone = PrintUtils.escapeHtml(homePhone);
        workPhone = PrintUtils.escapeHtml(workPhone);
        fax = PrintUtils.escapeHtml(fax);
        otherPhone = PrintUtils.escapeHtml(otherPhone);
        email = PrintUtils.escapeHtml(email);
        url = PrintUtils.escapeHtml(url);
        notes = PrintUtils.escapeHtml(notes);
        birthday = PrintUtils.escapeHtml(birthday);
        // A null photo path becomes empty; the path is not escaped, because it stays a file URL.
        if (photoPath == null) {
            photoPath = "";
        }
        // The null check is in the loop condition, so a contact without an address skips the loop.
        for (int i = 0; address != null && i < address.length; i++) {
            address[i] = PrintUtils.escapeHtml(address[i]);
        }
    }
}
