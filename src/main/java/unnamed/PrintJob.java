/*
 * Prepares a DPOF print order on the e:/ root for a job's photos and reports progress and the
 * outcome to listener. build copies the job's photo list into images, sums their sizes and clears
 * e:/DPOF/ and e:/MISC/. convertImages then gives each image a printable path in href, copying
 * some into e:/DPOF/, and writeDpofFile writes e:/MISC/AUTPRINT.MRK with one job per page that
 * lists those hrefs. clearRemovableDpof is a separate static cleanup that removes the e:/DPOF
 * copies once the order file is gone.
 */
package unnamed;

import java.util.Calendar;
import java.util.Enumeration;
import java.util.Random;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;

public final class PrintJob extends PrintTaskBase {
  /**
   * Sum of the sizes of the images, added up in build. convertImages divides by it to scale
   * progress.
   */
  private long totalSize = 0;
  /**
   * Copy of the job's photo list made by build. convertImages sets each entry's href, and
   * writeDpofFile reads it.
   */
  public Vector images;
  
  /**
   * Progress runs from 10 toward 95. With totalSize 200 and a first image of 50 bytes, 50/200*85
   * is 21.25, cast to 21, giving 31. A failed copy returns false at once, so later entries get no
   * new href.
   */
  private boolean convertImages(StringBuffer errMsg){
     if(!PrintUtils.createDirectory("e:/DPOF/")) {
       errMsg.append("Create DPOF temp directory error");
       return false;
    }
    
    listener.setProgress(10);
    Random rand = new Random();
    long progressSize = 0;
    //find images that have a space in the name or long names
    //and re-copy them to the temp folder; other images can be used as is. 
    for(int i=0;i<images.size();i++){
        ImageEntry image = (ImageEntry)images.elementAt(i);
       
       String imgUrl = image.path;
      //photos on c:/ are always copied to the temp dir.
        boolean onCard = imgUrl.startsWith("c:/");
      //Is there a space in filename
        boolean spaceFound = imgUrl.indexOf(' ') > 0;
      //Is there a long filename
      
        int filestart = imgUrl.lastIndexOf('/');
        // With no '/', lastIndexOf gives -1 and the whole path is the name. A space counts only
        // after the first character. "IMG_0001.jpg" has 12 characters and is kept as is, while one
        // more character makes it long.
        String filename = imgUrl.substring (filestart + 1);
        boolean longFilename = filename.length () > 12;

        String target = imgUrl;
        // The random name is a number below 99999999 plus .jpg, so it stays within 12 characters.
        if (onCard || spaceFound || longFilename) {
        //copy the file to temp dir with short name
          String newName = "e:/DPOF/" + rand.nextInt(99999999) + ".jpg";
        //copy image file with the new name
          if(!PrintUtils.copyFile(imgUrl, newName))
              return false; 
          else
              target = newName;
       }
      //update entry with new url
       image.href = target;
       images.setElementAt(image, i);
      //update % completion
       progressSize += image.size;
       int temp = (int)((double)progressSize/totalSize * 85);
       listener.setProgress(10+temp);
    }
   return true;
}
  
