/*
 * Drives the viewer end to end through its public factories and main, opening the two PDFs that
 * TestPdf writes once per class, then pressing buttons, the wheel, the tree and the search field
 * on the event thread and checking page, zoom, dialogs and files. Modal dialogs are caught by
 * dialogAfter, which starts an action later on the event thread and polls Window.getWindows for a
 * new showing dialog; answer or choose then closes them. The viewer is reached through the Next
 * button's adapter, sometimes starting from the static decoder's root pane, and every window is
 * disposed after each test.
 */
package com.melnodor.util.pdf.viewer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.TextArea;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.print.DocFlavor;
import javax.print.MultiDocPrintService;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.StreamPrintServiceFactory;
import javax.print.attribute.AttributeSet;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollBar;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

import com.melnodor.util.pdf.utils.LoadingHelpDlg;

/**
 * The viewer's jobs, each through the public factories or main, as a user starts them.
 */
public class PDFViewerTest {
  /**
   * Written once for the whole class: pdf has the outline and plain has none, and both have four
   * A4 pages and the same annotations.
   */
  static File pdf, plain;

  @BeforeClass
  public static void createPdfs() throws Exception {
    pdf = TestPdf.create(true);
    plain = TestPdf.create(false);
  }

  /**
   * Disposes every window after each test, so leftover frames and dialogs can't be taken as new by
   * dialogAfter or keep a modal loop running into the next test.
   */
  @After
  public void closeWindows() {
    for (Window w : Window.getWindows()) {
      w.dispose();
    }
  }

  // ---- helpers ----

  /** The viewer behind a window, reached through the adapter of its Next button. */
  static PDFViewer viewerOf(Container c) {
    // Searches depth first and returns the viewer from the first button whose first action
    // listener is the Next adapter, through that adapter's adaptee; null comes back when no such
    // button exists.
    for (JButton button : all(c, JButton.class)) {
      if (button.getActionListeners().length > 0 && button.getActionListeners()[0] instanceof IcygenPdfViewer_btnNext_actionAdapter) {
        return ((IcygenPdfViewer_btnNext_actionAdapter) button.getActionListeners()[0]).adaptee;
      }
    }
    return null;
  }

  /**
   * The first match in the depth-first order of all, or null when there is none.
   */
  static <T> T find(Container c, Class<T> type) {
    List<T> found = all(c, type);
    return found.isEmpty() ? null : found.get(0);
  }

  /**
   * Collects matches depth first, each component before its own children, recursing into every
   * container, since any Swing component is one.
   */
  static <T> List<T> all(Container c, Class<T> type) {
    List<T> found = new ArrayList<>();
    for (Component child : c.getComponents()) {
      if (type.isInstance(child)) {
        found.add(type.cast(child));
      }
      if (child instanceof Container) {
        found.addAll(all((Container) child, type));
      }
    }
    return found;
  }

