package valdarel.tablet;

import java.awt.Graphics2D;
import java.awt.geom.Line2D;

/**
 * Pen marks grouped into one drawable, erasable line.
 */
public interface Stroke {

  // Create an interface for stroked, shape, or point structures.
  public void draw(Graphics2D g2d);
  public void addPenMark(PenMark pm);
  public void end();
  public boolean intersects(Line2D line);
}