  /**
   * Writes a header with the current time and one [JOB] block per page listing IMG SRC lines for
   * that page's images, then stores the result as e:/MISC/AUTPRINT.MRK. If the page size or the
   * image count is zero, nothing is written and false is returned.
   */
  private boolean writeDpofFile(StringBuffer errMsg) {
     String dpofTag = "[HDR]\r\n" +
     "GEN REV = 01.10\r\n" +
     "GEN CRT = \"Cafeinne\" -01.00\r\n" +
     "GEN DTM = <<TIME>>";
     
     Calendar cal = Calendar.getInstance();
     String year = String.valueOf(cal.get(Calendar.YEAR));
     String month = PrintUtils.zeroPad(cal.get(Calendar.MONTH)+1,2);
     String day = PrintUtils.zeroPad(cal.get(Calendar.DATE),2);
     String hour = PrintUtils.zeroPad(cal.get(Calendar.HOUR_OF_DAY),2);
     String min = PrintUtils.zeroPad(cal.get(Calendar.MINUTE),2);
     String sec = PrintUtils.zeroPad(cal.get(Calendar.SECOND),2);
     // The time becomes year:MM:DD:HH:MM:SS. Calendar.MONTH counts from 0, hence the +1, so
     // January gives 01.
     dpofTag = PrintUtils.replaceToken(dpofTag, "<<TIME>>", year+":"+month+":"+day+":"+hour+":"+min+":"+sec);
     
     
     //build one DPOF job per printed page
        int imagesPerPage = job.getPageSize();
      
        int page = 1;
              
        int listSize = images.size();
      
        if(imagesPerPage != 0 && listSize != 0) {
            // Pages round up: 5 images at 2 per page give 3 pages.
            page = (int) Math.ceil((double)listSize / imagesPerPage);
         
        StringBuffer buffer = new StringBuffer();
         
        String jobTag;
         
        int startIndex, endIndex;
            for(int i=1; i<=page; i++) {
             
                jobTag = "[JOB]\r\nPRT PID = <<COUNT>>\r\nPRT TYP = <<LAYOUT>>\r\nPRT QTY = 001\r\nIMG FMT = JFIF";
                    // PID is the page number padded to three digits, so 1 gives 001. One image per
                    // page gives type STD; otherwise it is MUL - plus the padded count, so 2 gives
                    // MUL -02.
                    jobTag = PrintUtils.replaceToken(jobTag, "<<COUNT>>", PrintUtils.zeroPad(i,3));
                 
                if(imagesPerPage == 1)
              jobTag = PrintUtils.replaceToken(jobTag, "<<LAYOUT>>", "STD");   
                    else
              jobTag = PrintUtils.replaceToken(jobTag, "<<LAYOUT>>", "MUL -"+PrintUtils.zeroPad(imagesPerPage,2));
             
                buffer.append("\r\n" + jobTag);
                    // Page i covers indexes (i-1)*size up to i*size. On the last page of the
                    // 5-image example that is 4 to 6, and index 5 is skipped by the size check.
                    startIndex = (i-1)*imagesPerPage;
                    endIndex   = i*imagesPerPage;
                    for(int j=startIndex; j<endIndex; j++ ) {
                        if( j < images.size()){
                            ImageEntry imageObj = (ImageEntry)images.elementAt(j);
                            String image = imageObj.href;
                            // Drive prefixes become ../ so paths are relative to MISC:
                            // e:/DPOF/123.jpg becomes ../DPOF/123.jpg.
                            String url = PrintUtils.replaceToken(image, "c:/", "../");
                            url = PrintUtils.replaceToken(url, "e:/", "../");
                            String dpofBlock = PrintUtils.replaceToken("IMG SRC = \"<<IMG_SCR>>\"", "<<IMG_SCR>>", url);
                            buffer.append("\r\n" + dpofBlock);
                        }
                    }
                }
     
     //create the dpof directory
      
     if(!PrintUtils.createDirectory("e:/MISC/")) {
          errMsg.append("Create MISC/ temp directory error");
          return false;
        }
     
     //write the dpof file
        String dpofFile = dpofTag + buffer.toString();
        // getBytes uses the platform default encoding.
        byte[] dpofBytes = dpofFile.getBytes();

        if(!PrintUtils.writeFile(dpofBytes, "e:/MISC/AUTPRINT.MRK")) {
            errMsg.append("Make DPOF File error");
            return false;
        }
      return true;
        }
        return false;
  }


