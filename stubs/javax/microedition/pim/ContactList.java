// Stand-in for the phone's PIM (JSR-75) used for builds, tests and runs; not packed into the MIDlet.
package javax.microedition.pim;

public interface ContactList extends PIMList {
}
