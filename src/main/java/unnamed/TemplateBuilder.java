package unnamed;

import java.io.DataInputStream;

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
        byte[] buffer = new byte[100];
        int bytesRead = 0;
        while (bytesRead != -1) {
            if (encoding != null) {
                contents.append(new String(buffer, 0, bytesRead, encoding));
            } else {
                contents.append(new String(buffer, 0, bytesRead));
            }
            try {
                bytesRead = stream.read(buffer);
            } catch (Exception e) {
                contents = null;
            }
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
