package unnamed;

/**
 * Asked for the OBEX password when the printer requests authentication.
 */
public interface ErrorListener {

    /** The manager waits until setPassword is called on it. */
    void notifySession(BppPrintManager manager);
}
