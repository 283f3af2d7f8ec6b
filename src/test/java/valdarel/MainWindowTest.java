/*
 * Drives a real MainWindow on the event dispatch thread against a three-page PDF, reaching its
 * buttons by walking the Swing component tree and feeding made-up mouse and key events straight to
 * the page panel. Each test starts from a fresh window with the default pen state and the PDF open
 * at its first page. Results are read from the page label, the panel's page, its page-to-screen
 * transform, or pixel colours got by painting the panel into an image. Every helper goes through
 * onEdt, so steps run in order and an exception from a step surfaces on the test thread.
 */
package valdarel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics2D;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.nio.file.Files;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import valdarel.tablet.PenState;

/**
 * Opening, writing, erasing, pan and zoom, pages and saving, through the window that the program
 * builds and the mouse and key events that a person makes. Needs a display (Xvfb on a machine
 * without one).
 */
public class MainWindowTest {

  /**
   * A relative path, so the tests need the project root as working directory.
   */
  static final File PDF = new File("src/test/resources/three-pages.pdf");

  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  MainWindow window;
  PagePanel panel;

  /**
   * Unlike Runnable, a step may throw checked exceptions such as the IOException from open or
   * save.
   */
  interface Step {
    void run() throws Exception;
  }

  /**
   * Runs the step synchronously on the event dispatch thread; the one-element array carries any
   * Exception out of the lambda so it can be rethrown here as itself.
   */
  void onEdt(Step step) throws Exception {
    Exception[] failure = new Exception[1];
    SwingUtilities.invokeAndWait(() -> {
      try {
        step.run();
      } catch (Exception e) {
        failure[0] = e;
      }
    });
    if (failure[0] != null) {
      throw failure[0];
    }
  }

  @Before
  public void openWindow() throws Exception {
    // Resets the shared pen state so a colour or width set by one test cannot reach the next.
    PenState.setCurrentPenState(new PenState());
    onEdt(() -> {
      window = new MainWindow();
      panel = window.pagePanel;
      window.setVisible(true);
      window.open(PDF);
    });
  }

  @After
  public void closeWindow() throws Exception {
    onEdt(() -> window.dispose());
  }

  /**
   * Depth-first search returning the first component of the type, or null; when text is given the
   * match is cast to AbstractButton, so text only suits button types.
   */
  static <T extends Component> T find(Container root, Class<T> type, String text) {
    for (Component c : root.getComponents()) {
      if (type.isInstance(c) && (text == null || text.equals(((AbstractButton) c).getText()))) {
        return type.cast(c);
      }
      T found = c instanceof Container ? find((Container) c, type, text) : null;
      if (found != null) {
        return found;
      }
    }
    return null;
  }

  /**
   * doClick runs the button's listeners before returning, which is why the modal Colour button is
   * clicked another way.
   */
  void click(String button) throws Exception {
    onEdt(() -> find(window, JButton.class, button).doClick());
  }

  void mouse(int id, int x, int y, int modifiers) throws Exception {
    // Dispatched straight to the panel, so x and y are panel pixels and no event queue is
    // involved.
    onEdt(() -> panel.dispatchEvent(new MouseEvent(panel, id, System.currentTimeMillis(), modifiers, x, y, 1, false)));
  }

  void drag(int x1, int y1, int x2, int y2, int modifiers) throws Exception {
    // Ten evenly spaced drag events, e.g. from (100,200) to (300,200) they land at x 120, 140 and
    // so on up to 300; the release lacks the button-1 mask, so the pen lifts.
    int down = modifiers | InputEvent.BUTTON1_DOWN_MASK;
    mouse(MouseEvent.MOUSE_PRESSED, x1, y1, down);
    for (int i = 1; i <= 10; i++) {
      mouse(MouseEvent.MOUSE_DRAGGED, x1 + (x2 - x1) * i / 10, y1 + (y2 - y1) * i / 10, down);
    }
    mouse(MouseEvent.MOUSE_RELEASED, x2, y2, modifiers);
  }

