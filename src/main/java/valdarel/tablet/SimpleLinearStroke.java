/*
 * Stores a stroke as an ordered list of pen marks and draws it as straight segments between
 * consecutive marks. Color and base width come from the PenState captured at construction. The
 * eraser hit test walks the same segments.
 */
package valdarel.tablet;

import java.awt.BasicStroke;
import java.awt.Graphics2D;
import java.awt.geom.Line2D;
import java.io.Serializable;
import java.util.Iterator;
import java.util.Vector;

public class SimpleLinearStroke implements Stroke, Serializable {

  public SimpleLinearStroke() {
    penState = PenState.getCurrentPenState();
  }

  protected PenState penState;
  protected Vector<PenMark> marks = new Vector<PenMark>();
  protected int x[];
  protected int y[];

  // Fill int arrays from the points.
  public void fillIntArrays() {
    // The cast truncates toward zero, so a mark at (3.7, -2.4) becomes (3, -2).
    x = new int[marks.size()];
    y = new int[marks.size()];

    for (int i = 0; i < marks.size(); i++) {
      x[i] = (int) marks.get(i).p.getX();
      y[i] = (int) marks.get(i).p.getY();
    }
  }

  public void draw(Graphics2D g) {
      g.setColor(penState.getColor());
      Iterator<PenMark> markitr = marks.iterator();
      PenMark prev = null;
      // The first mark only seeds prev, so a stroke with zero or one mark draws nothing.
      if (markitr.hasNext()) {
        prev = markitr.next();
      }

      while (markitr.hasNext()) {
        PenMark pd = markitr.next();
        // Each segment takes its width from its ending mark; with width 4 and pressure 0.5, the
        // segment is 2.0 wide. For three marks, two segments are drawn, sized by marks two and
        // three.
        g.setStroke(new BasicStroke(penState.getWidth() * pd.pressure, BasicStroke.CAP_ROUND, BasicStroke.JOIN_MITER));
        Line2D.Double pline = new Line2D.Double(prev.p, pd.p);
        g.draw(pline);
        prev = pd;
      }
  }

  public String toString() {
    String str = new String();
    Iterator<PenMark> itr = marks.iterator();
    while (itr.hasNext()) {
      str += "\t" + itr.next() + "\n";
    }
    return str;
  }

  public void addPenMark(PenMark pm) {
    marks.add(pm);
  }

  /**
   * No work is needed here; TabletPage ends a stroke by dropping its reference to it.
   */
  public void end() {
  }

  public boolean intersects(Line2D line) {
    Iterator<PenMark> markitr = marks.iterator();
    PenMark prev = null;
    if (markitr.hasNext()) {
      prev = markitr.next();
    }

    while (markitr.hasNext()) {
      PenMark pd = markitr.next();
      // Line2D.linesIntersect also counts touching endpoints and collinear overlap, so an eraser
      // line that grazes a segment still hits it; the first hit returns at once.
      if (Line2D.linesIntersect(line.getX1(), line.getY1(), line.getX2(), line.getY2(), prev.p.getX(), prev.p.getY(), pd.p.getX(), pd.p.getY())) {
        return true;
      }
      prev = pd;
    }
    return false;
  }
}
