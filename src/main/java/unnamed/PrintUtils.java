/*
 * Provides static helpers for a MIDlet that sends pictures to printers. Two shared tables are
 * filled from key=value text resources under /localization: strings, read through getString, and
 * languageNames, read through getLanguageName. Every labelled list built here (paper sizes,
 * layouts, language names) reads getString when it is built, so loadLocale must run before them.
 * detectPrinterType maps a model name to a numeric type by matching it against three built-in
 * model lists. The rest are independent helpers: FileConnection file and directory operations,
 * cutting one JPEG out of a file, ordering calendar events, formatting dates, escaping HTML and
 * keeping one string in a record store.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.io.Connection;
import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;

public final class PrintUtils {
    /**
     * Key-to-text table filled by loadLocale and topped up by loadLocaleDefaults; null before the
     * first load and after clearStrings, which makes getString use its built-in fallbacks.
     */
    private static Hashtable strings=null;
    /**
     * Table filled only by loadLanguages from languages.dat; while it is null, getLanguageName
     * returns "" for every key.
     */
    private static Hashtable languageNames=null;
    /**
     * File name passed to the last loadLocale call, kept so reloadLocale can read the same file
     * again.
     */
    private static String localeFile=null;

    /**
     * Entries are upper case and are searched for as substrings of the upper-cased model, so
     * matching ignores case in the model text.
     */
    private static Vector supportedPrinterModels=new Vector();
    /**
     * Checked only after supportedPrinterModels finds no match; a hit gives type 3.
     */
    private static Vector legacyPrinterModels=new Vector();
    /**
     * Checked last in detectPrinterType; a hit gives type 8.
     */
    private static Vector btPrinterModels=new Vector();

    static {
	supportedPrinterModels.addElement("PHOTOSMART 8100 SERIES");
	supportedPrinterModels.addElement("PHOTOSMART 8400 SERIES");
	supportedPrinterModels.addElement("OFFICEJET 7300 SERIES");
	supportedPrinterModels.addElement("OFFICEJET 7400 SERIES");
	supportedPrinterModels.addElement("PHOTOSMART 2600 SERIES");
	supportedPrinterModels.addElement("PHOTOSMART 2700 SERIES");

	// Entries ending in _BT match only model strings that contain that suffix, while an entry
	// without it also matches the same name with _BT appended.
	supportedPrinterModels.addElement("PHOTOSMART 7800 SERIES_BT");
	supportedPrinterModels.addElement("PHOTOSMART 8000 SERIES_BT");
	supportedPrinterModels.addElement("PHOTOSMART 3300 SERIES_BT");
	supportedPrinterModels.addElement("PHOTOSMART 2570 SERIES_BT");
	supportedPrinterModels.addElement("PHOTOSMART 8200 SERIES_BT");
	supportedPrinterModels.addElement("PHOTOSMART D5100 SERIES_BT");
	supportedPrinterModels.addElement("PHOTOSMART OJ6300 SERIES_BT");
	supportedPrinterModels.addElement("PHOTOSMART D7300 SERIES_BT");
	supportedPrinterModels.addElement("PHOTOSMART D6100 SERIES_BT");
	supportedPrinterModels.addElement("PHOTOSMART C7100 SERIES_BT");
	supportedPrinterModels.addElement("PHOTOSMART C6100 SERIES_BT");
	supportedPrinterModels.addElement("PHOTOSMART D7100 SERIES_BT");
	supportedPrinterModels.addElement("DESKJET 6980 SERIES_BT");

	supportedPrinterModels.addElement("DESKJET 460");

	supportedPrinterModels.addElement("PHOTOSMART 8700 SERIES");

	// A model that matches both lists counts as supported, because detectPrinterType tests
	// supportedPrinterModels first.
	legacyPrinterModels.addElement("PHOTOSMART 370 SERIES");
	legacyPrinterModels.addElement("PHOTOSMART 320 SERIES");

	legacyPrinterModels.addElement("PHOTOSMART 330 SERIES_BT");
	legacyPrinterModels.addElement("PHOTOSMART 380 SERIES_BT");
	legacyPrinterModels.addElement("PHOTOSMART 420 SERIES_BT");
	legacyPrinterModels.addElement("PHOTOSMART A430 SERIES_BT");
	legacyPrinterModels.addElement("PHOTOSMART A510 SERIES_BT");
	btPrinterModels.addElement("PHOTOSMART 470 SERIES_BT");
	btPrinterModels.addElement("PHOTOSMART A610 SERIES_BT");
	btPrinterModels.addElement("PHOTOSMART A710 SERIES_BT");

    }

    /**
     * Returns "" for an unknown key, because String.valueOf turns the null lookup into the text
     * "null"; a value stored as the literal text "null" also comes back as "".
     */
    final static public String getString(String stringToGet) {
	String returnString=null;
	if (strings!=null) {
	    returnString=String.valueOf(strings.get(stringToGet));
	    if (returnString.equals("null")) returnString="";
	} else {
	    returnString="";
	    // Before any table is loaded, only these two keys give text; every other key gives "".
	    if (stringToGet.equals("JAVA_APP_HPPC_QTN_OPTIONS")) {
		returnString="Options";
	    } else if (stringToGet.equals("JAVA_APP_HPPC_MAIN_VIEW_LENGUAGES")) {
		returnString="Languages";
	    }
	}
	return returnString;
    }

    /**
     * Same lookup rule as getString, but with no built-in fallbacks.
     */
    final static public String getLanguageName(String stringToGet) {
	String returnString=null;
	if (languageNames!=null) {
	    returnString=String.valueOf(languageNames.get(stringToGet));
	    if (returnString.equals("null")) returnString="";
	} else {
	    returnString="";
	}
	return returnString;
    }

    // Reload the last locale file
    final static public void reloadLocale() {
	loadLocale(localeFile);
    }

    /**
     * Throws NullPointerException from the clear call if no table is loaded, for example when it
     * is called twice in a row.
     */
    final static public void clearStrings() {
	strings.clear();
	strings=null;
	System.gc();
    }

    /**
     * A failed loadLocale still leaves an empty table, so this returns false even though every
     * lookup then gives "".
     */
    final static public boolean isStringsUnloaded() {
	if (strings==null) {
	    return true;
	}
	return false;
    }

    /**
     * Parses the resource as lines of key=value built from pairs of read values, storing each
     * finished line in a new strings table. A missing resource or a read error is printed and ends
     * the parse, keeping whatever lines were already stored.
     */
    final static public void loadLocale(String file) {
	localeFile=file;
	InputStream urlStream=null;
	InputStreamReader resourceReader=null;
	StringBuffer currentItem=null;
	StringBuffer currentItemString=null;
	StringBuffer currentLine=null;
	String name=null;
	String value=null;
	char currentChar;

	// The old table is dropped before the file is opened, so a missing file leaves an empty,
	// non-null table and getString no longer uses its fallbacks.
	strings=null;
	strings=new Hashtable();

	try {
	    // The resource is looked up by absolute path, so the file must sit in the localization
	    // folder at the root of the application jar.
	    Class myClass=(new Object().getClass());
	    urlStream=myClass.getResourceAsStream("/localization/"+file);

	    if (urlStream!=null) {
		resourceReader = new InputStreamReader(urlStream);
	    } else {
		throw new Exception("Resource File Does Not Exist");
	    }

	    currentLine=new StringBuffer();
	    int readState = 0; // 0=none, 1=reading up to equal sign, 2=reading value
	    currentItem=new StringBuffer();
	    currentItemString=new StringBuffer();

	    readState=1;

	    int byte1, byte2, charCode;
	    // The first two values read are skipped and never reach the parser.
	    resourceReader.read();
	    resourceReader.read();
	    // every character is built from two values read in a row, low part first
	    while((byte1=resourceReader.read())>-1 && (byte2=resourceReader.read())>-1) {

		// Example: values 0x3D then 0x00 give 61, the '=' sign; values 0x41 then 0x00 give 65,
		// 'A'.
		charCode=byte1+(byte2*256);
		currentChar = (char)charCode;
		// 61 is '=', which ends the key. Any later '=' on the same line is part of the value.
		if (charCode==61 && readState==1) {
		    readState=2;
		    name=currentItem.toString().trim();
		    currentItem=new StringBuffer();
		}
		else if (charCode==10 && readState==2) {
		    readState=1;
		    // trim also removes a carriage return left before the line feed, so lines ending in CR
		    // LF give the same value as lines ending in LF.
		    value=currentItemString.toString().trim();
		    currentItemString=new StringBuffer();
		    if (name.startsWith("//")) {
			name.startsWith("--");
		    }
		    // A key that appears twice keeps the value from its later line.
		    strings.put(name,value);
		}
		else if (charCode==10) {
		    // a line without '=' (blank or a comment) is dropped
		    currentItem=new StringBuffer();
		}
		else {
		    if (readState==1) {
			currentItem.append(currentChar);
		    }
		    else if (readState==2) {
			currentItemString.append(currentChar);
		    }
		}
	    }
	    // Text after the last line feed is never stored, so the file must end with a line feed for
	    // its final entry to load.
	    resourceReader.close();
	} catch (Exception e) {
	    e.printStackTrace();
	    // When the resource was missing, resourceReader is still null; the resulting
	    // NullPointerException is swallowed here.
	    try {resourceReader.close();} catch (Exception e2) {}
	}

	System.gc();
    }

    /**
     * Fills languageNames from the fixed file languages.dat with the same parsing rules as
     * loadLocale.
     */
    final static public void loadLanguages() {
	InputStream urlStream=null;
	InputStreamReader resourceReader=null;
	StringBuffer currentItem=null;
	StringBuffer currentItemString=null;
	StringBuffer currentLine=null;
	String name=null;
	String value=null;
	char currentChar;

	languageNames=null;
	languageNames=new Hashtable();

	try {
	    Class myClass=(new Object().getClass());
	    // The file name is fixed here and is not saved in localeFile, so reloadLocale does not
	    // reread it.
	    String file="languages.dat";
	    urlStream=myClass.getResourceAsStream("/localization/"+file);

	    if (urlStream!=null) {
		resourceReader = new InputStreamReader(urlStream);
	    } else {
		throw new Exception("Resource File Does Not Exist");
	    }

	    currentLine=new StringBuffer();
	    int readState = 0; // 0=none, 1=reading up to equal sign, 2=reading value
	    currentItem=new StringBuffer();
	    currentItemString=new StringBuffer();

	    readState=1;

	    int byte1, byte2, charCode;
	    resourceReader.read();
	    resourceReader.read();
	    // every character is built from two values read in a row, low part first
	    while((byte1=resourceReader.read())>-1 && (byte2=resourceReader.read())>-1) {

		charCode=byte1+(byte2*256);
		currentChar = (char)charCode;
		if (charCode==61 && readState==1) {
		    readState=2;
		    name=currentItem.toString().trim();
		    currentItem=new StringBuffer();
		}
		else if (charCode==10 && readState==2) {
		    readState=1;
		    value=currentItemString.toString().trim();
		    currentItemString=new StringBuffer();
		    if (name.startsWith("//")) {
			name.startsWith("--");
		    }
		    // A repeated key keeps its last value.
		    languageNames.put(name,value);
		}
		else if (charCode==10) {
		    // a line without '=' (blank or a comment) is dropped
		    currentItem=new StringBuffer();
		}
		else {
		    if (readState==1) {
			currentItem.append(currentChar);
		    }
		    else if (readState==2) {
			currentItemString.append(currentChar);
		    }
		}
	    }
	    resourceReader.close();
	} catch (Exception e) {
	    e.printStackTrace();
	    try {resourceReader.close();} catch (Exception e2) {}
	}

	System.gc();
    }

    /**
     * Must run after loadLocale, because it adds to the existing table and does not create one.
     * Keys already present keep their values. reloadLocale still reads the file of the last
     * loadLocale.
     */
    final static public void loadLocaleDefaults(String file) {
	InputStream urlStream=null;
	InputStreamReader resourceReader=null;
	StringBuffer currentItem=null;
	StringBuffer currentItemString=null;
	StringBuffer currentLine=null;
	String name=null;
	String value=null;
	char currentChar;

	// No table is created here; if strings is null, the first finished line throws
	// NullPointerException, which the catch below prints before ending the load.
	try {
	    Class myClass=(new Object().getClass());
	    urlStream=myClass.getResourceAsStream("/localization/"+file);

	    if (urlStream!=null) {
		resourceReader = new InputStreamReader(urlStream);
	    } else {
		throw new Exception("Resource File Does Not Exist");
	    }

	    currentLine=new StringBuffer();
	    int readState = 0; // 0=none, 1=reading up to equal sign, 2=reading value
	    currentItem=new StringBuffer();
	    currentItemString=new StringBuffer();

	    readState=1;

	    int byte1, byte2, charCode;
	    resourceReader.read();
	    resourceReader.read();
	    // every character is built from two values read in a row, low part first
	    while((byte1=resourceReader.read())>-1 && (byte2=resourceReader.read())>-1) {

		charCode=byte1+(byte2*256);
		currentChar = (char)charCode;
		if (charCode==61 && readState==1) {
		    readState=2;
		    name=currentItem.toString().trim();
		    currentItem=new StringBuffer();
		}
		else if (charCode==10 && readState==2) {
		    readState=1;
		    value=currentItemString.toString().trim();
		    currentItemString=new StringBuffer();
		    if (name.startsWith("//")) {
			name.startsWith("--");
		    }
		    // only fill in strings that are still missing
		    if (String.valueOf(strings.get(name)).equals("null")) {
			strings.put(name,value);
		    }
		}
		else if (charCode==10) {
		    // a line without '=' (blank or a comment) is dropped
		    currentItem=new StringBuffer();
		}
		else {
		    if (readState==1) {
			currentItem.append(currentChar);
		    }
		    else if (readState==2) {
			currentItemString.append(currentChar);
		    }
		}
	    }

	    resourceReader.close();

	} catch (Exception e) {
	    e.printStackTrace();
	    try {resourceReader.close();} catch (Exception e2) {}
	}

	System.gc();
    }

    /**
     * Any exception while opening or querying the connection gives false, the same result as a
     * missing file.
     */
    private static boolean fileExists(String filePath) {
	try {
	    FileConnection fc;
	    fc = (FileConnection)Connector.open("file:///" + filePath);
	    boolean exists=fc.exists();
	    fc.close();
	    if(exists){
		return true;
	    }
	}
	catch(Exception e){
	    return false;
	}
	return false;
    }

    /** deletes the files in a directory and then the directory itself */
    final static public boolean deleteDirectory(String path,StringBuffer errors){
	FileConnection fc=null;
	Enumeration e ;

	// A path that does not exist counts as already deleted and gives true.
	if(!fileExists(path)){
	    return true;
	}
	try {
	    fc=(FileConnection)Connector.open("file:///"+path);
	    e = fc.list();
	}catch(Exception e2){
	    try {fc.close();} catch (Exception e3) {}
	    errors.append("Error getting the files in "+path);
	    return false;
	}

	while (e.hasMoreElements()){
	    final String temp=String.valueOf(e.nextElement());
	    FileConnection fileFc=null;
	    try {
		// Only the listed entries are deleted; a subdirectory that still holds files cannot be
		// deleted, and the method stops here with false.
		fileFc=(FileConnection)Connector.open("file:///"+path+temp);
		fileFc.delete();
		fileFc.close();
	    }catch(Exception e2){
		try {fileFc.close();} catch (Exception e3) {}
		try {fc.close();} catch (Exception e3) {}
		errors.append("Error deleting the files in: "+path);
		// The first failure ends the method; entries deleted before it stay deleted.
		return false;
	    }
	}

	try {
	    // The directory itself is deleted last, once its listed entries are gone.
	    fc.delete();
	    fc.close();
	}catch(Exception e2){
	    try {fc.close();} catch (Exception e3) {}
	    errors.append("Error deletin the directory: "+path);
	    return false;
	}

	return true;
    }


    final static public boolean createDirectory(String path){
	FileConnection fc=null;
	try {
	    fc=(FileConnection)Connector.open("file:///"+path);
	    fc.mkdir();
	    fc.close();
	}catch(Exception e2){
	    return false;
	}
	return true;
    }

    /**
     * Returns false if the destination already exists, has less free space than the origin size, or
     * a write fails.
     * Copies in 10000-byte chunks.
     */
    final static public boolean copyFile(String origin, String dest){
	// Both connections are opened read-write, so a read-only origin can make the open throw and
	// return false.
	FileConnection fcOrigin=null;
	FileConnection fcDest=null;
	DataOutputStream out=null;
	DataInputStream in=null;
	try {
	    fcOrigin=(FileConnection)Connector.open("file:///"+origin,Connector.READ_WRITE);
	    fcDest=(FileConnection)Connector.open("file:///"+dest,Connector.READ_WRITE);
	    // the results of these checks are not used
	    fcDest.canWrite();
	    fcOrigin.canRead();
	    try{
		if (!fcDest.exists()) {
		    fcDest.create();
		}else { // an existing file is not overwritten
		    // This return runs the finally block, which closes both connections; in and out are
		    // still null, so their close calls throw and are swallowed.
		    return false;
		}
	    }catch(Exception e){
	    }
	    // asked once the file exists: some file systems give 0 free space for a missing file
	    if( fcDest.availableSize() < fcOrigin.fileSize()){
		return false;
	    }

	    int byteReaded=0;
	    in = fcOrigin.openDataInputStream();
	    out = fcDest.openDataOutputStream();
	    byte[] temp = new byte[10000];
	    while ((byteReaded=in.read(temp)) != -1){
		try{
		    // A failed write returns false and leaves the partly written destination in place, so
		    // a retry with the same dest then fails because the file already exists.
		    out.write(temp,0,byteReaded);
		}catch(Exception e2){
		    return false;
		}
	    }
	}
	catch(Exception e){
	    return false;
	}
	catch(Error e){
	    // Errors such as running out of memory also give false instead of reaching the caller.
	    return false;
	}
	finally{
	    // Each close has its own try so that a null or failing stream does not stop the
	    // connections from being closed.
	    try {in.close();} catch (Exception e) {}
	    try {out.close();} catch (Exception e) {}
	    try {fcOrigin.close();} catch (Exception e) {}
	    try {fcDest.close();} catch (Exception e) {}
	}
	System.gc();
	return true;
    }


    /**
     * Replaces only the first occurrence of token. Example: ("Page %1 of %2", "%1", "3") gives
     * "Page 3 of %2". The closing trim also strips any spaces at the ends of the input or the
     * replacement. A null input gives "".
     */
    final static public String replaceToken(String input, String token, String replacement){
	if (input == null) return "";
	if (input.indexOf(token) < 0) return input; // not found

	// shortcut to make the replace a bit easier
	input = new StringBuffer(" ").append(input).append(" ").toString();
	int i = 0;
	// The index is found in the padded string, so the delete and insert below work on the same
	// positions as output.
	int indexOfToken = input.indexOf(token);

	StringBuffer output = new StringBuffer(input);
	output.delete(indexOfToken, indexOfToken + token.length());  // remove token (the replacable part)
	output.insert(indexOfToken, replacement);  // put new string in place of token

	// peel off the padded spaces!
	return output.toString().trim();
    }

    /**
     * Writes buffer as the whole content of the file and returns true, or returns false if opening
     * the stream or writing fails.
     */
    public static boolean writeFile(byte[] buffer, String fileName){
	FileConnection fc = null;
	DataOutputStream out = null;
	try {
	    fc = (FileConnection)Connector.open("file:///" + fileName, Connector.READ_WRITE);
	    try{
		//create the file if not exits
		if (!fc.exists()) {
		    fc.create(); //create the file
		}else { //borra y crea el archivo
		    // Deleting and recreating an existing file makes sure that no bytes from a longer old
		    // file remain after the new content.
		    fc.delete();
		    fc.create();
		}
	    }catch(Exception e){;}
	    //open file streams
	    out = fc.openDataOutputStream();
	    try {
		// A null buffer throws here and gives false; the file has already been created empty by
		// then.
		out.write(buffer);
	    }catch(Exception e)
	    {return false;}
	}catch(Exception ex) {
	    return false;
	}
	finally{
	    try {out.close();} catch (Exception e) {}
	    try {fc.close();} catch (Exception e) {}
	}
	return true;
    }

    /**
     * Pads with leading zeros up to len digits: zeroPad(7, 2) gives "07", while a number that is
     * already long enough, such as zeroPad(123, 2), comes back as "123".
     */
    static public String zeroPad(int num, int len) {
	String stNum=String.valueOf(num);
	for(int i = stNum.length(); i < len; i++)
	    stNum = "0" + stNum;
	return stNum;
    }



    /**
     * Unlike the other model checks, this match is case-sensitive because the model is not
     * upper-cased.
     */
    static public boolean isDpofPrinter(String Model) {
	if (Model.indexOf("DPOF Printer")!=-1) {
            return true;
        }
        return false;
    }

    /**
     * Substring match, so a longer model name containing an entry still matches: "PHOTOSMART 8100
     * SERIES_BT" contains "PHOTOSMART 8100 SERIES".
     */
    static private boolean isSupportedPrinter(String Model) {
	for (int i=0;i<supportedPrinterModels.size();i++) {
	    if (Model.toUpperCase().indexOf((String)supportedPrinterModels.elementAt(i))!=-1) {
		return true;
	    }
	}
	return false;
    }

    static private boolean isLegacyPrinter(String Model) {
	for (int i=0;i<legacyPrinterModels.size();i++) {
	    if (Model.toUpperCase().indexOf((String)legacyPrinterModels.elementAt(i))!=-1) {
		return true;
	    }
	}
	return false;
    }

    /**
     * These single-model checks upper-case the model, so "dj450" and "DJ450" both match.
     */
    static private boolean isDj450(String Model) {
	if (Model.toUpperCase().indexOf("DJ450")!=-1) {
	    return true;
	}
	return false;
    }

    static private boolean isDeskjet460(String Model) {
	if (Model.toUpperCase().indexOf("DESKJET 460")!=-1) {
	    return true;
	}
	return false;
    }

    static private boolean isDeskjet995c(String Model) {
	if (Model.toUpperCase().indexOf("DESKJET 995C")!=-1) {
	    return true;
	}
	return false;
    }

    static private boolean isBtPrinter(String Model) {
	for (int i=0;i<btPrinterModels.size();i++) {
	    if (Model.toUpperCase().indexOf((String)btPrinterModels.elementAt(i))!=-1) {
		return true;
	    }
	}
	return false;
    }

    /**
     * Tests run in a fixed order and the first match decides the type, so a name matching several
     * checks gets the earliest one. Example: "Photosmart 470 series_BT" misses the supported and
     * legacy lists and the single-model checks, then matches btPrinterModels and gives 8. A null
     * model throws NullPointerException from the first check.
     */
    static public int detectPrinterType(String Model) {
	if (isDpofPrinter(Model)) {
            return 1;
        }

	if (isSupportedPrinter(Model)) {
	    return 2;
	}

	if (isLegacyPrinter(Model)) {
	    return 3;
	}

	if (isDj450(Model)) {
	    return 4;
	}

	if (isDeskjet995c(Model)) {
	    return 6;
	}

	if (isDeskjet460(Model)) {
	    return 7;
	}

	if (isBtPrinter(Model)) {
	    return 8;
	}

	// A model that matches nothing gets the same type, 2, as a supported one.
	return 2;
    }

    /**
     * Each entry pairs a label taken from the current string table with a size code: letter 1, A4
     * 2, A6 3, 4x6 4 and 5x7 5. A new Vector is built on every call, so changing the language and
     * calling again gives new labels.
     */
    static public Vector getFullPaperSizes() {
	Vector sizes=new Vector();
	sizes.addElement(new PaperInfo(getString("JAVA_APP_HPPC_QTN_RS_PAPER_SIZE_US_LETTER"),1));
	sizes.addElement(new PaperInfo(getString("JAVA_APP_HPPC_QTN_RS_PAPER_SIZE_A4"),2));
	sizes.addElement(new PaperInfo(getString("JAVA_APP_HPPC_QTN_RS_PAPER_SIZE_5X7"),5));
	sizes.addElement(new PaperInfo(getString("JAVA_APP_HPPC_QTN_RS_PAPER_SIZE_A6"),3));
	sizes.addElement(new PaperInfo(getString("JAVA_APP_HPPC_QTN_RS_PAPER_SIZE_4X6"),4));
	return sizes;
    }

    /**
     * Uses the same codes as getFullPaperSizes, limited to the two smallest sizes.
     */
    static public Vector getSmallPaperSizes() {
	Vector sizes=new Vector();
	sizes.addElement(new PaperInfo(getString("JAVA_APP_HPPC_QTN_RS_PAPER_SIZE_A6"),3));
	sizes.addElement(new PaperInfo(getString("JAVA_APP_HPPC_QTN_RS_PAPER_SIZE_4X6"),4));
	return sizes;
    }

    static public Vector getMediumPaperSizes() {
	Vector sizes=new Vector();
	sizes.addElement(new PaperInfo(getString("JAVA_APP_HPPC_QTN_RS_PAPER_SIZE_A6"),3));
	sizes.addElement(new PaperInfo(getString("JAVA_APP_HPPC_QTN_RS_PAPER_SIZE_4X6"),4));
	sizes.addElement(new PaperInfo(getString("JAVA_APP_HPPC_QTN_RS_PAPER_SIZE_5X7"),5));
	return sizes;
    }

    /**
     * The single automatic entry uses code 7, which no other list here uses.
     */
    static public Vector getAutoPaperSizes() {
	Vector sizes=new Vector();
	sizes.addElement(new PaperInfo(getString("JAVA_APP_HPPC_QTN_IMAGEPRINTCLIENT_PAPER_SIZE_AUTO"),7));
	return sizes;
    }

    /**
     * The number paired with each label equals the count in its key name, from 1UP to 12UP; the
     * other layout lists are subsets of this one, and every one of them keeps 1 and 12.
     */
    static public Vector getFullLayouts() {
	Vector layouts=new Vector();
	layouts.addElement(new ImageLayout(getString("JAVA_APP_HPPC_QTN_IMAGEPRINTCLIENT_IMAGE_LAYOUT_1UP"),1));
	layouts.addElement(new ImageLayout(getString("JAVA_APP_HPPC_QTN_IMAGEPRINTCLIENT_IMAGE_LAYOUT_2UP"),2));
	layouts.addElement(new ImageLayout(getString("JAVA_APP_HPPC_QTN_IMAGEPRINTCLIENT_IMAGE_LAYOUT_4UP"),4));
	layouts.addElement(new ImageLayout(getString("JAVA_APP_HPPC_QTN_IMAGEPRINTCLIENT_IMAGE_LAYOUT_6UP"),6));
	layouts.addElement(new ImageLayout(getString("JAVA_APP_HPPC_QTN_IMAGEPRINTCLIENT_IMAGE_LAYOUT_9UP"),9));
	layouts.addElement(new ImageLayout(getString("JAVA_APP_HPPC_QTN_IMAGEPRINTCLIENT_IMAGE_LAYOUT_12UP"),12));
	return layouts;
    }

    static public Vector getStandardLayouts() {
	Vector layouts=new Vector();
	layouts.addElement(new ImageLayout(getString("JAVA_APP_HPPC_QTN_IMAGEPRINTCLIENT_IMAGE_LAYOUT_1UP"),1));
	layouts.addElement(new ImageLayout(getString("JAVA_APP_HPPC_QTN_IMAGEPRINTCLIENT_IMAGE_LAYOUT_2UP"),2));
	layouts.addElement(new ImageLayout(getString("JAVA_APP_HPPC_QTN_IMAGEPRINTCLIENT_IMAGE_LAYOUT_4UP"),4));
	layouts.addElement(new ImageLayout(getString("JAVA_APP_HPPC_QTN_IMAGEPRINTCLIENT_IMAGE_LAYOUT_12UP"),12));
	return layouts;
    }

    static public Vector getCompactLayouts() {
	Vector layouts=new Vector();
	layouts.addElement(new ImageLayout(getString("JAVA_APP_HPPC_QTN_IMAGEPRINTCLIENT_IMAGE_LAYOUT_1UP"),1));
	layouts.addElement(new ImageLayout(getString("JAVA_APP_HPPC_QTN_IMAGEPRINTCLIENT_IMAGE_LAYOUT_2UP"),2));
	layouts.addElement(new ImageLayout(getString("JAVA_APP_HPPC_QTN_IMAGEPRINTCLIENT_IMAGE_LAYOUT_12UP"),12));
	return layouts;
    }

    static public Vector getMinimalLayouts() {
	Vector layouts=new Vector();
	layouts.addElement(new ImageLayout(getString("JAVA_APP_HPPC_QTN_IMAGEPRINTCLIENT_IMAGE_LAYOUT_1UP"),1));
	layouts.addElement(new ImageLayout(getString("JAVA_APP_HPPC_QTN_IMAGEPRINTCLIENT_IMAGE_LAYOUT_12UP"),12));
	return layouts;
    }


    /**
     * Gives day/month/year - hour:minute from the device clock, with day, month, hour and minute
     * padded to two digits; one is added because Calendar.MONTH counts from 0.
     */
    static public String currentTimestamp() {
	Calendar calendar = Calendar.getInstance();
        String year  = String.valueOf(calendar.get(Calendar.YEAR));
        String month = zeroPad(calendar.get(Calendar.MONTH) + 1, 2);
        String day   = zeroPad(calendar.get(Calendar.DAY_OF_MONTH), 2);
	String hour  = zeroPad(calendar.get(Calendar.HOUR_OF_DAY), 2);
        String min   = zeroPad(calendar.get(Calendar.MINUTE), 2);

	return day + "/" + month + "/" + year + " - " + hour + ":" + min;
    }

    /**
     * Gives only day/month/year for the given date; the hour and minute computed below are not
     * part of the result.
     */
    static public String formatDate(Date date) {

	Calendar calendar = Calendar.getInstance();
	calendar.setTime(date);

        String year  = String.valueOf(calendar.get(Calendar.YEAR));
        String month = zeroPad(calendar.get(Calendar.MONTH) + 1, 2);
        String day   = zeroPad(calendar.get(Calendar.DAY_OF_MONTH), 2);
	String hour  = zeroPad(calendar.get(Calendar.HOUR_OF_DAY), 2);
        String min   = zeroPad(calendar.get(Calendar.MINUTE), 2);

	return day + "/" + month + "/" + year;
    }

    /**
     * The match is case-sensitive, so "C:/" or "E:/" counts as removable; a null path throws
     * NullPointerException.
     */
    static public boolean isRemovablePath(String path) {
	if(path.startsWith("c:/")){
	    return false;
	}
	if(path.startsWith("e:/")){
	    return false;
	}
	return true;
    }

    /**
     * Events are keyed by start time in milliseconds; an event whose start is already taken is
     * stored under a longer key, so it is kept rather than dropped. Example: start 1000, end 4000
     * at index 2 gives the key "1000" followed by "3002", that is "10003002". The collected events
     * are then ordered by timeRange.
     */
    static public Vector sortUnique(Vector vectorToSort){
	Vector returnVector=new Vector();
	Hashtable uniqueItems=new Hashtable();
	CalendarEvent currentEvent=null;

	for (int i=0;i<vectorToSort.size();i++) {
	    currentEvent=(CalendarEvent)vectorToSort.elementAt(i);
	    if (uniqueItems.get(Long.toString(currentEvent.startDate.getTime()))==null) {
		uniqueItems.put(Long.toString(currentEvent.startDate.getTime()),currentEvent);
	    } else {
		// if we have a collision on time, add on a bit to it to set it apart
		uniqueItems.put(Long.toString(currentEvent.startDate.getTime())+Long.toString((currentEvent.endDate.getTime()-currentEvent.startDate.getTime())+i),currentEvent);
	    }
	}

	// Hashtable enumeration order is not defined, so the events reach quickSort in an arbitrary
	// order.
	Enumeration e=uniqueItems.elements();
	while (e.hasMoreElements()) {
	    returnVector.addElement(e.nextElement());
	}
	if (!returnVector.isEmpty()) {
	    // quickSort needs at least one element, because it reads the middle element at once; the
	    // empty check avoids calling it with end -1.
	    quickSort(returnVector,0,returnVector.size()-1);
	}
	return returnVector;
    }

    // partitions the range around its middle element, then sorts both sides
    static private void quickSort(Vector vectorToSort,int start, int end) {
	// The order follows String.compareTo on timeRange, which compares character codes, so for
	// example "10:00" sorts before "9:00".
	CalendarEvent v;
	CalendarEvent left, right;
	int i,j;
	int tempS, tempE;
	i=start;
	j=end;
	tempE=end+1;
	tempS=start-1;
	// The pivot is the element at the middle index of the current range.
	v=(CalendarEvent)vectorToSort.elementAt((i+j)/2);
	while (tempS+1<tempE) {
	    // both sides of & are always evaluated
	    while ((i<tempE)&((left=(CalendarEvent)vectorToSort.elementAt(i)).timeRange.compareTo(v.timeRange)<0)) {
		// tempS tracks the last position known to be below the pivot and tempE the first known to
		// be above it; the loop ends once they meet.
		tempS=i;
		i++;
	    }
	    while ((tempS<=j)&((right=(CalendarEvent)vectorToSort.elementAt(j)).timeRange.compareTo(v.timeRange)>0)) {
		tempE=j;
		j--;
	    }
	    if (i==j) {
		tempS=i;
	    } else if (i<j && left.timeRange.compareTo(right.timeRange.toUpperCase()) >=0) {
		vectorToSort.setElementAt(right,i);
		vectorToSort.setElementAt(left,j);
		tempE=j;
		tempS=i;
		i++;
		j--;
	    }
	}

	// Each side is sorted again only if it holds more than one element.
	if ( start<tempS)
	    quickSort(vectorToSort,start,tempS);
	if (tempE<end)
	    quickSort(vectorToSort,tempE,end);
    }

    /**
     * Returns the display labels from the string table, not keys. Group "1" lists five languages
     * in the same order as the indices of getLanguageFileName, 0 to 4; any other group lists two,
     * and a null group throws NullPointerException.
     */
    static public Vector getLanguageKeys(String languageGroup) {
	Vector l=new Vector();
	if (languageGroup.equals("1")) {
	    // Full
	    l.addElement(PrintUtils.getString("JAVA_APP_HPPC_ENGLISH_SK"));
	    l.addElement(PrintUtils.getString("JAVA_APP_HPPC_SPANISH_TXT"));
	    l.addElement(PrintUtils.getString("JAVA_APP_HPPC_FRENCH_TXT"));
	    l.addElement(PrintUtils.getString("JAVA_APP_HPPC_GERMAN_TXT"));
	    l.addElement(PrintUtils.getString("JAVA_APP_HPPC_ITALIAN_TXT"));
	} else {
	    // English and Chinese
	    l.addElement(PrintUtils.getString("JAVA_APP_HPPC_ENGLISH_SK"));
	    l.addElement(PrintUtils.getString("JAVA_APP_HPPC_CHINESE_TXT"));
	}
	return l;
    }

    /**
     * Maps a language index to a resource file for loadLocale, using the MIDlet-LanguageGroup
     * application property; an index outside 0 to 4 gives english.dat.
     */
    static public String getLanguageFileName(MIDlet midlet,int lang) {
	String languageFile = "english.dat";
	String languageGroup=midlet.getAppProperty("MIDlet-LanguageGroup");
	switch (lang){
	    case 0: //English
		languageFile = "english.dat";
		break;
	    case 1: //Spanish
		// When the group is not "1", index 1 keeps english.dat.
		if (languageGroup.equals("1")) {
		    languageFile = "spanish.dat";
		}
		break;
	    case 2: //French
		languageFile = "french.dat";
		break;
	    case 3: //German
		languageFile = "german.dat";
		break;
	    case 4: //Italian
		languageFile = "italian.dat";
		break;
	    default:
		languageFile = "english.dat";
		break;
	}
	return languageFile;
    }

    /**
     * Copies one JPEG from the file into an 18000-byte buffer and decodes it. Returns null if
     * fewer than 10 bytes were kept or decoding fails. Also sets imageEntry.portrait to true
     * when the image is taller than wide.
     */
    static public Image loadImage(ImageEntry imageEntry) {
	String fileName=imageEntry.path;
	Connection fileConnection=null;
	DataInputStream fileInputStream=null;
	Image myImage=null;


	// Only the copied JPEG is kept, limited to 18000 bytes. A longer image makes a store throw
	// ArrayIndexOutOfBoundsException; the catch below swallows it, and createImage is still tried
	// on the bytes stored so far.
	byte[] inputBuffer=new byte[18000];
	int count=0;
	byte[] myBuffer=new byte[3000];
	int bufferSize=3000;
	byte currentByte=0x00;
	byte lastByte=0x00;
	boolean quit = false;
	int highByte=0;
	int lowByte=0;
	int bytesRead = 0;
	int Height=0, Width=0;

	int state = 0;
	// State 0: looking for a jpg start
	// State 1: found first 0xFFD8, looking for second (0xFFD8)
	// State 2: found both 0xFFD8, looking for terminator (0xFFD9)
	// State 3: jpg complete
	try {
	    FileConnection fc=(FileConnection)Connector.open("file:///"+fileName, Connector.READ_WRITE);
	    fileConnection=fc;
	    fileInputStream=fc.openDataInputStream();

	    // The copy starts with 0xFF, so when state 1 stores 0xD8 the buffer begins with the full
	    // FF D8 start marker.
	    inputBuffer[count]=(byte)0xFF;
	    count++;
            while ((bytesRead = fileInputStream.read(myBuffer)) != -1) {
		for(bufferSize=0;bufferSize < bytesRead;bufferSize++) {
		    lastByte=currentByte;
		    currentByte=myBuffer[bufferSize];
		    // When the size bytes after a 0xC0 marker run past this chunk, the rest of the chunk
		    // moves to its start and the file's next bytes follow it.
		    if (lastByte==(byte)0xFF && currentByte==(byte)0xC0 && bufferSize+7>=bytesRead) {
			// Example: with bytesRead 3000 and the marker at 2995, the five bytes 2995 to 2999
			// move to 0 to 4, readFully adds three more at 5 to 7, and the loop continues from
			// index 0 in a chunk of 8. If the file ends first, readFully throws and the outer
			// catch ends the scan.
			System.arraycopy(myBuffer,bufferSize,myBuffer,0,bytesRead-bufferSize);
			bytesRead-=bufferSize;
			bufferSize=0;
			fileInputStream.readFully(myBuffer,bytesRead,8-bytesRead);
			bytesRead=8;
		    }
		    switch (state) {
			case 0:
			    // State 0: looking for a jpg start
			    if (lastByte==(byte)0xFF && currentByte==(byte)0xD8) {
                                state=1;
                            }
			    break;
			case 1:
			    // State 1: found first 0xFFD8, looking for second (0xFFD8)
			    if (lastByte==(byte)0xFF && currentByte==(byte)0xD8) {
				// Everything before this second start marker, including the first image, is
				// skipped; the copy holds the image from the second FF D8 onwards.
				inputBuffer[count]=currentByte;
				count++;
				state=2;
				break;
                            } else if ((lastByte==(byte)0xFF && currentByte==(byte)0xC0)) {
				// These reads use positions 4 to 7 after the 0xC0 marker in the same chunk:
				// height high and low, then width high and low.
				highByte=myBuffer[bufferSize+4];
				lowByte=myBuffer[bufferSize+5];
				// Java bytes are signed, so 0xE0 reads as -32; adding 256 gives 224. Example: 0x02
				// then 0x58 give 2*256 + 88 = 600.
				if (highByte<0) {
				    highByte+=256;
				}
				if (lowByte<0) {
				    lowByte+=256;
				}
				Height=(highByte*256)+lowByte;
				highByte=myBuffer[bufferSize+6];
				lowByte=myBuffer[bufferSize+7];
				if (highByte<0) {
				    highByte+=256;
				}
				if (lowByte<0) {
				    lowByte+=256;
				}
				Width=(highByte*256)+lowByte;
			    }
			    break;
			case 2:
			    // State 2: found both 0xFFD8, looking for terminator (0xFFD9)
			    if ((lastByte==(byte)0xFF && currentByte==(byte)0xD9)) {
				state=3;
				quit=true;
				// Setting bufferSize to bytesRead ends the inner loop, and quit then ends the
				// outer read loop.
				bufferSize=bytesRead;
                            } else if ((lastByte==(byte)0xFF && currentByte==(byte)0xC0)) {
				highByte=myBuffer[bufferSize+4];
				lowByte=myBuffer[bufferSize+5];
				if (highByte<0) {
				    highByte+=256;
				}
				if (lowByte<0) {
				    lowByte+=256;
				}
				Height=(highByte*256)+lowByte;
				highByte=myBuffer[bufferSize+6];
				lowByte=myBuffer[bufferSize+7];
				if (highByte<0) {
				    highByte+=256;
				}
				if (lowByte<0) {
				    lowByte+=256;
				}
				Width=(highByte*256)+lowByte;
			    }
			    // Every byte after the second start marker is stored, including the 0xD9 that ends
			    // the image.
			    inputBuffer[count]=currentByte;
			    count++;
			    break;
			case 3:
			    // State 3: jpg complete
			    quit=true;
			    bufferSize=bytesRead;
			    break;
		    }
		}
		if (quit==true) {
		    break;
		}
	    }
	    // Both sizes stay 0 if no 0xC0 marker was seen, and then the image counts as not portrait.
	    if (Width<Height) {
		imageEntry.portrait=true;
	    } else {
		imageEntry.portrait=false;
	    }

	} catch (Exception e) {
	} finally{
	    try{
		// When open failed, fileConnection is null and the NullPointerException is swallowed; when
		// it succeeded, the stream is closed after its connection.
		fileConnection.close();
		fileInputStream.close();
	    } catch (Exception e) {
	    }
	}

	try {
	    // Fewer than 10 stored bytes means no second start marker, or almost no data after it, was
	    // found.
	    if (count<10) {
                return null;
            }
	    myImage=Image.createImage(inputBuffer,0,count);
	} catch (Exception e) {
	    myImage=null;
	}
	return myImage;
    }

    /**
     * Runs the same marker scan as loadImage without reading image sizes, returning the bytes from
     * the second FF D8 marker through the next FF D9.
     */
    final static public byte[] readJpegBytes(String url) {
	Connection fileConnection=null;
	DataInputStream fileInputStream=null;

	byte[] inputBuffer=new byte[18000];
	int count=0;
	byte[] myBuffer=new byte[3000];
	int bufferSize=3000;
	byte currentByte=0x00;
	byte lastByte=0x00;
	boolean quit = false;
	int bytesRead = 0;

	int state = 0;
	// State 0: looking for a jpg start
	// State 1: found first 0xFFD8, looking for second (0xFFD8)
	// State 2: found both 0xFFD8, looking for terminator (0xFFD9)
	// State 3: jpg complete
	try {
	    FileConnection fc=(FileConnection)Connector.open("file:///"+url, Connector.READ_WRITE);
	    fileConnection=fc;
	    fileInputStream=fc.openDataInputStream();

	    // As in loadImage, the leading 0xFF completes the FF D8 marker once state 1 stores 0xD8.
	    inputBuffer[count]=(byte)0xFF;
	    count++;
            while ((bytesRead = fileInputStream.read(myBuffer)) != -1) {
		for(bufferSize=0;bufferSize < bytesRead;bufferSize++) {
		    lastByte=currentByte;
		    currentByte=myBuffer[bufferSize];
		    switch (state) {
			case 0:
			    // State 0: looking for a jpg start
			    if (lastByte==(byte)0xFF && currentByte==(byte)0xD8) {
                                state=1;
                            }
			    break;
			case 1:
			    // State 1: found first 0xFFD8, looking for second (0xFFD8)
			    if (lastByte==(byte)0xFF && currentByte==(byte)0xD8) {
				inputBuffer[count]=currentByte;
				count++;
				state=2;
				break;
                            }
			    break;
			case 2:
			    // State 2: found both 0xFFD8, looking for terminator (0xFFD9)
			    if ((lastByte==(byte)0xFF && currentByte==(byte)0xD9)) {
				state=3;
				quit=true;
				bufferSize=bytesRead;
                            }
			    // A file without an FF D9 after the second start marker is copied until the stream
			    // ends or the buffer fills.
			    inputBuffer[count]=currentByte;
			    count++;
			    break;
			case 3:
			    // State 3: jpg complete
			    quit=true;
			    bufferSize=bytesRead;
			    break;
		    }
		}
		if (quit==true) {
		    break;
		}
	    }

	} catch (Exception e) {
	} finally{
	    try{
		fileConnection.close();
		fileInputStream.close();
	    } catch (Exception e) {
	    }
	}

	// The full 18000-byte array is returned; bytes past the copied image stay zero and the image
	// length is not reported.
	if (count<10) {
	    return null;
	} else {
	    return inputBuffer;
	}
    }

    static public String escapeHtml(String temp) {
	String str = temp;

	// The ampersand must be replaced first; done later, the "&" inside "&lt;" would be escaped
	// again into "&amp;lt;".
	str = replaceChar(str, '&', "&amp;");
	str = replaceChar(str, '¡', "&iexcl;");

	str = replaceChar(str, '\"', "&quot;");
	str = replaceChar(str, '<', "&lt;");
	str = replaceChar(str, '>', "&gt;");
	str = replaceChar(str, '¿', "&iquest;");
	str = replaceChar(str, '¡', "&iexcl;");
	str = replaceChar(str, '´', "&acute;");
	str = replaceChar(str, '¨', "&uml;"); // # 168

	return str;
    }

    /**
     * Replaces every occurrence of from. Example: ("a<b<", '<', "&lt;") gives "a&lt;b&lt;".
     */
    private static String replaceChar(String st, char from, String to) {
	String str=st;
	int index = -1;
	String tempStr = "";
	Vector lines = new Vector();
	try {
	    index = str.indexOf(from);
	    if (index == -1) {
                return str;
            }
	    while (index != -1) {
		// A match at index 0 adds only the replacement and drops the first character of the
		// remaining text.
		if (index == 0) {
		    tempStr += to;
		    tempStr += str.substring(1,1);
		    str = str.substring(index + 1, str.length());
		} else if (index == (str.length() - 1)) {
		    tempStr += str.substring(0, str.length() - 1);
		    tempStr += to;
		    str = "";
		} else {
		    // A match in the middle copies the text before it plus the replacement, then keeps
		    // searching in the text after it.
		    tempStr += str.substring(0, index);
		    tempStr += to;
		    str = str.substring(index + 1, str.length());
		}
		index = str.indexOf(from);
	    }
	    // keep the text after the last replaced character
	    tempStr += str;
	    return tempStr;
	} catch (Exception e) {
	    // A null input throws at the first indexOf and gives "", the value tempStr has at that
	    // point.
	    return tempStr;
	}
    }

    /**
     * Returns the first record of the named store as a String, or null if the store is missing,
     * has no records or cannot be read.
     */
    public static String readRecordStore(String appName) {
	RecordStore rs=null;
	byte[] b=null;
	int record_num;
	String returnString=null;
	try{
	    rs = RecordStore.openRecordStore(appName, false);
	    record_num = rs.getNumRecords();
	    //if there is at least one, read the first one
	    if(record_num >= 1){
		// Record ids start at 1; writeRecordStore recreates the store before adding its single
		// record, so that record gets id 1.
		b = rs.getRecord(1);
		if (b!=null) {
		    // Bytes are decoded with the platform default encoding, the same encoding getBytes
		    // uses when writing.
		    returnString=new String(b);
		}
	    }
	}catch (RecordStoreFullException rsfe){
	} catch (RecordStoreNotFoundException rsnfe){
	} catch (RecordStoreException rse){
	}
	try{
	    // If the open failed, rs is null and the NullPointerException here is swallowed.
	    rs.closeRecordStore();
	} catch ( Exception e ) {
	}
	return returnString;
    }

    /**
     * Replaces any stored value with myString as the store's only record, so readRecordStore
     * returns it next time.
     */
    public static void writeRecordStore(String appName, String myString) {
	try{
	    // Deleting first makes sure that the new record is the only one; a missing store makes
	    // this throw, which is ignored.
	    RecordStore.deleteRecordStore(appName);
	} catch (Exception e){
	}
	RecordStore rs=null;
	try{
	    rs = RecordStore.openRecordStore(appName, true);
	    // If this throws, for example on a null string, the old store is already deleted, so
	    // nothing is stored afterwards.
	    rs.addRecord(myString.getBytes(), 0, myString.getBytes().length);
	    rs.closeRecordStore();
	} catch (Exception e){
	}
    }

}