  void control(boolean down) throws Exception {
    // A press followed later by a release switches drag and wheel to pan and zoom and back, as the
    // window's key dispatcher watches VK_CONTROL.
    int id = down ? KeyEvent.KEY_PRESSED : KeyEvent.KEY_RELEASED;
    int modifiers = down ? InputEvent.CTRL_DOWN_MASK : 0;
    onEdt(() -> panel.dispatchEvent(new KeyEvent(panel, id, System.currentTimeMillis(), modifiers, KeyEvent.VK_CONTROL, KeyEvent.CHAR_UNDEFINED)));
  }

  /** What the panel shows, painted as on screen */
  BufferedImage shot() throws Exception {
    return shot(1);
  }

  /** What the panel shows, painted as on a display that scales by the given factor */
  BufferedImage shot(int scale) throws Exception {
    // Image and graphics are scaled by the same factor, so panel point (200,200) lands on image
    // pixel (400,400) when scale is 2.
    BufferedImage image = new BufferedImage(scale * panel.getWidth(), scale * panel.getHeight(), BufferedImage.TYPE_INT_RGB);
    onEdt(() -> {
      Graphics2D g = image.createGraphics();
      g.scale(scale, scale);
      panel.paint(g);
    });
    return image;
  }

  static boolean is(Color colour, BufferedImage image, int x, int y) {
    // An exact RGB match, so pixels blended at a stroke's edge do not count; checks probe well
    // inside or well outside strokes.
    return new Color(image.getRGB(x, y)).equals(colour);
  }

  AffineTransform view() {
    // Translation and scale of this transform are the current pan and zoom.
    return panel.XformPage2Screen.getTransform();
  }

  @Test(timeout = 30000)
  public void openingPdfShowsItsFirstPage() throws Exception {
    // The panel's page counts from 1, the same number the label shows as "1 / 3".
    assertEquals(1, panel.getPage().getPageNumber());
    assertEquals("1 / 3", window.pageLabel.getText().trim());
    // the page's frame, drawn 20 points inside its left edge
    assertTrue(is(Color.BLACK, shot(), 53, 300));
    // a page whose picture cannot be decoded shows the rest of the page
    onEdt(() -> window.open(new File("src/test/resources/broken-image.pdf")));
    assertTrue(is(Color.BLACK, shot(), 53, 300));
  }

  @Test
  public void strokesStayOnTheirPageWhenPagesChange() throws Exception {
    // A stroke along y 200 whose middle is at x 200, the pixel checked on each page.
    drag(100, 200, 300, 200, 0);
    click("Next");
    assertEquals(2, panel.getPage().getPageNumber());
    assertEquals("2 / 3", window.pageLabel.getText().trim());
    assertFalse(is(Color.RED, shot(), 200, 200));
    click("Previous");
    assertEquals(1, panel.getPage().getPageNumber());
    assertTrue(is(Color.RED, shot(), 200, 200));
  }

  @Test
  public void mouseWritesAStroke() throws Exception {
    assertFalse(is(Color.RED, shot(), 200, 200));
    drag(100, 200, 300, 200, 0);
    assertTrue(is(Color.RED, shot(), 200, 200));
    // painted at twice the size, as on a scaled display, the stroke stays where it was written
    assertTrue(is(Color.RED, shot(2), 400, 400));
  }

  @Test
  public void eraserRemovesTheStrokeItCrosses() throws Exception {
    drag(100, 200, 300, 200, 0);
    click("Eraser");
    drag(200, 150, 200, 250, 0);
    assertFalse(is(Color.RED, shot(), 150, 200));
    click("Pencil");
    drag(100, 300, 300, 300, 0);
    assertTrue(is(Color.RED, shot(), 200, 300));
  }

