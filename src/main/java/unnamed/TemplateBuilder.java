package unnamed;

import java.io.DataInputStream;
import java.io.InputStreamReader;

/**
* Used to build a document 
* from a template file
*/
public abstract class TemplateBuilder {

    public abstract HtmlDocument build();

    /**
    * Reads a resource file of the application
    * and returns it as a StringBuffer
    * 
    * @param resourcePath
    * @param encoding
    * @return 
    * @throws Exception 
    */
    public final StringBuffer readResource(String resourcePath, String encoding) throws Exception {
        DataInputStream stream = new DataInputStream(getClass().getResourceAsStream(resourcePath));
        StringBuffer contents = new StringBuffer();
        // The reader decodes across the 100-character reads, so no character is split.
        InputStreamReader reader;
        if (encoding != null) {
            reader = new InputStreamReader(stream, encoding);
        } else {
            reader = new InputStreamReader(stream);
        }
        char[] buffer = new char[100];
        int charsRead = 0;
        while (charsRead != -1) {
            contents.append(buffer, 0, charsRead);
            try {
                charsRead = reader.read(buffer);
            } catch (Exception e) {
                contents = null;
                charsRead = -1;
            }
        }
        try {
            reader.close();
        } catch (Exception e) {
        }
        return contents;
    }

    /**
    * Search for a string inside a StringBuffer starting from a certain position
    * 
    * @param buffer
    * @param search
    * @param start
    * @return 
    */
    public static int indexOfText(StringBuffer buffer, String search, int start) {
        // Copies the whole buffer to a String on every call.
        String bufferText = buffer.toString();
        return bufferText.indexOf(search, start);
    }

    /**
    * Replaces the first occurrence of a text string inside a StringBuffer
    * 
    * @param buffer
    * @param search
    * @param replacement
    */
    public final void replaceText(StringBuffer buffer, String search, String replacement) {
        int start = indexOfText(buffer, search, 0);
        if (start >= 0) {
            buffer.delete(start, start + search.length());
            buffer.insert(start, replacement);
        }
    }
}