  /**
   * Order matters: images and totalSize are set before convertImages, which fills href before
   * writeDpofFile reads it. A failing step calls finish with the error key and sets errMsg, but
   * the later steps still run. Progress reaches 100 and finish gets null only when every step
   * succeeds.
   */
  public final void build() {
    images = new Vector();
    Vector pageImages = job.photos;
    for(int i=0;i<pageImages.size();i++)
     images.addElement(pageImages.elementAt(i));

    StringBuffer errMsg = null;
    for(int i=0; i<images.size(); i++)
        totalSize += ((ImageEntry)images.elementAt(i)).size;

    //delete the dpof dir
        if (!PrintUtils.deleteDirectory ("e:/DPOF/", null)){
        errMsg = new StringBuffer("");
            listener.finish("JAVA_APP_HPPC_QTN_IMAGEPRINTCLIENT_PRINTING_ERROR_NAME");
     }
        listener.setProgress(3);
    // delete the directory of the dpof tag file
        if (!PrintUtils.deleteDirectory ("e:/MISC/", errMsg)){
            errMsg = new StringBuffer("");
            listener.finish("JAVA_APP_HPPC_QTN_IMAGEPRINTCLIENT_PRINTING_ERROR_NAME");
        }

    //convertImage
      listener.setProgress(6);
    try {
        // Exceptions and Errors, such as running out of memory, are reported the same way as a
        // false return.
        if(!convertImages(errMsg)){
            errMsg = new StringBuffer("");
            listener.finish("JAVA_APP_HPPC_QTN_IMAGEPRINTCLIENT_PRINTING_ERROR_NAME");
        } 
    }
    catch(Exception e) {
        errMsg = new StringBuffer("");
            listener.finish("JAVA_APP_HPPC_QTN_IMAGEPRINTCLIENT_PRINTING_ERROR_NAME");
    } 
    catch (Error e) {
        errMsg = new StringBuffer("");
            listener.finish("JAVA_APP_HPPC_QTN_IMAGEPRINTCLIENT_PRINTING_ERROR_NAME");
    }   
    
    try {
        if(!writeDpofFile(errMsg)) {
            errMsg = new StringBuffer("");
            listener.finish("JAVA_APP_HPPC_QTN_IMAGEPRINTCLIENT_PRINTING_ERROR_NAME");
        }
    }catch(Exception e) {
        errMsg = new StringBuffer("");
            listener.finish("JAVA_APP_HPPC_QTN_IMAGEPRINTCLIENT_PRINTING_ERROR_NAME");
    } 
    catch (Error e) {
        errMsg = new StringBuffer("");
            listener.finish("JAVA_APP_HPPC_QTN_IMAGEPRINTCLIENT_PRINTING_ERROR_NAME");
    }
    
    if(errMsg == null )
        listener.setProgress(100);
    
    if(errMsg == null )
        listener.finish(null);
  }

      /**
       * Looks only at the e:/ root. When e:/MISC/AUTPRINT.MRK no longer exists, the copies under
       * e:/DPOF are deleted. Any exception is swallowed.
       */
      public static void clearRemovableDpof() {
      FileConnection fc = null;
        try {
            Enumeration roots = FileSystemRegistry.listRoots ();
            while (roots.hasMoreElements ()) {
                String sroot = (String) roots.nextElement ();
                if (sroot.equals ("e:/")) {
                    String file = "file:///" + sroot + "MISC/AUTPRINT.MRK";
                    fc = (FileConnection)Connector.open(file, Connector.READ_WRITE);
                    if(!fc.exists())
                         PrintJob.deleteRecursively("file:///"+sroot+"DPOF");
                    if(fc != null)
                        fc.close();
                }
            }
        }catch(Exception e){};    
    }
    
    /**
     * Deletes depth first. Files are deleted and then closed, subdirectories are closed and then
     * handled by a recursive call, and the directory itself is deleted last. A path that does not
     * exist is left alone, and any exception stops the walk silently.
     */
    private static void deleteRecursively (String path) {
    FileConnection fc = null;
        try{
            fc = (FileConnection) Connector.open (path, Connector.READ_WRITE);
            if(fc.exists()) {
            if (fc.isDirectory()) {
                Enumeration entries = fc.list ();
                    while (entries.hasMoreElements()) {
                        String entry = (String) entries.nextElement ();
                        FileConnection file = null;
                        file = (FileConnection) Connector.open (path+"/"+entry, Connector.READ_WRITE);
                        if (file.isDirectory ()) {
                            if(file != null)
                                file.close();
                            deleteRecursively (path+"/"+entry);
                        } else {
                            file.delete ();
                            if (file != null)
                                file.close();
                        }
                     }
                }
                fc.delete();
                if(fc != null)
                    fc.close();
            }
         }catch(Exception e){};
    }
}
