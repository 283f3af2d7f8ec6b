/*
 * Holds one page's strokes. Pen marks go into a current stroke, which is created on the first mark
 * and cleared by endPencilStroke so that the next mark starts a new stroke. Eraser points are
 * paired with the previous point to form a line, and any stroke that this line crosses is removed
 * whole. A null point ends the eraser run.
 */
package valdarel.tablet;

import java.awt.Graphics2D;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.io.Serializable;
import java.util.Iterator;
import java.util.Vector;

public class TabletPage
implements Serializable {

  protected Vector<Stroke> strokes = new Vector<Stroke>();
  protected Stroke currentStroke = null;
  protected Point2D prevEraserPoint;

  public void drawTabletImage(Graphics2D g) {
    Iterator<Stroke> strokeitr = strokes.iterator();
    while (strokeitr.hasNext()) {
      strokeitr.next().draw(g);
    }
  }

  public void addPenMark(PenMark pm) {
    if (currentStroke == null) {
      currentStroke = new SimpleLinearStroke();
      // The stroke is listed at once, so it is drawn while still being drawn with the pen.
      strokes.add(currentStroke);
    }
    currentStroke.addPenMark(pm);
  }

  public synchronized void addEraserPoint(Point2D pd) {
    // The first point after an end only records a position. For points A, B and C, the page erases
    // along A to B and then along B to C.
    if (pd != null && prevEraserPoint != null) {
      doErase(new Line2D.Double(pd, prevEraserPoint));
    }
    prevEraserPoint = pd;
  }

  public void endPencilStroke() {
    if (currentStroke != null) {
      currentStroke.end();
    }
    currentStroke = null;
  }

  public void endEraserStroke() {
    addEraserPoint(null);
  }

  // Remove every stroke crossed by the eraser line
  private synchronized void doErase(Line2D el) {
    // Hits are collected first and removed after the loop, because removing from the Vector during
    // iteration would make its iterator throw ConcurrentModificationException.
    Vector<Stroke> eraseList = new Vector<Stroke>();
    Iterator<Stroke> strokeitr = strokes.iterator();
    while (strokeitr.hasNext()) {
      Stroke stroke = strokeitr.next();
      if (stroke.intersects(el)) {
        eraseList.add(stroke);
      }
    }
    strokes.removeAll(eraseList);
  }

  public String toString() {
    String str = new String();
    str += "\t TabletPage with " + strokes.size() + " strokes";
    Iterator<Stroke> itr = strokes.iterator();
    while (itr.hasNext()) {
      str += "\t" + itr.next() + "\n";
    }
    return str;
  }
}