  @Test
  public void controlDragPansAndControlWheelZooms() throws Exception {
    double x = view().getTranslateX();
    double scale = view().getScaleX();
    control(true);
    drag(200, 200, 250, 200, InputEvent.CTRL_DOWN_MASK);
    // A 50-pixel drag with Control moves the view's x translation by 50, within one pixel.
    assertEquals(x + 50, view().getTranslateX(), 1);
    // One wheel unit up (rotation -1) with Control held is expected to grow the scale by 1/0.9,
    // e.g. 1.0 becomes about 1.111.
    onEdt(() -> panel.dispatchEvent(new MouseWheelEvent(panel, MouseEvent.MOUSE_WHEEL, System.currentTimeMillis(),
        InputEvent.CTRL_DOWN_MASK, 400, 300, 0, false, MouseWheelEvent.WHEEL_UNIT_SCROLL, 1, -1)));
    assertEquals(scale / 0.9, view().getScaleX(), 0.01);
    // The Control drag left no stroke at its midpoint.
    assertFalse(is(Color.RED, shot(), 225, 200));
    // letting go of Control draws again
    control(false);
    drag(100, 300, 300, 300, 0);
    assertTrue(is(Color.RED, shot(), 200, 300));
  }

  @Test(timeout = 30000)
  public void newColourAndWidthReachOnlyLaterStrokes() throws Exception {
    drag(100, 200, 300, 200, 0);
    // The dialog is modal, so it is opened later on the event thread while this thread polls every
    // 50 ms for a showing JDialog; the test timeout bounds the wait.
    SwingUtilities.invokeLater(() -> find(window, JButton.class, "Colour").doClick());
    JDialog dialog = null;
    while (dialog == null) {
      Thread.sleep(50);
      for (Window w : Window.getWindows()) {
        dialog = w instanceof JDialog && w.isShowing() ? (JDialog) w : dialog;
      }
    }
    JDialog chooser = dialog;
    onEdt(() -> {
      // OK closes the dialog and returns blue to the Colour action; the spinner's change listener
      // then sets width 5 while keeping blue.
      find(chooser, JColorChooser.class, null).setColor(Color.BLUE);
      find(chooser, JButton.class, "OK").doClick();
      window.widthSpinner.setValue(5.0);
    });
    drag(100, 300, 300, 300, 0);
    BufferedImage image = shot();
    // the new stroke is blue and about 13 pixels wide; the old one stays red and about 3 wide
    assertTrue(is(Color.BLUE, image, 200, 305));
    assertTrue(is(Color.RED, image, 200, 200));
    assertFalse(is(Color.RED, image, 200, 205));
  }

  @Test
  public void savedDocumentReopensWithItsStrokesAndPages() throws Exception {
    click("Next");
    drag(100, 200, 300, 200, 0);
    // Saved from the test thread, not through onEdt.
    File saved = folder.newFile("notes.tab");
    window.save(saved);
    // Reopening the plain PDF gives a page 2 without the stroke, so the red found later can only
    // come from the saved file.
    onEdt(() -> window.open(PDF));
    click("Next");
    assertFalse(is(Color.RED, shot(), 200, 200));
    onEdt(() -> window.open(saved));
    assertEquals("1 / 3", window.pageLabel.getText().trim());
    click("Next");
    assertTrue(is(Color.RED, shot(), 200, 200));
  }

  @Test
  public void pagesOutsideTheDocumentAreNotShown() throws Exception {
    // On the first page Previous asks for page -1, which gotoPage ignores.
    click("Previous");
    assertEquals(1, panel.getPage().getPageNumber());
    onEdt(() -> window.gotoPage(3));
    assertEquals(1, panel.getPage().getPageNumber());
    assertEquals("1 / 3", window.pageLabel.getText().trim());
  }

  @Test
  public void fileThatIsNeitherPdfNorSavedDocumentIsRefused() throws Exception {
    File text = folder.newFile("notes.txt");
    // Plain text fails as a serialized stream and then as a PDF.
    Files.write(text.toPath(), "not a document, only some words in a file".getBytes());
    File other = folder.newFile("other.ser");
    try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(other))) {
      // A serialized String reads, but its cast to TabletFile fails, which open turns into an
      // IOException.
      out.writeObject("a serialized string");
    }
    // Moving to page 2 first shows that a refused open leaves the old document and page in place.
    click("Next");
    for (File file : new File[] {text, other}) {
      try {
        onEdt(() -> window.open(file));
        fail("opened " + file);
      } catch (IOException refused) {
        assertEquals(2, panel.getPage().getPageNumber());
        assertEquals("2 / 3", window.pageLabel.getText().trim());
      }
    }
  }
}
