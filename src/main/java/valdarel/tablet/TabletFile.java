/*
 * Pairs one TabletPage per PDF page with the PDF file's raw bytes, and is Serializable so both can
 * go through Java serialization together. Pages are built only by the int constructor. The bytes
 * are filled only by setPDFFile.
 */
package valdarel.tablet;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.Serializable;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

public class TabletFile implements Serializable {
  protected ArrayList<TabletPage> tabletPages;
  protected int numPages;
  protected byte[] pdfdata;

  /**
   * This constructor leaves numPages at 0 and the page list empty.
   */
  public TabletFile() {
    tabletPages = new ArrayList<TabletPage>();
  }

  public TabletFile(int numPages) {
    this.numPages = numPages;
    tabletPages = new ArrayList<TabletPage>(numPages);
    for (int i = 0; i < numPages; i++) {
      tabletPages.add(new TabletPage());
    }
  }

  /**
   * The index is zero-based; ArrayList.get throws IndexOutOfBoundsException for a page outside 0
   * to numPages minus one.
   */
  public TabletPage getPage(int page) {
    return tabletPages.get(page);
  }

  public int numPages() {
    return numPages;
  }

  public void setPDFFile(File file) throws IOException {
    FileInputStream fs = null;
    try {
      fs = new FileInputStream(file);
      FileChannel fc = fs.getChannel();
      // The array is sized from the channel's size before reading, so if a read fails, pdfdata
      // keeps a partly filled array.
      pdfdata = new byte[(int) fc.size()];

      // I'm sure I could do this with one read, but I just do not get it.
      for (int i = 0; i < pdfdata.length; i++) {
        pdfdata[i] = (byte) fs.read();
      }
    } catch (FileNotFoundException ex) {
      Logger.getLogger(TabletFile.class.getName()).log(Level.SEVERE, null, ex);
      throw ex;
    } catch (IOException ex) {
      Logger.getLogger(TabletFile.class.getName()).log(Level.SEVERE, null, ex);
      throw ex;
    } finally {
      // The stream is closed on every path; a failure to close is only logged, not thrown.
      try {
        if (fs != null) {
          fs.close();
        }
      } catch (IOException ex) {
        Logger.getLogger(TabletFile.class.getName()).log(Level.SEVERE, null, ex);
      }
    }
  }

  public byte[] getPDFByteArray() {
    return pdfdata;
  }

  public String toString() {
    String str = new String();
    Iterator<TabletPage> itr = tabletPages.iterator();
    // The header is followed by each page's text, with each page prefixed by a tab.
    str += "TabletFile with " + tabletPages.size() + " pages";
    while (itr.hasNext()) {
      str += "\t" + itr.next() + "\n";
    }
    return str;
  }
}