  /**
   * Polls up to 200 times, 50 ms apart, for about ten seconds, then checks once more, so a
   * condition that turns true during the last sleep still passes.
   */
  static void waitUntil(BooleanSupplier condition) throws InterruptedException {
    for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
      Thread.sleep(50);
    }
    assertTrue("timed out", condition.getAsBoolean());
  }

  /** Runs an action on the event thread that opens a modal dialog, and returns that dialog. */
  static Dialog dialogAfter(Runnable action) throws InterruptedException {
    // Windows already showing are noted first, so the dialog found afterwards must be a new one.
    List<Window> before = new ArrayList<>();
    for (Window w : Window.getWindows()) {
      if (w.isShowing()) {
        before.add(w);
      }
    }
    // invokeLater, not invokeAndWait: a modal dialog holds the event call until it closes, which
    // would block this thread. An empty action also works, for a dialog that an earlier action
    // opens next.
    SwingUtilities.invokeLater(action);
    // A one-element array, so the lambda below can hand the found dialog out.
    Dialog[] opened = new Dialog[1];
    waitUntil(() -> {
      for (Window w : Window.getWindows()) {
        // The loading dialog is skipped because the viewer shows it while building, and it is not
        // the dialog the test is waiting for.
        if (w instanceof Dialog && w.isShowing() && !before.contains(w) && !(w instanceof LoadingHelpDlg)) {
          opened[0] = (Dialog) w;
          return true;
        }
      }
      return false;
    });
    return opened[0];
  }

  static void answer(Dialog dialog, int option) throws Exception {
    // Setting the value is what a pressed option button does, and a dialog built by JOptionPane
    // closes when its value changes.
    SwingUtilities.invokeAndWait(() -> find(dialog, JOptionPane.class).setValue(option));
  }

  static void onEdt(Runnable r) throws Exception {
    SwingUtilities.invokeAndWait(r);
  }

  static String selectedBookmark(PDFViewer v) {
    // String.valueOf turns an empty selection into "null" instead of throwing, so the assertion
    // reports it.
    return String.valueOf(v.treeBookmark.getLastSelectedPathComponent());
  }

  // ---- jobs ----

  @Test
  public void mainOpensTheChosenFileCentredAtPageOne() throws Exception {
    // main runs on its own thread, so this thread stays free to find and answer the chooser dialog
    // it opens.
    Thread main = new Thread(() -> PDFViewer.main(new String[0]));
    main.start();
    // An empty action, because main opens the chooser, not anything run here.
    JFileChooser chooser = find(dialogAfter(() -> { }), JFileChooser.class);
    onEdt(() -> {
      chooser.setSelectedFile(pdf);
      chooser.approveSelection();
    });
    // Gives main up to 20 seconds to return after the file is chosen.
    main.join(20000);
    // main hands back no window, so the viewer is found through the static decoder's root pane,
    // which lies in the window just built.
    PDFViewer v = viewerOf(PDFViewer.pdfDecoder.getRootPane());
    JFrame frame = v.getFrame();
    assertTrue(frame.isVisible());
    assertEquals("", frame.getTitle());
    assertEquals(JFrame.EXIT_ON_CLOSE, frame.getDefaultCloseOperation());
    assertEquals(1, v.currentPage);
    // 595 is the A4 width in points; with an outline the frame is 212 wider than that, against 12
    // wider in the test without one.
    assertEquals(new Dimension(595 + 212, 600), frame.getSize());
    Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
    // Centred with integer division: on a 1920 by 1080 screen, x is (1920 - 807) / 2 = 556 and y
    // is (1080 - 600) / 2 = 240.
    assertEquals((screen.width - 807) / 2, frame.getX());
    assertEquals((screen.height - 600) / 2, frame.getY());
  }

  @Test
  public void mainWithFileAndTopicShowsTheTopicsPage() throws Exception {
    // Given a file and a topic, main opens the file with no chooser; the topic "Section" matches
    // "Section Two" by its start, and that bookmark points to page 3.
    PDFViewer.main(new String[] {pdf.getPath(), "Section"});
    PDFViewer v = viewerOf(PDFViewer.pdfDecoder.getRootPane());
    assertTrue(v.getFrame().isVisible());
    assertEquals("Section Two", selectedBookmark(v));
    waitUntil(() -> v.currentPage == 3);
  }

  @Test
  public void dialogsAreModalAsAskedAndOpenAtTheirTopic() throws Exception {
    JFrame owner = new JFrame();
    // The topic "Chapter Three" points to page 4, so both the tree selection and the page are
    // checked; the page is waited for because it changes later.
    JDialog modal = PDFViewer.getNewJDialogInstance(owner, pdf.getPath(), true, "Chapter Three", "Help", true, true);
    PDFViewer v = viewerOf(modal);
    assertTrue(modal.isModal());
    assertEquals("Help", modal.getTitle());
    assertSame(owner, modal.getOwner());
    assertEquals("Chapter Three", selectedBookmark(v));
    waitUntil(() -> v.currentPage == 4);

    // The overload without a topic, with the owner itself a dialog; with the next-to-last flag
    // false, the test expects Print and Save to be disabled.
    JDialog modeless = PDFViewer.getNewJDialogInstance(modal, pdf.getPath(), false, "Help 2", false, true);
    assertFalse(modeless.isModal());
    assertSame(modal, modeless.getOwner());
    assertFalse(viewerOf(modeless).btnPrint.isEnabled());
    assertFalse(viewerOf(modeless).btnSave.isEnabled());
  }

  @Test
  public void aUrlIsReadAndCopiedForSave() throws Exception {
    // Opened from a URL, the viewer keeps the bytes in a separate file, filePdfContent, which must
    // match the source byte for byte.
    JFrame frame = PDFViewer.getNewJFrameInstance(pdf.toURI().toURL(), "From a URL", true, true);
    PDFViewer v = viewerOf(frame);
    assertEquals("From a URL", frame.getTitle());
    assertEquals(4, v.pageCount);
    assertFalse(pdf.equals(v.filePdfContent));
    assertArrayEquals(Files.readAllBytes(pdf.toPath()), Files.readAllBytes(v.filePdfContent.toPath()));
  }

  @Test
  public void buttonsAndTheWheelPageThrough() throws Exception {
    JFrame frame = PDFViewer.getNewJFrameInstance(pdf.getPath(), "Paging", true, true);
    frame.setVisible(true);
    PDFViewer v = viewerOf(frame);
    // doClick runs on the event thread, where Swing expects component calls, and each onEdt
    // returns once the click's handlers have run.
    onEdt(() -> v.btnLast.doClick());
    assertEquals(4, v.currentPage);
    // On the last page Next and Last are disabled and Back and First are enabled; the first page
    // is the mirror case.
    assertFalse(v.btnNext.isEnabled() || v.btnLast.isEnabled());
    assertTrue(v.btnBack.isEnabled() && v.btnFirst.isEnabled());
    onEdt(() -> v.btnFirst.doClick());
    assertEquals(1, v.currentPage);
    assertFalse(v.btnBack.isEnabled() || v.btnFirst.isEnabled());
    onEdt(() -> v.btnNext.doClick());
    onEdt(() -> v.btnNext.doClick());
    onEdt(() -> v.btnBack.doClick());
    // Next, Next, Back from page 1 goes 1, 2, 3, 2.
    assertEquals(2, v.currentPage);

    JScrollBar bar = v.scrollPDF.getVerticalScrollBar();
    // With the bar at its end, one wheel notch down turns to page 3 and puts the bar back at the
    // top; one notch up from the top returns to page 2 with the bar at its lowest position,
    // maximum minus visible amount.
    onEdt(() -> bar.setValue(bar.getMaximum()));
    onEdt(() -> v.scrollPDF.dispatchEvent(wheel(v, 1)));
    assertEquals(3, v.currentPage);
    assertEquals(0, bar.getValue());
    onEdt(() -> v.scrollPDF.dispatchEvent(wheel(v, -1)));
    assertEquals(2, v.currentPage);
    assertEquals(bar.getMaximum() - bar.getVisibleAmount(), bar.getValue());
  }

  static MouseWheelEvent wheel(PDFViewer v, int rotation) {
    // A unit-scroll wheel event at (10, 10) with a scroll amount of 1; a positive rotation scrolls
    // down and a negative one scrolls up.
    return new MouseWheelEvent(v.scrollPDF, MouseEvent.MOUSE_WHEEL, System.currentTimeMillis(), 0, 10, 10, 0, false,
        MouseWheelEvent.WHEEL_UNIT_SCROLL, 1, rotation);
  }

  @Test
  public void zoomRedrawsThePageAtItsScale() throws Exception {
    PDFViewer v = viewerOf(PDFViewer.getNewJFrameInstance(pdf.getPath(), "Zoom", true, true));
    // Index 7 is 250%, the highest level, since Zoom In is then disabled, and index 0 is 50%, the
    // lowest; one step each way moves to the neighbouring entry, 200% and 75%. The decoder's width
    // is 595 times the scale, allowing one pixel for rounding.
    onEdt(() -> v.comboZoomLevel.setSelectedIndex(7));
    assertEquals(2.5f, v.scaling, 0f);
    assertEquals(595 * 2.5, PDFViewer.pdfDecoder.getPreferredSize().width, 1);
    assertFalse(v.btnZoomIn.isEnabled());
    onEdt(() -> v.btnZoomOut.doClick());
    assertEquals("200%", v.comboZoomLevel.getSelectedItem());
    onEdt(() -> v.comboZoomLevel.setSelectedIndex(0));
    assertFalse(v.btnZoomOut.isEnabled());
    assertEquals(595 * 0.5, PDFViewer.pdfDecoder.getPreferredSize().width, 1);
    onEdt(() -> v.btnZoomIn.doClick());
    assertEquals("75%", v.comboZoomLevel.getSelectedItem());
  }

  @Test
  public void bookmarksNestAsTheOutlineAndFollowThePage() throws Exception {
    PDFViewer v = viewerOf(PDFViewer.getNewJFrameInstance(pdf.getPath(), "Bookmarks", true, true));
    DefaultMutableTreeNode root = (DefaultMutableTreeNode) v.treeBookmark.getModel().getRoot();
    // Three top-level nodes, Intro, Chapter One and Chapter Three, with Section Two nested under
    // Chapter One, mirroring the outline TestPdf writes.
    assertEquals(3, root.getChildCount());
    assertEquals("Chapter One", root.getChildAt(1).toString());
    assertEquals("Section Two", root.getChildAt(1).getChildAt(0).toString());
    assertEquals("Chapter Three", root.getChildAt(2).toString());

    DefaultMutableTreeNode last = (DefaultMutableTreeNode) root.getChildAt(2);
    onEdt(() -> {
      v.treeBookmark.setSelectionPath(new TreePath(last.getPath()));
      // the page follows on the event thread, not beside it
      try {
        Thread.sleep(500);
      } catch (InterruptedException e) {
        throw new AssertionError(e);
      }
      // Still page 1 after the half-second wait: the turn to page 4 runs only after this block
      // returns, as the waitUntil below checks.
      assertEquals(1, v.currentPage);
    });
    waitUntil(() -> v.currentPage == 4);
    onEdt(() -> v.btnBack.doClick());
    // Paging back selects the bookmark for the new page: page 3 gives Section Two, and page 2
    // gives Chapter One rather than Intro, although both point to page 2.
    assertEquals("Section Two", selectedBookmark(v));
    onEdt(() -> v.btnBack.doClick());
    assertEquals("Chapter One", selectedBookmark(v));
    assertEquals(2, v.currentPage);
    // page 1 is before the first bookmark; the tree still navigates afterwards
    onEdt(() -> v.btnBack.doClick());
    onEdt(() -> v.treeBookmark.setSelectionPath(new TreePath(last.getPath())));
    waitUntil(() -> v.currentPage == 4);
  }

  @Test
  public void theToggleButtonHidesAndShowsTheBookmarksWhereTheyWere() throws Exception {
    // With the last flag false the bookmarks start hidden, with the divider at 0, and the toggle
    // sits on the button bar pnlButtons.
    PDFViewer v = viewerOf(PDFViewer.getNewJFrameInstance(pdf.getPath(), "Toggle", true, false));
    assertSame(v.pnlButtons, v.btnShowBookmarks.getParent());
    assertEquals(0, v.splitPane.getDividerLocation());
    onEdt(() -> v.btnShowBookmarks.doClick());
    // The bookmarks first show at 200; after the user drags the divider to 150, hiding and showing
    // again returns to 150, not 200. The tooltip comes from the resource bundle and changes with
    // each click.
    assertEquals(200, v.splitPane.getDividerLocation());
    assertEquals(PDFViewer.res.getString("Hide_document"), v.btnShowBookmarks.getToolTipText());
    onEdt(() -> v.splitPane.setDividerLocation(150));
    onEdt(() -> v.btnShowBookmarks.doClick());
    assertEquals(0, v.splitPane.getDividerLocation());
    assertEquals(PDFViewer.res.getString("Display_document"), v.btnShowBookmarks.getToolTipText());
    onEdt(() -> v.btnShowBookmarks.doClick());
    assertEquals(150, v.splitPane.getDividerLocation());
  }

  @Test
  public void typingSelectsTheFirstBookmarkStartingWithTheText() throws Exception {
    PDFViewer v = viewerOf(PDFViewer.getNewJFrameInstance(pdf.getPath(), "Search", true, true));
    // "Chapter" matches Chapter One before Chapter Three because the tree is searched in preorder;
    // the root is skipped, and Intro doesn't start with it.
    type(v, "Chapter");
    waitUntil(() -> v.currentPage == 2);
    assertEquals("Chapter One", selectedBookmark(v));
    type(v, "Nothing like it");
    // Text that matches no bookmark leaves the selection and the page as they were.
    assertEquals("Chapter One", selectedBookmark(v));
    type(v, "Section");
    waitUntil(() -> v.currentPage == 3);
  }

  static void type(PDFViewer v, String text) throws Exception {
    onEdt(() -> {
      v.txtSearchField.setText(text);
      // as the focused field would hand on a released key
      for (KeyListener listener : v.txtSearchField.getKeyListeners()) {
        // Every key listener is called directly, so the field needs no focus; the test varies the
        // field's text, set above, not the key.
        listener.keyReleased(new KeyEvent(v.txtSearchField, KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.VK_A, 'a'));
      }
    });
  }

  @Test
  public void saveCopiesThePdfAddingTheExtensionAndAsksBeforeOverwriting() throws Exception {
    PDFViewer v = viewerOf(PDFViewer.getNewJFrameInstance(pdf.getPath(), "Save", true, true));
    // A fresh temporary folder, so the first save creates copy.pdf instead of finding an old one.
    File dir = Files.createTempDirectory("save").toFile();
    byte[] original = Files.readAllBytes(pdf.toPath());

    // Choosing "copy" writes "copy.pdf", so the extension is added; waiting on the length lets the
    // write finish after the chooser closes.
    choose(dialogAfter(() -> v.btnSave.doClick()), new File(dir, "copy"));
    waitUntil(() -> new File(dir, "copy.pdf").length() == original.length);
    assertArrayEquals(original, Files.readAllBytes(new File(dir, "copy.pdf").toPath()));

    // No on the overwrite prompt asks again; the second name keeps its own case of extension
    choose(dialogAfter(() -> v.btnSave.doClick()), new File(dir, "copy.pdf"));
    // The prompt and the second chooser are opened by the save already under way, so each is
    // caught with an empty action.
    answer(dialogAfter(() -> { }), JOptionPane.NO_OPTION);
    choose(dialogAfter(() -> { }), new File(dir, "other.PDF"));
    waitUntil(() -> new File(dir, "other.PDF").length() == original.length);

    // Cancel leaves the file as it is
    Files.write(new File(dir, "copy.pdf").toPath(), new byte[1]);
    choose(dialogAfter(() -> v.btnSave.doClick()), new File(dir, "copy.pdf"));
    answer(dialogAfter(() -> { }), JOptionPane.CANCEL_OPTION);
    assertEquals(1, new File(dir, "copy.pdf").length());
  }

  @Test
  public void aWriteErrorIsReported() throws Exception {
    PDFViewer v = viewerOf(PDFViewer.getNewJFrameInstance(pdf.getPath(), "Save", true, true));
    // A folder that doesn't exist makes the write fail; the error dialog's title comes from the
    // resource bundle.
    choose(dialogAfter(() -> v.btnSave.doClick()), new File("/no/such/folder/copy.pdf"));
    Dialog error = dialogAfter(() -> { });
    assertEquals(PDFViewer.res.getString("WriteERROR_title"), error.getTitle());
    answer(error, JOptionPane.OK_OPTION);
  }

  /**
   * Sets the file and approves it as the chooser's own button would, on the event thread.
   */
  static void choose(Dialog dialog, File file) throws Exception {
    JFileChooser chooser = find(dialog, JFileChooser.class);
    onEdt(() -> {
      chooser.setSelectedFile(file);
      chooser.approveSelection();
    });
  }

  @Test
  public void printPrintsAtScaleOneOnA4AndKeepsTheZoom() throws Exception {
    ByteArrayOutputStream postScript = new ByteArrayOutputStream();
    // A stream print service writes PostScript into memory, and the lookup registered below offers
    // it as its printer and as the default, so the print dialog sends the job there and nothing
    // goes to paper.
    PrintService printer = StreamPrintServiceFactory.lookupStreamPrintServiceFactories(
        DocFlavor.SERVICE_FORMATTED.PAGEABLE, "application/postscript")[0].getPrintService(postScript);
    PrintServiceLookup.registerServiceProvider(new PrintServiceLookup() {
      public PrintService[] getPrintServices(DocFlavor flavor, AttributeSet attributes) {
        return new PrintService[] {printer};
      }

      public PrintService[] getPrintServices() {
        return new PrintService[] {printer};
      }

      public MultiDocPrintService[] getMultiDocPrintServices(DocFlavor[] flavors, AttributeSet attributes) {
        return new MultiDocPrintService[0];
      }

      public PrintService getDefaultPrintService() {
        return printer;
      }
    });
    PDFViewer v = viewerOf(PDFViewer.getNewJFrameInstance(pdf.getPath(), "Print", true, true));
    // Index 4 is 150%, as the width check at the end shows.
    onEdt(() -> v.comboZoomLevel.setSelectedIndex(4));
    Dialog dialog = dialogAfter(() -> v.btnPrint.doClick());
    JButton print = null;
    // Keeps the last button labelled Print in the dialog; ok is a final copy of it for the lambda.
    for (JButton b : all(dialog, JButton.class)) {
      print = "Print".equals(b.getText()) ? b : print;
    }
    JButton ok = print;
    onEdt(() -> ok.doClick());
    // %%EOF ends the PostScript, so the job is complete before the text is read.
    waitUntil(() -> postScript.toString().contains("%%EOF"));
    String printed = postScript.toString();
    // A page size starting at 595 means A4 at scale 1 whatever the zoom, and the fourth page being
    // present with no fifth means the whole four-page document was printed.
    assertTrue(printed.contains("/PageSize [595.") && printed.contains("%%Page: 4 4") && !printed.contains("%%Page: 5"));
    onEdt(() -> v.btnNext.doClick());
    // Next redraws the page, and its width at 150% shows that printing left the zoom unchanged.
    assertEquals(595 * 1.5, PDFViewer.pdfDecoder.getPreferredSize().width, 1);
  }

  @Test
  public void aClickOnAnAnnotationShowsItsDetails() throws Exception {
    JFrame frame = PDFViewer.getNewJFrameInstance(pdf.getPath(), "Annotations", true, true);
    PDFViewer v = viewerOf(frame);
    // Index 6 is 200%.
    onEdt(() -> v.comboZoomLevel.setSelectedIndex(6));
    onEdt(() -> frame.setVisible(true));
    // at 200%; the note and the attachment are drawn as 18-point icons at their top left
    Dialog link = dialogAfter(() -> mouse(MouseEvent.MOUSE_CLICKED, 200, 200));
    List<String> entries = new ArrayList<>();
    for (JLabel label : all(link, JLabel.class)) {
      entries.add(label.getText());
    }
    // The list of label texts doubles as the failure message, so a miss shows what the dialog
    // held.
    assertTrue(entries.toString(), entries.contains("URI : http://localhost/x"));
    answer(link, JOptionPane.OK_OPTION);
    // (318, 118) and (518, 118) lie 18 pixels inside the top left corners of the note and the
    // attachment, within their icons.
    Dialog note = dialogAfter(() -> mouse(MouseEvent.MOUSE_CLICKED, 318, 118));
    assertEquals("Note title", note.getTitle());
    assertEquals("Note contents", find(note, TextArea.class).getText());
    answer(note, JOptionPane.OK_OPTION);
    Dialog attachment = dialogAfter(() -> mouse(MouseEvent.MOUSE_CLICKED, 518, 118));
    // The attachment holds a file of zero bytes, which the viewer reports as none embedded.
    assertEquals("No file embedded", find(attachment, JOptionPane.class).getMessage());
    answer(attachment, JOptionPane.OK_OPTION);
    Dialog square = dialogAfter(() -> mouse(MouseEvent.MOUSE_CLICKED, 800, 200));
    assertEquals("Unimplemented subtype Square", square.getTitle());
    answer(square, JOptionPane.OK_OPTION);

    // outside every annotation nothing is shown
    onEdt(() -> mouse(MouseEvent.MOUSE_CLICKED, 200, 600));
    // y 600 lies below every annotation, which end at 300, so no dialog should be showing once the
    // click has been handled.
    for (Window w : Window.getWindows()) {
      assertFalse(w instanceof Dialog && w.isShowing());
    }
    // releasing the mouse clears the highlight
    onEdt(() -> PDFViewer.pdfDecoder.setHighlightedAreas(new Rectangle[] {new Rectangle(300, 800, 50, 50)}));
    // (320, 820) lies inside the 50-pixel highlight at (300, 800), so it stays tinted until the
    // release clears it.
    assertFalse(whiteAt(320, 820));
    onEdt(() -> mouse(MouseEvent.MOUSE_RELEASED, 200, 600));
    assertTrue(whiteAt(320, 820));
  }

  static void mouse(int id, int x, int y) {
    // Dispatched straight to the decoder, so x and y are page pixels, independent of the scroll
    // position; button 1, one click.
    PDFViewer.pdfDecoder.dispatchEvent(new MouseEvent(PDFViewer.pdfDecoder, id, 0, 0, x, y, 1, false, MouseEvent.BUTTON1));
  }

  static boolean whiteAt(int x, int y) {
    // An image just large enough to hold (x, y); the decoder paints its page and overlays into it,
    // and that pixel is compared with white.
    BufferedImage page = new BufferedImage(x + 1, y + 1, BufferedImage.TYPE_INT_RGB);
    PDFViewer.pdfDecoder.paint(page.getGraphics());
    return page.getRGB(x, y) == Color.WHITE.getRGB();
  }

  @Test
  public void theLoadingDialogIsShownWhileBuildingAndHiddenAfter() throws Exception {
    boolean[] seen = new boolean[1];
    // Building runs inside getNewJFrameInstance on this thread, so a second thread watches for up
    // to 5 seconds for a showing, modal loading dialog.
    Thread watcher = new Thread(() -> {
      for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end && !seen[0];) {
        for (Window w : Window.getWindows()) {
          seen[0] |= w instanceof LoadingHelpDlg && w.isShowing() && ((Dialog) w).isModal();
        }
        Thread.yield();
      }
    });
    watcher.start();
    PDFViewer.getNewJFrameInstance(pdf.getPath(), "Loading", true, true);
    watcher.join();
    assertTrue(seen[0]);
    // After building, no loading dialog may remain showing, with time allowed for it to close.
    waitUntil(() -> {
      for (Window w : Window.getWindows()) {
        if (w instanceof LoadingHelpDlg && w.isShowing()) {
          return false;
        }
      }
      return true;
    });
  }

  @Test
  public void withoutAnOutlineThePageFillsTheWindow() throws Exception {
    JFrame frame = PDFViewer.getNewJFrameInstance(plain.getPath(), "Plain", true, true);
    PDFViewer v = viewerOf(frame);
    // Without an outline there is no tree, the toggle is hidden, and the scroll pane fills the
    // content pane's centre itself; the frame is the page's 595 points plus 12.
    assertNull(find(frame, JTree.class));
    assertFalse(v.btnShowBookmarks.isVisible());
    assertSame(v.scrollPDF, ((BorderLayout) frame.getContentPane().getLayout()).getLayoutComponent(BorderLayout.CENTER));
    assertEquals(595 + 12, frame.getWidth());
  }

  @Test
  public void aMissingFileIsReportedWithoutACrash() throws Exception {
    // System.err is captured to check that the failure names the file, and it is restored in
    // finally even when an assertion fails.
    PrintStream err = System.err;
    ByteArrayOutputStream printed = new ByteArrayOutputStream();
    System.setErr(new PrintStream(printed, true));
    try {
      JFrame frame = PDFViewer.getNewJFrameInstance("/no/such/file.pdf", "Missing", true, true);
      assertNotNull(frame);
      // A missing file still yields a frame, with a page count of 0.
      assertEquals(0, viewerOf(frame).pageCount);
    } finally {
      System.setErr(err);
    }
    assertTrue(printed.toString().contains("/no/such/file.pdf"));
  }

  @Test
  public void theButtonBarIsFlatWithBordersOnlyUnderTheMouse() throws Exception {
    PDFViewer v = viewerOf(PDFViewer.getNewJFrameInstance(pdf.getPath(), "Toolbar", true, true));
    // The effect of JOutlookToolbar: the bar can't float, and buttons are unfilled and borderless
    // until the mouse enters.
    assertFalse(v.pnlButtons.isFloatable());
    assertFalse(v.btnNext.isContentAreaFilled());
    assertFalse(v.btnNext.isBorderPainted());
    onEdt(() -> v.btnNext.dispatchEvent(new MouseEvent(v.btnNext, MouseEvent.MOUSE_ENTERED, 0, 0, 1, 1, 0, false)));
    assertTrue(v.btnNext.isBorderPainted());
    onEdt(() -> v.btnNext.dispatchEvent(new MouseEvent(v.btnNext, MouseEvent.MOUSE_EXITED, 0, 0, 1, 1, 0, false)));
    assertFalse(v.btnNext.isBorderPainted());
    // a disabled button stays flat
    onEdt(() -> v.btnBack.dispatchEvent(new MouseEvent(v.btnBack, MouseEvent.MOUSE_ENTERED, 0, 0, 1, 1, 0, false)));
    // Back is disabled on page 1, and entering paints the border only of an enabled button.
    assertFalse(v.btnBack.isBorderPainted());
  }
}
