/*
 * Works on one TabletPage without a window: strokes are built from full-pressure pen marks and
 * then ended, eraser points are fed one at a time, and each test compares the page's remaining
 * strokes.
 */
package valdarel.tablet;

import static org.junit.Assert.assertEquals;

import java.awt.geom.Point2D;
import java.util.Arrays;

import org.junit.Test;

/** The eraser's rules, on the strokes of one page. */
public class TabletPageTest {

  private final TabletPage page = new TabletPage();

  // Draws one ended stroke through the given x, y pairs.
  private Stroke stroke(double... xy) {
    for (int i = 0; i < xy.length; i += 2) {
      PenMark mark = new PenMark();
      mark.setPressure(1f);
      mark.setPosition(new Point2D.Double(xy[i], xy[i + 1]));
      page.addPenMark(mark);
    }
    // Kept before the stroke is ended so tests can compare it against the strokes left on the
    // page.
    Stroke stroke = page.currentStroke;
    page.endPencilStroke();
    return stroke;
  }

  private void erase(double x, double y) {
    page.addEraserPoint(new Point2D.Double(x, y));
  }

  @Test
  public void eraserRemovesTheStrokesItCrossesOrTouchesAndOnlyThose() {
    stroke(0, 0, 10, 0);
    stroke(5, 5, 15, 15);
    Stroke apart = stroke(30, 0, 40, 0);
    // The two eraser points make a segment along x 5 from y -5 to 5, crossing the first stroke at
    // (5,0) and touching the second at its start (5,5); the stroke at x 30 to 40 is untouched.
    erase(5, -5);
    erase(5, 5);
    assertEquals(Arrays.asList(apart), page.strokes);
  }

  @Test
  public void endedEraserStrokeDoesNotJoinItsNextPointToItsLast() {
    Stroke crossed = stroke(0, 0, 10, 0);
    erase(5, -5);
    // Ending the eraser stroke keeps (5,-5) and (5,5) from forming a segment, so nothing crosses y
    // 0.
    page.endEraserStroke();
    erase(5, 5);
    assertEquals(Arrays.asList(crossed), page.strokes);
  }

  @Test
  public void strokeOfFewerThanTwoMarksIsNeverErased() {
    // A single mark at (5,0) lies on the eraser's path yet stays.
    Stroke dot = stroke(5, 0);
    erase(5, -5);
    erase(5, 5);
    assertEquals(Arrays.asList(dot), page.strokes);
  }
}
