package valdarel;

import com.sun.pdfview.PDFFile;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.KeyboardFocusManager;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.nio.ByteBuffer;
import java.nio.file.Files;

import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JSpinner;
import javax.swing.JToolBar;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;

import valdarel.tablet.PenState;
import valdarel.tablet.TabletFile;

/**
 * The main window: a tool bar above one page panel. Opens a PDF or a saved document, turns its
 * pages, and saves the strokes together with the PDF.
 */
public class MainWindow extends JFrame implements PageChangeListener {

  PagePanel pagePanel = new PagePanel();
  JLabel pageLabel = new JLabel();
  JSpinner widthSpinner = new JSpinner(new SpinnerNumberModel(1.0, 0.5, 20.0, 0.5));
  JFileChooser chooser = new JFileChooser();
  PDFFile pdfFile;
  TabletFile tabletFile;
  int pageno;

  public MainWindow() {
    super("valdarel");
    setDefaultCloseOperation(EXIT_ON_CLOSE);
    JToolBar tools = new JToolBar();
    tools.add(button("Open", () -> {
      if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
        openOrTell(chooser.getSelectedFile());
      }
    }));
    tools.add(button("Save", () -> {
      if (tabletFile != null && chooser.showSaveDialog(this) == JFileChooser.APPROVE_OPTION) {
        try {
          save(chooser.getSelectedFile());
        } catch (IOException ex) {
          JOptionPane.showMessageDialog(this, "Cannot save: " + ex.getMessage());
        }
      }
    }));
    tools.add(button("Previous", () -> gotoPage(pageno - 1)));
    tools.add(button("Next", () -> gotoPage(pageno + 1)));
    tools.add(pageLabel);
    tools.addSeparator();
    tools.add(button("Pencil", pagePanel::setPencil));
    tools.add(button("Eraser", pagePanel::setEraser));
    tools.add(button("Colour", () -> {
      Color c = JColorChooser.showDialog(this, "Pen colour", PenState.getCurrentPenState().getColor());
      if (c != null) {
        PenState.setCurrentPenState(new PenState(c, PenState.getCurrentPenState().getWidth()));
      }
    }));
    tools.add(new JLabel(" Width "));
    tools.add(widthSpinner);
    widthSpinner.setMaximumSize(widthSpinner.getPreferredSize());
    widthSpinner.addChangeListener(e -> PenState.setCurrentPenState(new PenState(
        PenState.getCurrentPenState().getColor(), ((Number) widthSpinner.getValue()).floatValue())));
    add(tools, BorderLayout.NORTH);
    add(pagePanel, BorderLayout.CENTER);

    // Control held anywhere in the window turns drag and wheel into pan and zoom.
    KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventDispatcher(e -> {
      if (e.getKeyCode() == KeyEvent.VK_CONTROL && e.getID() != KeyEvent.KEY_TYPED) {
        pagePanel.controlPressed(e.getID() == KeyEvent.KEY_PRESSED);
      }
      return false;
    });
    pack();
  }

  private static JButton button(String text, Runnable action) {
    JButton b = new JButton(text);
    b.addActionListener(e -> action.run());
    return b;
  }

  /** Zero-based; a page outside the document is not shown and the current one stays */
  public void gotoPage(int pageno) {
    if (tabletFile == null || pageno < 0 || pageno >= tabletFile.numPages()) {
      return;
    }
    this.pageno = pageno;
    // PDFFile counts pages from 1
    pagePanel.showPage(pdfFile.getPage(pageno + 1, true), tabletFile.getPage(pageno));
    pageLabel.setText(" " + (pageno + 1) + " / " + tabletFile.numPages() + " ");
  }

  /** Opens a PDF or a saved document at its first page. On failure the open document stays. */
  public void open(File file) throws IOException {
    TabletFile tf;
    try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
      tf = (TabletFile) in.readObject();
    } catch (StreamCorruptedException notSaved) { // no serialized document, so read it as a PDF
      tf = new TabletFile(new PDFFile(ByteBuffer.wrap(Files.readAllBytes(file.toPath()))).getNumPages());
      tf.setPDFFile(file);
    } catch (ClassNotFoundException | ClassCastException ex) {
      throw new IOException("not a saved document", ex);
    }
    pdfFile = new PDFFile(ByteBuffer.wrap(tf.getPDFByteArray()));
    tabletFile = tf;
    setTitle("valdarel - " + file.getName());
    gotoPage(0);
  }

  void openOrTell(File file) {
    try {
      open(file);
    } catch (IOException ex) {
      JOptionPane.showMessageDialog(this, "Cannot open " + file + ": not a PDF or saved document");
    }
  }

  /** Writes the strokes and the PDF into one file */
  public void save(File file) throws IOException {
    try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
      out.writeObject(tabletFile);
    }
  }

  /** Starts the program, opening the PDF or saved document named on the command line, if any */
  public static void main(String[] args) {
    SwingUtilities.invokeLater(() -> {
      MainWindow window = new MainWindow();
      window.setVisible(true);
      if (args.length > 0) {
        window.openOrTell(new File(args[0]));
      }
    });
  }
}
