package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
* Holds the options for printing a job
*/
public final class JobSettings {

    public String path = null;
    public String url = null;
    public String hash = null;
    public String owner = null;
    public String note = null;
    public boolean locked = false;
    private boolean dirty = false;
    public int recordId = 0;
    private long lastTouched = 0;
    private long savedAt = 0;
    public int imagesPerPage;
    public int paperId;

    /**
    * Constructor method
    */
    public JobSettings() {
        this.lastTouched = System.currentTimeMillis();
    }

    /**
    * Update the job's last modified date
    */
    public final void touch() {
        this.lastTouched = System.currentTimeMillis();
    }

    /**
    * Serializes the settings to a byte array
    * 
    * @return
    * @throws IOException 
    */
    public final byte[] toBytes() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream stream = new DataOutputStream(bytes);

        // writeUTF cannot take null, so null strings are stored as "" and come back as "" rather
        // than null.
        stream.writeUTF(this.owner != null ? this.owner : "");
        stream.writeUTF(this.url != null ? this.url : "");
        stream.writeUTF(this.path != null ? this.path : "");
        stream.writeUTF(this.hash != null ? this.hash : "");
        stream.writeUTF(note != null ? note : "");
        stream.writeLong(this.lastTouched);
        stream.writeLong(this.savedAt);
        // Both branches write the same value, so imagesPerPage is always written unchanged.
        stream.writeInt(this.imagesPerPage != 0 ? this.imagesPerPage : 0);
        stream.writeInt(this.paperId != 0 ? this.paperId : 0);
        stream.close();
        bytes.close();
        return bytes.toByteArray();
    }

    /**
    * Restores the settings from a byte array
    * 
    * @param bytes
    * @throws IOException 
    */
    public final void fromBytes(byte[] bytes) throws IOException {
        ByteArrayInputStream byteStream = new ByteArrayInputStream(bytes);
        DataInputStream stream = new DataInputStream(byteStream);
        this.owner = stream.readUTF();
        this.url = stream.readUTF();
        this.path = stream.readUTF();
        this.hash = stream.readUTF();
        this.note = stream.readUTF();
        this.lastTouched = stream.readLong();
        this.savedAt = stream.readLong();
        this.imagesPerPage = stream.readInt();
        this.paperId = stream.readInt();
        stream.close();
        byteStream.close();
    }

    /**
    * Checks whether both settings have the same owner, path and hash
    * 
    * @param o
    * @return
    */
    public final boolean sameAs(JobSettings o) {
        // A null string compares as "", as toBytes stores it.
        if (text(this.owner).compareTo(text(o.owner)) != 0 || text(this.path).compareTo(text(o.path)) != 0 || text(this.hash).compareTo(text(o.hash)) != 0) {
            return false;
        }
        return true;
    }

    private static String text(String s) {
        return s != null ? s : "";
    }

    public final void markDirty() {
        this.dirty = true;
    }
}
