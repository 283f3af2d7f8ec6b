package valdarel;

import com.sun.pdfview.Flag;
import com.sun.pdfview.PDFPage;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.geom.AffineTransform;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.ImageObserver;

import javax.swing.JPanel;

import valdarel.tablet.PenMark;
import valdarel.tablet.PenState;
import valdarel.tablet.TabletPage;

import jpen.PButtonEvent;
import jpen.PKindEvent;
import jpen.PLevel;
import jpen.PLevelEvent;
import jpen.PScrollEvent;
import jpen.PenManager;
import jpen.event.PenListener;

/**
* A simple component for displaying a pdf file
*
* Displays a single page from a PDF file.  Listens for
* mouse, mouse wheel and pen input for panning, zooming and drawing.
*
*/
public class PagePanel
  extends JPanel
  implements ImageObserver, MouseListener, MouseMotionListener, PenListener, MouseWheelListener {

  Image currentImage;
  PDFPage currentPage;
  /**
   * Maps page space to screen pixels. Pen marks and eraser points are stored in page space through
   * its inverse.
   */
  TransformAndInverse XformPage2Screen;
  /**
   * Screen space. After each render it is reset to the whole panel, so pan and zoom rectangles are
   * relative to the current view.
   */
  Rectangle2D clip;
  Rectangle2D prevClip;
  Dimension prevSize;
  Flag flag = new Flag();
  private TabletPage tabletPage;
  int downx, downy;

  public PagePanel() {
    setPreferredSize(new Dimension(800, 600));
    setFocusable(true);
    addMouseListener(this);
    addMouseMotionListener(this);
    addMouseWheelListener(this);

    PenManager pm = new PenManager(this);
    pm.pen.addListener(this);

    XformPage2Screen = new TransformAndInverse();
    setCursor(Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR));
  }

 /**
  * Start drawing the given page.
  *
  * @param page a PDFPage to draw, or null to have nothing drawn
  * @param tp the tablet page holding the strokes drawn on this page
  */
  public synchronized void showPage(PDFPage page, TabletPage tp) {
    // Stopping needs the same size and clip that the running render was started with, which is why
    // prevSize and prevClip are kept.
    if (currentPage != null && prevSize != null) { // stop the old page from appearing
      currentPage.stop(prevSize.width, prevSize.height, prevClip); 
    }
    currentPage = page;
    this.tabletPage = tp;

    if (page == null) { // show nothing
      currentImage = null;
      clip = null;
      XformPage2Screen.setTransform(null);
      repaint();
    } else {
      flag.clear();

      // show the new page
      Dimension sz = getSize();
      // Before layout the panel has zero size. The new page and tablet page are kept, but nothing
      // renders until showPage runs again.
      if (sz.width + sz.height == 0) {
        return;
      }

      // convert the old clip to current screen space
      Rectangle2D useClip = clip;
      // The inverse maps the screen-space clip into page space, which is what the page renderer
      // takes.
      if (clip != null && XformPage2Screen != null) {
        useClip = XformPage2Screen.getInverse().createTransformedShape(clip).getBounds2D();
      }

      // clipped size still is not the full size on the screen.
      // so calculate the whole size, then tell the engine to stop working outside of the clip
      Dimension pageSize = page.getUnstretchedSize(sz.width, sz.height, useClip);
      // Renders in this thread, so getImage returns once the page is drawn or its render has failed.
      currentImage = page.getImage(pageSize.width, pageSize.height, useClip, this, true, true);
      XformPage2Screen.setTransform(page.getInitialTransform(pageSize.width, pageSize.height, useClip));
      // so we know where to stop, remember the valid variables
      prevClip = useClip;
      prevSize = pageSize;

      // with all this in place, we are ready to start drawing the page
      clip = new Rectangle(getSize());
      // A finished render has set the flag through imageUpdate; a failed one never reports there,
      // so the flag is set here and the wait does not block.
      flag.set();
      waitForCurrentPage();
      repaint();
    }
  }

  /** Hook for releasing the current page; currently does nothing */
  public synchronized void flush() {
  }

  public synchronized void paint(Graphics g) {
    Dimension sz = getSize();
    g.setColor(getBackground());
    g.fillRect(0, 0, getWidth(), getHeight());
    if (currentImage == null) {
      g.setColor(Color.black);
      g.drawString("No page selected", getWidth() / 2 - 30, getHeight() / 2);
    } else {
      try {
        Graphics2D g2 = (Graphics2D) g;
        g2.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
        g2.setRenderingHint(RenderingHints.KEY_STROKE_CONTROL, RenderingHints.VALUE_STROKE_PURE);
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        // Clip to the page's box on screen so strokes past the page edge are not painted.
        Rectangle2D screenClip = XformPage2Screen.getTransform().createTransformedShape(currentPage.getBBox()).getBounds2D();
        g2.setClip(screenClip);

        int imwid = currentImage.getWidth(null);
        int imhgt = currentImage.getHeight(null);
        // A finished render fills one dimension exactly and fits in the other. Example: a 800x600
        // panel accepts an 800x566 image.
        if ((imwid == sz.width && imhgt <= sz.height) || (imhgt == sz.height && imwid <= sz.width)) {
          // the image is the exact size we wanted
          g2.drawImage(currentImage, 0, 0, this);
        } else {
          // otherwise, we got an empty or error image from the pdf page,
          // so clear the old page and try to restart.
          flush();

          // if the current page is the one that we want to catch
          // this event for, then restart it
          if (currentPage != null){
            // showPage waits for the render and schedules another repaint.
            showPage(currentPage, tabletPage);
          }

          g2.setColor(Color.red);
          g2.drawLine(0, 0, getWidth(), getHeight());
          g2.drawLine(0, getHeight(), getWidth(), 0);
        }
        // Strokes are stored in page coordinates, so they are drawn through the page-to-screen
        // transform, on top of the component's own translation and scale.
        g2.transform(XformPage2Screen.getTransform());
        tabletPage.drawTabletImage(g2);
      }
      catch (ClassCastException ce) {
        System.out.println("Non Graphics2D being send to PagePanel");
      }
    }
  }

  /**
   * Get the page currently shown
   */
  public PDFPage getPage() {
    return currentPage;
  }

  /**
   * Get the size of the current image, if one has been created
   */
  public Dimension getCurSize() {
    return prevSize;
  }

  /**
   * Get the clip rectangle of the current image, if one has
   * been created
   */
  public Rectangle2D getCurClip() {
    return prevClip;
  }

  public void waitForCurrentPage() {
    flag.waitForFlag();
  }

  public boolean imageUpdate(Image img, int infoflags,
    int x, int y, int width, int height) {
    if ((infoflags & (SOMEBITS | ALLBITS)) != 0) {
      repaint(x, y, width, height);
    }
    // Returning false tells the image producer that no more updates are wanted. The flag releases
    // waitForCurrentPage.
    if ((infoflags & (ALLBITS | ERROR | ABORT)) != 0) {
      flag.set();
      return false;
    }

    return true;
  }

  /** Set the desired clip rectangle in the current component bounds. */
  public void setClip(Rectangle2D clip) {
    this.clip = clip;
    showPage(currentPage, tabletPage);
  }

  public void mousePressed(MouseEvent evt) {
    downx = evt.getX();
    downy = evt.getY();
  }

  public void mouseReleased(MouseEvent evt) {
  }

  public void mouseClicked(MouseEvent evt) {
  }

  public void mouseEntered(MouseEvent evt) {
  }

  public void mouseExited(MouseEvent evt) {
  }

  public void mouseMoved(MouseEvent evt) {
  }

  public void mouseDragged(MouseEvent evt) {
    if (controlPressed) {
      int x = evt.getX();
      int y = evt.getY();

      int dx = x - downx;
      int dy = y - downy;

      // Reset the anchor so each drag step pans only by the movement since the last event.
      downx = x;
      downy = y;

      Dimension sz = getSize();

      // Dragging 10 px right gives a clip at (-10, 0), which moves the page 10 px right.
      setClip(new Rectangle2D.Double(-dx, -dy, sz.getWidth(), sz.getHeight()));
    }
  }

  public void penButtonEvent(PButtonEvent ev) {
  }

  public void penKindEvent(PKindEvent ev) {
  }

  private double lastpenx = 0;
  private double lastpeny = 0;

  public synchronized void penLevelEvent(PLevelEvent ev) {

    // With no tablet page there is nowhere to store marks. Pressure above 0.1 with control up
    // draws or erases; anything else ends the current stroke.
    if (tabletPage == null) {
      return;
    }

    // left mouse or pen ...
    if ((ev.pen.getLevelValue(PLevel.Type.PRESSURE) > 0.1) && !controlPressed) {

      double penx = ev.pen.getLevelValue(PLevel.Type.X);
      double peny = ev.pen.getLevelValue(PLevel.Type.Y);

      // Create a Point2D representing the mouse coords
      Point2D.Double point = new Point2D.Double(penx, peny);
      XformPage2Screen.getInverse().transform(point, point);   // map screen coords into page space

      if (pencilOnEraserOff) {
        PenMark pd = new PenMark();
        pd.setPressure(ev.pen.getLevelValue(PLevel.Type.PRESSURE));
        pd.setPosition(point);

        tabletPage.addPenMark(pd);

        // Ugh, a bit of a hack. Come up with something better here.
        int boxsize = Math.max(6, (int) Math.ceil(PenState.getCurrentPenState().getWidth()));
        // Dirty box spans the last and current screen positions, padded by the pen width (at least
        // 6 px). Example: last (100, 50), now (104, 58), width 2 gives box 97, 47, 10 by 14.
        int rx = (int) Math.floor(Math.min(lastpenx, penx)) - boxsize / 2;
        int ry = (int) Math.floor(Math.min(lastpeny, peny)) - boxsize / 2;
        int width = (int) Math.ceil(Math.abs((lastpenx - penx))) + boxsize;
        int height = (int) Math.ceil(Math.abs((lastpeny - peny))) + boxsize;
        repaint(rx, ry, width, height);

        // Not reset when a stroke ends. The first mark after start measures from 0,0.
        lastpenx = penx;
        lastpeny = peny;
      } else {
        // Erasing removes whole strokes, so the full panel is repainted.
        tabletPage.addEraserPoint(point);
        repaint();
      }
    // end of is pen and not control pressed
    } else { // pen lifted or control pressed: end the current stroke
      // Runs on every low-pressure event, so ending must be harmless when no stroke is open.
      if (pencilOnEraserOff) {
        tabletPage.endPencilStroke();
      } else {
        tabletPage.endEraserStroke();
      }
    }
  }

  public void penScrollEvent(PScrollEvent ev) {
  }

  public void penTock(long availableMillis) {
  }

  public void mouseWheelMoved(MouseWheelEvent e) {
    if (controlPressed) {
      // Each wheel notch scales the view rectangle by 10%, centred on the mouse. Rotation 1 gives
      // 1.1 (more page shown), -1 gives 0.9.
      double zoom = 1 + 0.1 * (e.getWheelRotation());

      double zoomcornerx = e.getX() - getWidth() * zoom / 2;
      double zoomcornery = e.getY() - getHeight() * zoom / 2;

      Rectangle2D.Double newrect = new Rectangle2D.Double(zoomcornerx, zoomcornery, getWidth() * zoom, getHeight() * zoom);

      setClip(newrect);
    }
  }
  /**
   * While set, drag and wheel pan and zoom, and the pen does not draw.
   */
  protected boolean controlPressed = false;

  public void controlPressed(boolean t) {
    controlPressed = t;
  }

  public static class TransformAndInverse {

    private AffineTransform transform;

    public void setTransform(AffineTransform t) {
      transform = t;
    }

    public AffineTransform getTransform() {
      return transform;
    }

    /**
     * Returns null when the transform cannot be inverted. With no transform set, it throws
     * NullPointerException.
     */
    public AffineTransform getInverse() {
      AffineTransform inverse = null;
      try {
        inverse = transform.createInverse();
      } catch (NoninvertibleTransformException nte) {
        System.out.println("Error inverting transform!");
        nte.printStackTrace();
      }
      return inverse;
    }
  }
  protected boolean pencilOnEraserOff = true;

  /**
   * Switching tools closes the other tool's open stroke.
   */
  public void setPencil() {
    pencilOnEraserOff = true;
    if (tabletPage != null) {
      tabletPage.endEraserStroke();
    }
  }

  public void setEraser() {
    pencilOnEraserOff = false;
    if (tabletPage != null) {
      tabletPage.endPencilStroke();
    }
  }
}
