// Stand-in for the JPen tablet library, which no registry here serves: the system mouse is the pen.
package jpen;

import java.awt.Component;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Listens to the mouse of one component and moves the pen with it. X and Y are the component's
 * pixels; pressure is 1 while the left button is down and 0 otherwise.
 */
public class PenManager {
  public final Pen pen = new Pen();

  public PenManager(Component component) {
    MouseAdapter mouse = new MouseAdapter() {
      public void mousePressed(MouseEvent e) {
        move(e);
      }

      public void mouseReleased(MouseEvent e) {
        move(e);
      }

      public void mouseDragged(MouseEvent e) {
        move(e);
      }

      public void mouseMoved(MouseEvent e) {
        move(e);
      }
    };
    component.addMouseListener(mouse);
    component.addMouseMotionListener(mouse);
  }

  private void move(MouseEvent e) {
    boolean down = (e.getModifiersEx() & InputEvent.BUTTON1_DOWN_MASK) != 0;
    pen.move(e.getX(), e.getY(), down ? 1f : 0f);
  }
}
