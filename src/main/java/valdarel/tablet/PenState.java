/*
 * Pen color and width, plus one static current state that each new SimpleLinearStroke picks up
 * when it is built. Strokes keep a reference to that object, so calling setColor or setWidth on it
 * changes strokes already drawn, while setCurrentPenState only affects strokes made afterwards.
 */
package valdarel.tablet;

import java.awt.Color;
import java.io.Serializable;

public class PenState implements Serializable {

  protected Color c;
  protected float width;

  public PenState() {
    c = Color.RED;
    width = 1f;
  }

  public PenState(PenState ps) {
    // new Color(int) builds an opaque color, so any alpha in the source color is dropped in the
    // copy.
    c = new Color(ps.getColor().getRGB());
    width = ps.getWidth();
  }

  public PenState(Color c, float width) {
    this.c = c;
    this.width = width;
  }

  public void setColor(Color c) {
    this.c = c;
  }

  public Color getColor() {
    return c;
  }

  public void setWidth(float width) {
    this.width = width;
  }

  public float getWidth() {
    return width;
  }

  // The current pen state is static so all classes
  // draw from the same place.
  protected static PenState currentPenState = new PenState();

  public static PenState getCurrentPenState() {
    return currentPenState;
  }

  public static void setCurrentPenState(PenState ps) {
    currentPenState = ps;

  }
}
