/*
 * Builds a Swing viewer for one PDF at a time. Static factory methods record the print and
 * bookmark options in static fields, then construct a viewer that opens the file in one static
 * PdfDecoder and lays out a toolbar, an optional bookmark tree and the page view inside either a
 * shared static JFrame or a newly created JDialog. The buttons, mouse wheel, zoom combo and
 * bookmark tree each change currentPage or scaling and then call showPage, which decodes the page
 * and, when displayTopicEvent is set, selects the matching bookmark; that flag keeps the tree
 * listener and showPage from driving each other. Because the decoder, frame, dialog and option
 * flags are static, each new viewer clears the shared content pane and takes over the decoder from
 * the previous one.
 */
package com.melnodor.util.pdf.viewer;

import com.melnodor.util.pdf.utils.JOutlookToolbar;
import com.melnodor.util.pdf.utils.LoadingHelpDlg;
import com.melnodor.util.pdf.utils.Utils;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.TextArea;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseWheelEvent;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.filechooser.FileFilter;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import org.jpedal.PdfDecoder;
import org.jpedal.exception.PdfException;
import org.jpedal.objects.PdfAnnots;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Simple pdf viewer with a bookmarks tree.
 * Besides viewing, the document can be saved to another location and a topic
 * can be found using the search box above the bookmarks.
 */
public class PDFViewer {

    /**
     * Localised texts for tooltips, the search placeholder, dialog titles and messages are read
     * from this bundle; a missing key makes getString throw.
     */
    static ResourceBundle res = ResourceBundle.getBundle("com.melnodor.util.pdf.viewer.Res");
    BorderLayout borderLayout1 = new BorderLayout();
    JToolBar pnlButtons = new JToolBar();
    JButton btnBack = new JButton();
    JButton btnNext = new JButton();
    JToggleButton btnShowBookmarks = new JToggleButton();
    JPanel statusPanel = new JPanel();
    JProgressBar statusProgres = new JProgressBar();
    /**
     * Divider position of the split pane, in pixels, used while the bookmarks are open.
     * togleBookmarks saves the current position here before collapsing the pane to 0 and restores
     * it when the pane is reopened; 200 is the width used until then.
     */
    private int lastDeviderLocation = 200;
    /**
     * Static options written by every factory method just before construction and read by jbInit:
     * hasPrint enables both the print and the save button, and bookmarksOpen sets the initial
     * state of the bookmarks toggle. jbInit forces bookmarksOpen to false when the document has no
     * outline.
     */
    private static boolean hasPrint, bookmarksOpen;
    /**
     * Toolbar icons are loaded from the classpath when the viewer is built; each button gets a
     * normal, rollover and disabled variant, and some also a pressed or selected one.
     */
    private ImageIcon helpIcon = new ImageIcon(this.getClass().getResource("/com/melnodor/util/pdf/viewer/images/help.png"));
    private ImageIcon nextIcon = new ImageIcon(this.getClass().getResource("/com/melnodor/util/pdf/viewer/images/next.png"));
    private ImageIcon nextDisabledIcon = new ImageIcon(this.getClass().getResource("/com/melnodor/util/pdf/viewer/images/next_dis.png"));
    private ImageIcon nextOverIcon = new ImageIcon(this.getClass().getResource("/com/melnodor/util/pdf/viewer/images/next_over.png"));
    private ImageIcon nextPressIcon = new ImageIcon(this.getClass().getResource("/com/melnodor/util/pdf/viewer/images/next_press.png"));
    private ImageIcon backIcon = new ImageIcon(this.getClass().getResource("/com/melnodor/util/pdf/viewer/images/back.png"));
    private ImageIcon backDisabledIcon = new ImageIcon(this.getClass().getResource("/com/melnodor/util/pdf/viewer/images/back_dis.png"));
    private ImageIcon backOverIcon = new ImageIcon(this.getClass().getResource("/com/melnodor/util/pdf/viewer/images/back_over.png"));
    private ImageIcon backPressIcon = new ImageIcon(this.getClass().getResource("/com/melnodor/util/pdf/viewer/images/back_press.png"));
    private ImageIcon firstIcon = new ImageIcon(this.getClass().getResource("/com/melnodor/util/pdf/viewer/images/first.png"));
    private ImageIcon firstDisabledIcon = new ImageIcon(this.getClass().getResource("/com/melnodor/util/pdf/viewer/images/first_dis.png"));
    private ImageIcon firstOverIcon = new ImageIcon(this.getClass().getResource("/com/melnodor/util/pdf/viewer/images/first_over.png"));
    private ImageIcon lastIcon = new ImageIcon(this.getClass().getResource("/com/melnodor/util/pdf/viewer/images/last.png"));
    private ImageIcon lastDisabledIcon = new ImageIcon(this.getClass().getResource("/com/melnodor/util/pdf/viewer/images/last_dis.png"));
    private ImageIcon lastOverIcon = new ImageIcon(this.getClass().getResource("/com/melnodor/util/pdf/viewer/images/last_over.png"));
    private ImageIcon zoomInIcon = new ImageIcon(this.getClass().getResource("/com/melnodor/util/pdf/viewer/images/zoomIn.png"));
    private ImageIcon zoomInDisabledIcon = new ImageIcon(this.getClass().getResource("/com/melnodor/util/pdf/viewer/images/zoomIn_dis.png"));
    private ImageIcon zoomInOverIcon = new ImageIcon(this.getClass().getResource("/com/melnodor/util/pdf/viewer/images/zoomIn_over.png"));
    private ImageIcon zoomInPressIcon = new ImageIcon(this.getClass().getResource("/com/melnodor/util/pdf/viewer/images/zoomIn_press.png"));
    private ImageIcon zoomOutIcon = new ImageIcon(this.getClass().getResource("/com/melnodor/util/pdf/viewer/images/zoomOut.png"));
    private ImageIcon zoomOutDisabledIcon = new ImageIcon(this.getClass().getResource("/com/melnodor/util/pdf/viewer/images/zoomOut_dis.png"));
    private ImageIcon zoomOutOverIcon = new ImageIcon(this.getClass().getResource("/com/melnodor/util/pdf/viewer/images/zoomOut_over.png"));
    private ImageIcon zoomOutPressIcon = new ImageIcon(this.getClass().getResource("/com/melnodor/util/pdf/viewer/images/zoomOut_press.png"));
    private ImageIcon saveIcon = new ImageIcon(this.getClass().getResource("/com/melnodor/util/pdf/viewer/images/save.png"));
    private ImageIcon saveOverIcon = new ImageIcon(this.getClass().getResource("/com/melnodor/util/pdf/viewer/images/save_over.png"));
    private ImageIcon savePressIcon = new ImageIcon(this.getClass().getResource("/com/melnodor/util/pdf/viewer/images/save_press.png"));
    private ImageIcon saveDisalbedIcon = new ImageIcon(this.getClass().getResource("/com/melnodor/util/pdf/viewer/images/save_dis.png"));
    JButton btnZoomIn = new JButton();
    JButton btnZoomOut = new JButton();
    JButton btnSave = new JButton();
    /**
     * Suffix added to save targets that lack it, also used by the save dialog filter and for the
     * temp file made for documents opened from a URL.
     */
    final String PDF_FILE_EXTENTION = ".pdf";
    private ImageIcon printIcon = new ImageIcon(this.getClass().getResource("/com/melnodor/util/pdf/viewer/images/print.png"));
    private ImageIcon printOverIcon = new ImageIcon(this.getClass().getResource("/com/melnodor/util/pdf/viewer/images/print_over.png"));
    private ImageIcon printDisabledIcon = new ImageIcon(this.getClass().getResource("/com/melnodor/util/pdf/viewer/images/print_dis.png"));
    private ImageIcon showBookmarksIcon = new ImageIcon(this.getClass().getResource("/com/melnodor/util/pdf/viewer/images/navigator.png"));
    private ImageIcon showBookmarksOverIcon = new ImageIcon(this.getClass().getResource("/com/melnodor/util/pdf/viewer/images/navigator.png"));
    //icons for the tree
    ImageIcon nodeLeafIcon = new ImageIcon(this.getClass().getResource("/com/melnodor/util/pdf/viewer/images/tree_leaf.png"));
    ImageIcon nodeOnIcon = new ImageIcon(this.getClass().getResource("/com/melnodor/util/pdf/viewer/images/tree_folder_open.png"));
    ImageIcon nodeOffIcon = new ImageIcon(this.getClass().getResource("/com/melnodor/util/pdf/viewer/images/tree_folder_close.png"));
    ImageIcon vrOnIcon = new ImageIcon(this.getClass().getResource("/com/melnodor/util/pdf/viewer/images/tree_vratka_on.gif"));
    ImageIcon vrOffIcon = new ImageIcon(this.getClass().getResource("/com/melnodor/util/pdf/viewer/images/tree_vratka_off.gif"));
    /**
     * Mode passed from the factories to initPDFViewer: INIT_JFRAME places the viewer in the static
     * frame, any other value in the static dialog.
     */
    private final static int INIT_JFRAME = 1, INIT_JDIALOG = 2;
    /**
     * One frame shared by all frame-mode viewers unless setFrame replaces it; getFrame, the JFrame
     * factories and main all use it, and jbInit sets its icon even in dialog mode.
     */
    private static JFrame frame = new JFrame();
    /**
     * Replaced by each dialog factory with a new JDialog that has the given owner, title and
     * modality, before the constructor reads it through getDialog.
     */
    private static JDialog dialog = new JDialog();
    /**
     * Set by initPDFViewer to the frame or dialog; used to size and centre the viewer and as the
     * parent of the annotation dialogs.
     */
    private Window window = frame;
    /**
     * Content pane of that window; jbInit empties it and adds the toolbar and page area, and the
     * save and print dialogs use it as their parent.
     */
    private Container pane = frame.getContentPane();
    //this is the application main document/pdf viewer
    static PdfDecoder pdfDecoder = new PdfDecoder();
    /**
     * Annotation data of the page last decoded by showPage; checkLinks indexes it with the
     * position of the clicked hotspot.
     */
    private PdfAnnots pageAnnotations;
    /**
     * Bookmark search box above the tree; it starts with a placeholder text that is selected on
     * focus, so the first keystroke replaces it.
     */
    JTextField txtSearchField = new JTextField();
    /**
     * Filled by readChildNodes from the outline: pageLookupTable maps a bookmark title to its page
     * number as a string, and pageLookupTableReverted maps that page string back to one title. The
     * tree listener uses the first, getPageTitle the second. With duplicate keys the entry read
     * later replaces the earlier one.
     */
    HashMap pageLookupTable = new HashMap(), pageLookupTableReverted = new HashMap();
    /**
     * True while a selection change in the tree is made by code that follows the page rather than
     * by the user. The tree listener does nothing while it is set, so showing a page's bookmark
     * does not queue another page change. displayPreviousPage and displayNextPage set it; showPage
     * and displayTopic clear it in finally blocks.
     */
    private boolean displayTopicEvent = false;
    /**
     * Shown while the viewer is built and hidden afterwards; both steps are queued on the event
     * thread, from jbInit and init.
     */
    LoadingHelpDlg loadingHelpDialog = new LoadingHelpDlg();
    /**
     * Zoom factor for decoding, 1 meaning 100 %; set from the zoom combo and restored after
     * printing.
     */
    float scaling = 1f;
    /**
     * currentPage is 1-based. pageCount stays 0 if the file could not be opened; showPage compares
     * against it to enable the next and last buttons.
     */
    int currentPage = 1, pageCount = 0;
    /**
     * Holds the bookmarks panel on the left and the page view on the right; it is put into the
     * pane only when the document has an outline.
     */
    JSplitPane splitPane = new JSplitPane();
    /**
     * scrollPDF views the decoder component; scrollBookMarks views the bookmark tree.
     */
    JScrollPane scrollPDF = new JScrollPane(), scrollBookMarks = new JScrollPane();
    /**
     * Built by jbInit only when the document has an outline; it stays null otherwise.
     */
    JTree treeBookmark;
    JButton btnFirst = new JButton();
    JButton btnLast = new JButton();
    /**
     * Zoom choices in ascending order; the combo's index into this array drives the zoom buttons,
     * and index 2 ("100%") is selected at start.
     */
    private final String[] ZOOM_LEVELS = new String[]{"50%", "75%", "100%", "125%", "150%", "175%", "200%", "250%"};
    JComboBox comboZoomLevel = new JComboBox(ZOOM_LEVELS);
    JButton btnPrint = new JButton();
    /**
     * Left side of the split pane: search box at the top, tree in the centre and the status bar at
     * the bottom.
     */
    JPanel panelLeft = new JPanel();
    File filePdfContent;//the file holding the pdf content, used when saving

    /**
     * Each factory follows the same order: store hasPrint and bookmarksOpen, then build the
     * viewer, because jbInit reads both during construction. The frame variants set the title and
     * return the shared frame, which the caller still has to show.
     */
    public static JFrame getNewJFrameInstance(String fileName, String frameTitle, boolean hasPrintButton, boolean startWithBookmarksOpen) {
        hasPrint = hasPrintButton;
        bookmarksOpen = startWithBookmarksOpen;
        PDFViewer pdfViewer = new PDFViewer(fileName, INIT_JFRAME, null);
        pdfViewer.getFrame().setTitle(frameTitle);
        return pdfViewer.getFrame();
    }

    /**
     * The dialog has to be created before the constructor runs, since initPDFViewer takes the
     * window and content pane from getDialog. The returned dialog is not made visible here.
     */
    public static JDialog getNewJDialogInstance(JFrame parent, String fileName, boolean modal, String dialogTitle, boolean hasPrintButton, boolean startWithBookmarksOpen) {
        hasPrint = hasPrintButton;
        bookmarksOpen = startWithBookmarksOpen;
        dialog = new JDialog(parent, dialogTitle, modal);
        PDFViewer pdfViewer = new PDFViewer(fileName, INIT_JDIALOG, null);
        return pdfViewer.getDialog();
    }

    /**
     * Same as the variant with a frame owner, with a dialog as owner instead.
     */
    public static JDialog getNewJDialogInstance(JDialog parent, String fileName, boolean modal, String dialogTitle, boolean hasPrintButton, boolean startWithBookmarksOpen) {
        hasPrint = hasPrintButton;
        bookmarksOpen = startWithBookmarksOpen;
        dialog = new JDialog(parent, dialogTitle, modal);
        PDFViewer pdfViewer = new PDFViewer(fileName, INIT_JDIALOG, null);
        return pdfViewer.getDialog();
    }

    /**
     * URL variant of the frame factory: the viewer opens the document from the URL and keeps a
     * temp-file copy for saving.
     */
    public static JFrame getNewJFrameInstance(URL fileName, String frameTitle, boolean hasPrintButton, boolean startWithBookmarksOpen) {
        hasPrint = hasPrintButton;
        bookmarksOpen = startWithBookmarksOpen;
        PDFViewer pdfViewer = new PDFViewer(fileName, INIT_JFRAME, null);
        pdfViewer.getFrame().setTitle(frameTitle);
        return pdfViewer.getFrame();
    }

    /**
     * URL variant of the dialog factory with a frame owner; the dialog is created before
     * construction for the same reason as in the file-name variants.
     */
    public static JDialog getNewJDialogInstance(JFrame parent, URL fileName, boolean modal, String dialogTitle, boolean hasPrintButton, boolean startWithBookmarksOpen) {
        hasPrint = hasPrintButton;
        bookmarksOpen = startWithBookmarksOpen;
        dialog = new JDialog(parent, dialogTitle, modal);
        PDFViewer pdfViewer = new PDFViewer(fileName, INIT_JDIALOG, null);
        return pdfViewer.getDialog();
    }

    /**
     * URL variant of the dialog factory with a dialog owner.
     */
    public static JDialog getNewJDialogInstance(JDialog parent, URL fileName, boolean modal, String dialogTitle, boolean hasPrintButton, boolean startWithBookmarksOpen) {
        hasPrint = hasPrintButton;
        bookmarksOpen = startWithBookmarksOpen;
        dialog = new JDialog(parent, dialogTitle, modal);
        PDFViewer pdfViewer = new PDFViewer(fileName, INIT_JDIALOG, null);
        return pdfViewer.getDialog();
    }

    /**
     * Topic variants pass topicName on to init, which selects the first bookmark found for it
     * after the UI is built; selecting it also moves the view to that bookmark's page.
     */
    public static JFrame getNewJFrameInstance(String fileName, String topicName, String frameTitle, boolean hasPrintButton, boolean startWithBookmarksOpen) {
        hasPrint = hasPrintButton;
        bookmarksOpen = startWithBookmarksOpen;
        PDFViewer pdfViewer = new PDFViewer(fileName, INIT_JFRAME, topicName);
        pdfViewer.getFrame().setTitle(frameTitle);
        return pdfViewer.getFrame();
    }

    /**
     * Topic variant of the dialog factory with a frame owner; the dialog again exists before the
     * constructor reads it.
     */
    public static JDialog getNewJDialogInstance(JFrame parent, String fileName, boolean modal, String topicName, String dialogTitle, boolean hasPrintButton, boolean startWithBookmarksOpen) {
        hasPrint = hasPrintButton;
        bookmarksOpen = startWithBookmarksOpen;
        dialog = new JDialog(parent, dialogTitle, modal);
        PDFViewer pdfViewer = new PDFViewer(fileName, INIT_JDIALOG, topicName);
        return pdfViewer.getDialog();
    }

    /**
     * Topic variant of the dialog factory with a dialog owner.
     */
    public static JDialog getNewJDialogInstance(JDialog parent, String fileName, boolean modal, String topicName, String dialogTitle, boolean hasPrintButton, boolean startWithBookmarksOpen) {
        hasPrint = hasPrintButton;
        bookmarksOpen = startWithBookmarksOpen;
        dialog = new JDialog(parent, dialogTitle, modal);
        PDFViewer pdfViewer = new PDFViewer(fileName, INIT_JDIALOG, topicName);
        return pdfViewer.getDialog();
    }

    /**
     * Sets the title on the static frame directly; that is the same object getFrame returns.
     */
    public static JFrame getNewJFrameInstance(URL fileName, String topicName, String frameTitle, boolean hasPrintButton, boolean startWithBookmarksOpen) {
        hasPrint = hasPrintButton;
        bookmarksOpen = startWithBookmarksOpen;
        PDFViewer pdfViewer = new PDFViewer(fileName, INIT_JFRAME, topicName);
        frame.setTitle(frameTitle);
        return pdfViewer.getFrame();
    }

    /**
     * URL and topic variant of the dialog factory with a frame owner.
     */
    public static JDialog getNewJDialogInstance(JFrame parent, URL fileName, boolean modal, String topicName, String dialogTitle, boolean hasPrintButton, boolean startWithBookmarksOpen) {
        hasPrint = hasPrintButton;
        bookmarksOpen = startWithBookmarksOpen;
        dialog = new JDialog(parent, dialogTitle, modal);
        PDFViewer pdfViewer = new PDFViewer(fileName, INIT_JDIALOG, topicName);
        return pdfViewer.getDialog();
    }

    /**
     * URL and topic variant of the dialog factory with a dialog owner.
     */
    public static JDialog getNewJDialogInstance(JDialog parent, URL fileName, boolean modal, String topicName, String dialogTitle, boolean hasPrintButton, boolean startWithBookmarksOpen) {
        hasPrint = hasPrintButton;
        bookmarksOpen = startWithBookmarksOpen;
        dialog = new JDialog(parent, dialogTitle, modal);
        PDFViewer pdfViewer = new PDFViewer(fileName, INIT_JDIALOG, topicName);
        return pdfViewer.getDialog();
    }

    /**
     * Cell renderer for the bookmark tree that draws the viewer's own folder and leaf icons,
     * falling back to the default renderer's icons when the viewer's icon field is null.
     */
    static class BookmarkTreeRenderer extends DefaultTreeCellRenderer {

        private final PDFViewer viewer;

        BookmarkTreeRenderer(PDFViewer viewer) {
            this.viewer = viewer;
        }

        /**
         * Icon for collapsed bookmarks that have children.
         */
        @Override
        public Icon getClosedIcon() {
            if (viewer.nodeOffIcon != null) {
                return viewer.nodeOffIcon;
            }
            return super.getClosedIcon();
        }

        /**
         * Icon for bookmarks without children.
         */
        @Override
        public Icon getLeafIcon() {
            if (viewer.nodeLeafIcon != null) {
                return viewer.nodeLeafIcon;
            }
            return super.getLeafIcon();
        }

        /**
         * Icon for expanded bookmarks that have children.
         */
        @Override
        public Icon getOpenIcon() {
            if (viewer.nodeOnIcon != null) {
                return viewer.nodeOnIcon;
            }
            return super.getOpenIcon();
        }
    }

    /**
     * Test entry point. With fewer than two arguments a file chooser is shown and the chosen file
     * opens in the shared frame, whose closing exits the program. With two or more arguments,
     * args[0] is the file and args[1] the topic to select, and the chooser is skipped.
     */
    public static void main(String[] args) {
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        try {
            JFileChooser fc = new JFileChooser(".");
            // The argument count is checked first, so the chooser opens only when no file and
            // topic were given.
            if (args.length < 2 && JFileChooser.APPROVE_OPTION == fc.showOpenDialog(null)) {
                JFrame frame = getNewJFrameInstance(fc.getSelectedFile().getAbsolutePath(), "", true, false);
                frame.setVisible(true);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        //To run from files and start with a selected topic: arguments FILE TOPIC
        if (args.length >= 2) {
            JFrame frame = getNewJFrameInstance(args[0], args[1], "This here is sow cool title", true, false);
            frame.setVisible(true);
        }
    }

    /**
     * Opens the file in the shared decoder and remembers it as the source for saving. On
     * PdfException the error is printed, pageCount stays 0 and filePdfContent stays null, and the
     * UI is built anyway.
     */
    private PDFViewer(String fileName, int initMode, String selectedTopic) {
        try {
            pdfDecoder.openPdfFile(fileName);
            pageCount = pdfDecoder.getPageCount();
            filePdfContent = new File(fileName);
        } catch (PdfException ex) {
            ex.printStackTrace();
        }
        init(initMode, selectedTopic);
    }

    /**
     * The decoder reads the document from the URL's string form; the URL is then opened a second
     * time to copy its bytes into a temp file with a .pdf suffix, which saveActionPerformed later
     * copies from. Try-with-resources closes the stream, since copyContent does not.
     */
    private PDFViewer(URL fileUrl, int initMode, String selectedTopic) {
        try {
            pdfDecoder.openPdfFileFromURL(fileUrl.toString());
            pageCount = pdfDecoder.getPageCount();
            try (InputStream is = fileUrl.openStream()) {
                File copy = File.createTempFile("urlFile", PDF_FILE_EXTENTION);
                copyContent(is, copy);
                filePdfContent = copy;
            } catch (Exception ex) {
                //viewing still works, but without the local copy saving will not work
            }
        } catch (PdfException ex) {
            ex.printStackTrace();
        }
        init(initMode, selectedTopic);
    }

    /**
     * Order matters here: initPDFViewer builds the UI and queues the loading dialog's display,
     * then the optional topic is selected, and only then is hiding the dialog queued. The event
     * queue runs tasks in the order they were posted, so the hide runs after the show, even when
     * building throws.
     */
    private void init(int initMode, String selectedTopic) {
        try {
            initPDFViewer(initMode);
            //if a topic was given, try to display it
            if (selectedTopic != null) {
                // Passing false leaves the tree listener active, so selecting the topic's bookmark
                // also queues a jump to its page.
                displayTopic(selectedTopic, false);
            }
        } finally {
            // Queued after the show in jbInit, so the dialog is hidden after it was shown.
            SwingUtilities.invokeLater(new Runnable() {

                public void run() {
                    loadingHelpDialog.setVisible(false);
                }
            });
        }


    }

    /**
     * Selects, expands and scrolls to the bookmark that Utils.findNodeStartsWithText returns for
     * the topic under the tree root. The displayTopicEvent argument tells the tree listener
     * whether to navigate: true only marks the bookmark, false also moves to its page. The flag is
     * cleared in finally whatever happens. With no outline treeBookmark is null, and the exception
     * this raises is caught without a message.
     */
    public void displayTopic(String topicName, boolean displayTopicEvent) {
        try {
            this.displayTopicEvent = displayTopicEvent;
            DefaultMutableTreeNode node = Utils.findNodeStartsWithText((DefaultMutableTreeNode) treeBookmark.getModel().getRoot(), topicName);
            if (node != null) {
                try {
                    TreePath path = new TreePath(node.getPath());
                    treeBookmark.expandPath(path);
                    treeBookmark.setSelectionPath(path);
                    treeBookmark.scrollPathToVisible(path);
                    // Scrolls back to the left edge so the start of a deep bookmark's title stays
                    // visible after scrollPathToVisible.
                    scrollBookMarks.getHorizontalScrollBar().setValue(0);
                } catch (Exception exception) {
                }
            }
        } catch (Exception ex) {
        } finally {
            this.displayTopicEvent = false;
        }
    }

    /**
     * Chooses the frame or dialog as the target, then builds the components, decodes the current
     * page and centres the window. Errors are printed and leave the window partly built.
     */
    private void initPDFViewer(int initMode) {
        if (initMode == INIT_JFRAME) {
            setWindow(frame);
            setPane(getFrame().getContentPane());
        } else {
            setWindow(getDialog());
            setPane(getDialog().getContentPane());
        }


        try {

            jbInit();
            showPage();
            // jbInit has already sized the window, so its size is known here. Each dimension is
            // clamped to the screen before centring; for example, an 807 by 600 window on a 1920
            // by 1080 screen is placed at (556, 240).
            Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
            Dimension frameSize = window.getSize();

            if (frameSize.height > screenSize.height) {
                frameSize.height = screenSize.height;
            }
            if (frameSize.width > screenSize.width) {
                frameSize.width = screenSize.width;
            }

            window.setLocation((screenSize.width - frameSize.width) / 2, (screenSize.height - frameSize.height) / 2);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Lays out the toolbar, the optional bookmark panel and the page view in the pane, and wires
     * the listeners. The outline branch decides what goes into the centre: panelLeft and splitPane
     * are only shown when there is an outline, and the window width is derived from the first
     * page's width.
     */
    private void jbInit() throws Exception {
        // Each step of either scroll bar moves the page by 10 pixels.
        scrollPDF.getVerticalScrollBar().setUnitIncrement(10);
        scrollPDF.getHorizontalScrollBar().setUnitIncrement(10);

        //on the event thread start waiting dialog
        Runnable waitingDialogStarter = new Runnable() {

            public void run() {
                loadingHelpDialog.setVisible(true);
            }
        };
        // The loading dialog is shown on the event thread so that building the UI is not held up
        // by it. init hides it in a finally block, queued after this.
        SwingUtilities.invokeLater(waitingDialogStarter);
        // The icon is set on the static frame also in dialog mode, since getFrame returns the
        // frame in both cases.
        getFrame().setIconImage(helpIcon.getImage());

        // The frame is shared: a viewer built before in it leaves its components there.
        getPane().removeAll();
        // BorderLayout: toolbar at NORTH, split pane or page view at CENTER.
        getPane().setLayout(borderLayout1);

        txtSearchField.setText(res.getString("Type_your_search"));
        txtSearchField.addFocusListener(new FocusAdapter() {

            public void focusGained(FocusEvent e) {
                txtSearchField.selectAll();
            }
        });
        btnNext.setSize(new Dimension(21, 21));
        btnNext.setToolTipText(res.getString("Goto_next_page"));
        // The back, next, first, last, zoom combo, print and wheel listeners are adapter objects
        // built with this viewer; the others are anonymous classes calling this viewer's methods
        // directly.
        btnBack.addActionListener(new IcygenPdfViewer_btnBack_actionAdapter(this));
        btnBack.setIcon(backIcon);
        btnBack.setRolloverEnabled(true);
        btnBack.setRolloverIcon(backOverIcon);
        btnBack.setRolloverSelectedIcon(backOverIcon);
        btnBack.setDisabledIcon(backDisabledIcon);
        btnBack.setSelectedIcon(backPressIcon);
        btnBack.setToolTipText(res.getString("Goto_previous_page"));
        btnNext.addActionListener(new IcygenPdfViewer_btnNext_actionAdapter(this));
        btnNext.setIcon(nextIcon);
        btnNext.setRolloverEnabled(true);
        btnNext.setRolloverIcon(nextOverIcon);
        btnNext.setRolloverSelectedIcon(nextOverIcon);
        btnNext.setDisabledIcon(nextDisabledIcon);
        btnNext.setSelectedIcon(nextPressIcon);
        btnPrint.setIcon(printIcon);
        btnPrint.setRolloverEnabled(true);
        btnPrint.setRolloverIcon(printOverIcon);
        btnPrint.setRolloverSelectedIcon(printOverIcon);
        btnPrint.setDisabledIcon(printDisabledIcon);
        btnPrint.setSelectedIcon(printIcon);
        btnPrint.setToolTipText(res.getString("Print"));
        btnNext.setSize(new Dimension(21, 21));
        btnBack.setSize(new Dimension(21, 21));
        btnPrint.setSize(new Dimension(21, 21));
        btnShowBookmarks.setIcon(showBookmarksIcon);
        btnShowBookmarks.setRolloverEnabled(true);
        btnShowBookmarks.setRolloverIcon(showBookmarksOverIcon);
        btnShowBookmarks.setRolloverSelectedIcon(showBookmarksOverIcon);
        btnShowBookmarks.setDisabledIcon(showBookmarksIcon);
        btnShowBookmarks.setSelectedIcon(showBookmarksIcon);
        // A toggle button changes its selected state before its action fires, so isSelected
        // already holds the new state passed to togleBookmarks.
        btnShowBookmarks.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                togleBookmarks(btnShowBookmarks.isSelected());
            }
        });
        btnFirst.setIcon(firstIcon);
        btnFirst.setRolloverEnabled(true);
        btnFirst.setRolloverIcon(firstOverIcon);
        btnFirst.setRolloverSelectedIcon(firstOverIcon);
        btnFirst.setDisabledIcon(firstDisabledIcon);
        btnFirst.setSelectedIcon(firstIcon);
        btnFirst.addActionListener(new IcygenPdfViewer_btnFirst_actionAdapter(this));
        btnLast.setIcon(lastIcon);
        btnLast.setRolloverEnabled(true);
        btnLast.setRolloverIcon(lastOverIcon);
        btnLast.setRolloverSelectedIcon(lastOverIcon);
        btnLast.setDisabledIcon(lastDisabledIcon);
        btnLast.setSelectedIcon(lastIcon);
        btnLast.addActionListener(new IcygenPdfViewer_btnLast_actionAdapter(this));
        comboZoomLevel.addActionListener(new IcygenPdfViewer_comboZoomLevel_actionAdapter(this));
        btnZoomIn.setIcon(zoomInIcon);
        btnZoomIn.setRolloverEnabled(true);
        btnZoomIn.setRolloverIcon(zoomInOverIcon);
        btnZoomIn.setRolloverSelectedIcon(zoomInOverIcon);
        btnZoomIn.setDisabledIcon(zoomInDisabledIcon);
        btnZoomIn.setSelectedIcon(zoomInIcon);
        btnZoomIn.setPressedIcon(zoomInPressIcon);
        // The zoom buttons only move the combo's selection; setSelectedIndex then fires the
        // combo's action listener registered just above, where the scale is applied.
        btnZoomIn.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {

                increaseZoomLevel();
            }
        });
        btnZoomOut.setIcon(zoomOutIcon);
        btnZoomOut.setRolloverEnabled(true);
        btnZoomOut.setRolloverIcon(zoomOutOverIcon);
        btnZoomOut.setRolloverSelectedIcon(zoomOutOverIcon);
        btnZoomOut.setDisabledIcon(zoomOutDisabledIcon);
        btnZoomOut.setSelectedIcon(zoomOutIcon);
        btnZoomOut.setPressedIcon(zoomOutPressIcon);
        btnZoomOut.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                decreaseZoomLevel();
            }
        });
        btnSave.setIcon(saveIcon);
        btnSave.setRolloverEnabled(true);
        btnSave.setRolloverIcon(saveOverIcon);
        btnSave.setRolloverSelectedIcon(saveOverIcon);
        btnSave.setSelectedIcon(saveIcon);
        btnSave.setPressedIcon(savePressIcon);
        btnSave.setDisabledIcon(saveDisalbedIcon);
        btnSave.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                saveActionPerformed();
            }
        });
        btnSave.setToolTipText(res.getString("Save_as_PDF"));
        btnFirst.setToolTipText(res.getString("Goto_first_page"));
        btnLast.setToolTipText(res.getString("Goto_last_page"));
        btnZoomIn.setToolTipText(res.getString("Zoom_In"));
        btnZoomOut.setToolTipText(res.getString("Zoom_Out"));

        //one border for all buttons
        Border emptyBorder = BorderFactory.createEmptyBorder(5, 5, 5, 5);
        btnPrint.setBorder(emptyBorder);
        btnFirst.setBorder(emptyBorder);
        btnBack.setBorder(emptyBorder);
        btnNext.setBorder(emptyBorder);
        btnLast.setBorder(emptyBorder);
        btnZoomIn.setBorder(emptyBorder);
        btnZoomOut.setBorder(emptyBorder);
        btnSave.setBorder(emptyBorder);

        btnPrint.addActionListener(new IcygenPdfViewer_btnPrint_actionAdapter(this));
        scrollPDF.addMouseWheelListener(new IcygenPdfViewer_scrollPDF_mouseWheelAdapter(this));

        // Only a document with an outline gets the tree, search box and split pane; otherwise the
        // page view fills the centre alone.
        if (pdfDecoder.hasOutline()) {
            //build tree, values and add them to the treeBookmark Table
            DefaultMutableTreeNode top = new DefaultMutableTreeNode(res.getString("Bookmarks"));

            // getOutlineAsXML returns the outline as a DOM document; its first child is taken as
            // the root element whose children are the top-level bookmarks. With no such child the
            // tree shows only the "Bookmarks" root.
            Node rootNode = pdfDecoder.getOutlineAsXML().getFirstChild();
            if (rootNode != null) {
                readChildNodes(rootNode, top);
            }

            treeBookmark = new JTree(top);
            treeBookmark.setCellRenderer(new BookmarkTreeRenderer(this));
            // "left" and "right" are the JSplitPane constraints for its two sides.
            splitPane.add(panelLeft, "left");
            panelLeft.setLayout(new BorderLayout());

            panelLeft.add(scrollBookMarks, BorderLayout.CENTER);
            panelLeft.add(txtSearchField, BorderLayout.NORTH);

            // Opens at lastDeviderLocation, 200 on a new viewer, with a 2-pixel divider;
            // togleBookmarks at the end of jbInit may collapse it again.
            splitPane.setDividerLocation(lastDeviderLocation);
            splitPane.setDividerSize(2);
            // Searches on every key release, so the selection follows each typed character; arrow
            // and other keys also trigger a search with the unchanged text.
            txtSearchField.addKeyListener(new KeyAdapter() {

                public void keyReleased(KeyEvent e) {
                    search(txtSearchField.getText());
                }
            });

            scrollBookMarks.getViewport().add(treeBookmark, null);
            treeBookmark.addTreeSelectionListener(new TreeSelectionListener() {

                //Every time we select a node form treeBookmark, it fallow it in the document
                public void valueChanged(TreeSelectionEvent e) {
                    // Skipped while code moves the selection to follow the page, so following a
                    // page does not schedule another jump.
                    if (!displayTopicEvent) {
                        DefaultMutableTreeNode node = (DefaultMutableTreeNode) treeBookmark.getLastSelectedPathComponent();
                        if (node == null) {
                            return;
                        }
                        Runnable run = new Runnable() {

                            public void run() {
                                try {
                                    // Looks up the page string for the node's title. A title with
                                    // no entry gives null, and an empty or non-numeric page string
                                    // is just as unparsable; Integer.parseInt then throws
                                    // NumberFormatException before currentPage is assigned, so the
                                    // current page stays as it is. If two bookmarks share a title,
                                    // the page of the one read later is used.
                                    String title = (String) node.getUserObject();
                                    String page = (String) pageLookupTable.get(title);
                                    currentPage = Integer.parseInt(page);

                                    showPage();
                                } catch (NumberFormatException ex) {
                                    //just ignore
                                }
                            }
                        };
                        // The page is decoded after the selection event, on the event thread
                        // like the other page controls.
                        SwingUtilities.invokeLater(run);
                    }
                }
            });
            // Single selection, so getLastSelectedPathComponent is the one selected bookmark.
            treeBookmark.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
            getPane().add(splitPane, BorderLayout.CENTER);
            splitPane.add(scrollPDF, "right");
        } else {
            //no outline, so hide the bookmarks button
            btnShowBookmarks.setVisible(false);
            //no bookmarks mean no option for them
            bookmarksOpen = false;
            // With bookmarksOpen false, togleBookmarks at the end of jbInit only records and
            // zeroes the divider of the split pane, which is not on screen here.
            btnShowBookmarks.setEnabled(false);
            //there is no bookmarks panel, no need for the split pane, just add to the pane
            getPane().add(scrollPDF, BorderLayout.CENTER);
        }

        //scrollPDF, that will scroll on pdfDecoder
        scrollPDF.getViewport().add(pdfDecoder);
        // The decoder is shared: clicks on it go to this viewer alone.
        for (MouseListener listener : pdfDecoder.getMouseListeners()) {
            // Earlier viewers left their PdfMouseClicker on the static decoder; removing them
            // before adding this one means a click runs checkLinks once, for this viewer. Other
            // mouse listeners on the decoder are kept.
            if (listener instanceof PdfMouseClicker) {
                pdfDecoder.removeMouseListener(listener);
            }
        }
        pdfDecoder.addMouseListener(new PdfMouseClicker(this));

        // Toolbar order: bookmarks toggle, print, first, back, next, last, a 5-pixel gap, zoom in,
        // zoom out, zoom combo, save.
        getPane().add(pnlButtons, java.awt.BorderLayout.NORTH);
        pnlButtons.add(btnShowBookmarks);
        pnlButtons.add(btnPrint);
        // Print and save are both governed by hasPrint.
        btnPrint.setEnabled(hasPrint);
        pnlButtons.add(btnFirst);
        pnlButtons.add(btnBack);
        pnlButtons.add(btnNext);
        pnlButtons.add(btnLast);

        pnlButtons.addSeparator(new Dimension(5, -1));
        pnlButtons.add(btnZoomIn);
        pnlButtons.add(btnZoomOut);
        pnlButtons.add(comboZoomLevel);
        comboZoomLevel.setPreferredSize(new Dimension(100, 21));
        comboZoomLevel.setMaximumSize(new Dimension(100, 21));
        // Index 2 is "100%". The combo starts on its first entry, so this changes the selection
        // and fires the combo's action listener.
        comboZoomLevel.setSelectedIndex(2);
        pnlButtons.add(btnSave);
        btnSave.setEnabled(hasPrint);

        JOutlookToolbar toolbar = new JOutlookToolbar(
                pnlButtons);
        toolbar.transform();


        // The status bar sits under the tree, so it is only on screen together with the bookmarks
        // panel.
        panelLeft.add(statusPanel, java.awt.BorderLayout.SOUTH);
        statusPanel.setPreferredSize(new Dimension(-1, 18));
        statusPanel.setLayout(new BorderLayout());
        statusPanel.add(statusProgres, BorderLayout.CENTER);
        // Indeterminate progress bar, hidden except while showPage runs.
        statusProgres.setIndeterminate(true);
        statusProgres.setVisible(false);
        // Applies the initial bookmarks state after the split pane is filled; with false the
        // divider position is stored and the left side collapsed.
        togleBookmarks(bookmarksOpen);
        // Width is the first page's width plus 212 pixels with an outline or 12 without; height is
        // fixed at 600. A page 595 wide with an outline gives 807 by 600.
        getWindow().setSize((int) pdfDecoder.getPageFormat(1).getWidth() + (pdfDecoder.hasOutline() ? 212 : 12), 600);

    }

    /**
     * Asks for a target until the user picks a new file, confirms an overwrite or cancels, then
     * copies the bytes of filePdfContent there unchanged.
     */
    private void saveActionPerformed() {
        JFileChooser fc = new JFileChooser();
        fc.setFileFilter(new FileFilter() {

            public boolean accept(File f) {
                return f.isDirectory() || f.getName().toLowerCase().endsWith(PDF_FILE_EXTENTION);
            }

            public String getDescription() {
                return "*" + PDF_FILE_EXTENTION;
            }
        });
        // bSave stays true only after a "No" on the overwrite question, which reopens the chooser.
        String s = "";
        boolean bSave = true;
        do {
            int returnVal = fc.showSaveDialog(getPane());

            // Cancelling or closing the chooser ends without writing.
            if (returnVal != JFileChooser.APPROVE_OPTION) {
                return;
            }
            s = fc.getSelectedFile().getAbsolutePath();
            // Case-insensitive check: "report" becomes "report.pdf", while "Report.PDF" is kept as
            // it is.
            if (!s.toLowerCase().endsWith(PDF_FILE_EXTENTION)) {
                s = s + PDF_FILE_EXTENTION;
            }

            if (new File(s).exists()) {
                int i = JOptionPane.showConfirmDialog(getPane(), res.getString("overwrite"), res.getString("warning"), JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE);
                // Yes leaves the loop and overwrites, No shows the chooser again, and Cancel or
                // closing the question returns without writing.
                switch (i) {
                    case JOptionPane.YES_OPTION:
                        bSave = false;
                        break;
                    case JOptionPane.NO_OPTION:
                        break;
                    default:
                        return;

                }
            } else {
                // A name that does not exist yet needs no confirmation.
                bSave = false;
            }
        } while (bSave);
        // Copies the local copy of the PDF. For documents opened from a URL this is the temp
        // file, which is unset if the copy failed; then the write error is shown.
        try (FileInputStream in = new FileInputStream(filePdfContent)) {
            // copyContent creates or truncates the target; a target that cannot be created or a
            // failing read also ends in the write error message.
            copyContent(in, new File(s));
        } catch (Exception ex) {
            JOptionPane.showMessageDialog(getPane(), res.getString("WriteERROR"), res.getString("WriteERROR_title"), JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Shows or hides the bookmarks side by moving the split pane divider rather than removing
     * components. Hiding saves the divider position and sets position and width to 0; showing
     * restores the saved position with a 2-pixel divider. For example, a divider dragged to 260
     * and then hidden comes back at 260.
     */
    private void togleBookmarks(boolean visible) {
        // Keeps the toggle button in step when the state is set from code, as jbInit does at
        // startup.
        if (btnShowBookmarks.isSelected() != visible) {
            btnShowBookmarks.setSelected(visible);
        }
        if (visible) {
            btnShowBookmarks.setToolTipText(res.getString("Hide_document"));
            splitPane.setDividerLocation(lastDeviderLocation);
            splitPane.setDividerSize(2);
        } else {
            btnShowBookmarks.setToolTipText(res.getString("Display_document"));
            lastDeviderLocation = splitPane.getDividerLocation();
            splitPane.setDividerLocation(0);
            splitPane.setDividerSize(0);
        }

    }

    /**
     * The mouse wheel handler also calls this, passing null; the event is not used.
     */
    void btnBack_actionPerformed(ActionEvent e) {
        displayPreviousPage();
    }

    /**
     * Moves one page back and scrolls to the top. Setting displayTopicEvent makes showPage select
     * the bookmark that covers the new page without the tree listener jumping again.
     */
    private void displayPreviousPage() {
        currentPage--;
        displayTopicEvent = true;
        showPage();
        scrollPDF.getVerticalScrollBar().setValue(0);
    }

//listener events for the search Textfield
    final void search(String prefix) {
        // Selects the bookmark that Utils.findNodeStartsWithText returns for the typed text under
        // the root. displayTopicEvent is not set here, so the selection also reaches the tree
        // listener and the view jumps to that bookmark's page while typing. Text with no match
        // leaves the selection unchanged.
        DefaultMutableTreeNode foundNode = Utils.findNodeStartsWithText((DefaultMutableTreeNode) treeBookmark.getModel().getRoot(), prefix);
        if (foundNode == null) {
            return;
        }
        try {
            TreePath path = new TreePath(foundNode.getPath());
            treeBookmark.expandPath(path);
            treeBookmark.setSelectionPath(path);
            treeBookmark.scrollPathToVisible(path);
        } catch (Exception exception) {
        }
    }

//setUp for the pdfDecoder, listen to links clicks, releases, ecc.
    private static class PdfMouseClicker extends MouseAdapter {

        /**
         * The viewer whose checkLinks handles clicks; jbInit removes older instances from the
         * shared decoder so only the latest viewer gets them.
         */
        private final PDFViewer viewer;

        private PdfMouseClicker(PDFViewer viewer) {
            this.viewer = viewer;
        }

        /**
         * Presses are ignored; only full clicks open annotation details.
         */
        public void mousePressed(MouseEvent event) {
        }

        /**
         * Exceptions from checkLinks, for example from missing annotation data, are dropped
         * without a message.
         */
        public void mouseClicked(MouseEvent event) {
            try {
                viewer.checkLinks(true, event);
            } catch (Exception ex) {
            }
        }

        public void mouseReleased(MouseEvent event) {
            // Removes possible selection (blue rectangle).
            pdfDecoder.updateCursorBoxOnScreen(null, null);
            // Removes possible highlighted parts.
            pdfDecoder.setHighlightedAreas(null);
        }
    }

    /** shows the details of the annotation under the mouse when it is clicked
     */
    public void checkLinks(boolean mouseClicked, MouseEvent e) throws Exception {
        // Hotspots are the clickable rectangles of the current page; the index of a hit is used as
        // the annotation index into pageAnnotations, so both are expected in the same order. With
        // no hotspots nothing happens.
        Rectangle[] hotSpots = pdfDecoder.getPageHotspots();
        if (hotSpots != null) {
            int count = hotSpots.length;
            int matchFound = -1;
            for (int i = 0; i < count; i++) {
                if ((hotSpots[i] != null) && (hotSpots[i].contains(e.getX(), e.getY()))) {
                    matchFound = i;
                    // Setting i to count ends the loop, so the first rectangle containing the
                    // point wins when several overlap.
                    i = count;
                }
            }
            if (matchFound != -1) {
                if (mouseClicked) {
                    // Raw annotation dictionary; "A" is its action entry, which may be absent.
                    Map annotDetails = pageAnnotations.getAnnotRawData(matchFound);
                    Map annotAction = (Map) annotDetails.get("A");

                    String subtype = pageAnnotations.getAnnotSubType(matchFound);
                    // A link with an action lists each action key and value as a "key : value"
                    // label in a plain message dialog; a link without an action falls through to
                    // the generic branch at the end.
                    if (subtype.equals("Link") && annotAction != null) {
                        Iterator keys = annotAction.keySet().iterator();
                        JPanel details = new JPanel();
                        details.setLayout(new BoxLayout(details, BoxLayout.Y_AXIS));
                        while (keys.hasNext()) {
                            String nextKey = (String) keys.next();
                            details.add(new JLabel(nextKey + " : " + annotAction.get(nextKey)));
                        }
                        JOptionPane.showMessageDialog(window, details, "Annotation Properties", JOptionPane.PLAIN_MESSAGE);
                    } else if (subtype.equals("Text")) {
                        // "T" holds the title and "Contents" the text; missing values are replaced
                        // by fixed placeholders before the text is shown in an AWT TextArea.
                        String title = pageAnnotations.getField(matchFound, "T");
                        if (title == null) {
                            title = "No title";
                        }
                        String contents = pageAnnotations.getField(matchFound, "Contents");
                        if (contents == null) {
                            contents = "No Contents";
                        }
                        JOptionPane.showMessageDialog(window, new TextArea(contents), title, JOptionPane.PLAIN_MESSAGE);
                    } //Test the FileAttachment for the FS type
                    else if (subtype.equals("FileAttachment")) {
                        // Walks FS, then EF, then F down to the decoded stream, stopping at the
                        // first missing map; a message is shown only when the last map exists but
                        // has no "DecodedStream" bytes.
                        Map fileDetails = (Map) annotDetails.get("FS");
                        if (fileDetails != null) {
                            fileDetails = (Map) fileDetails.get("EF");
                        }

                        if (fileDetails != null) {
                            fileDetails = (Map) fileDetails.get("F");
                        }

                        if (fileDetails != null) {
                            byte[] file = (byte[]) fileDetails.get("DecodedStream");
                            if (file == null) {
                                JOptionPane.showMessageDialog(window, "No file embedded");
                            }
                        }
                    } else {
                        //unknown type
                        System.out.println(pageAnnotations);

                        // Any other subtype, and a link without an action, shows every raw entry
                        // of the annotation, with the subtype in the dialog title.
                        JPanel details = new JPanel();
                        details.setLayout(new BoxLayout(details, BoxLayout.Y_AXIS));
                        Iterator keys = annotDetails.keySet().iterator();
                        while (keys.hasNext()) {
                            String nextKey = (String) keys.next();
                            details.add(new JLabel(nextKey + " : " + annotDetails.get(nextKey)));
                        }
                        JOptionPane.showMessageDialog(window, details, "Unimplemented subtype " + subtype, JOptionPane.PLAIN_MESSAGE);
                    }
                } else {
                    // With mouseClicked false a hit is only logged to standard output.
                    System.out.println(" Entered link " + matchFound);
                }
            }
        }
    }

    /**
     * Delegates to displayNextPage; the mouse wheel handler also calls this with null.
     */
    void btnNext_actionPerformed(ActionEvent e) {
        displayNextPage();
    }

    /**
     * Mirror of displayPreviousPage: one page forward, bookmark selection follows the page, and
     * the view is scrolled to the top.
     */
    private void displayNextPage() {
        currentPage++;
        displayTopicEvent = true;
        showPage();
        scrollPDF.getVerticalScrollBar().setValue(0);
    }

    /**
     * display the current page
     */
    private void showPage() {
        // The progress bar is shown at the start and hidden in the outer finally, so it is hidden
        // again even when decoding or the bookmark update fails.
        try {
            statusProgres.setVisible(true);
            statusProgres.setValue(0);
            System.err.println("currentPage  " + currentPage);
            // Navigation buttons follow the page: on page 1 back and first are disabled, on the
            // last page next and last. A one-page document disables all four.
            btnBack.setEnabled(currentPage == 1 ? false : true);
            btnFirst.setEnabled(currentPage == 1 ? false : true);
            btnNext.setEnabled(currentPage == pageCount ? false : true);
            btnLast.setEnabled(currentPage == pageCount ? false : true);

            try {
                // The decoder is cleared and given the scale and page before decoding; the page's
                // annotations are fetched after the decode so checkLinks works on the page now on
                // screen. Decoding errors are dropped.
                pdfDecoder.clearScreen();
                pdfDecoder.setPageParameters(scaling, currentPage);
                System.out.println("Decode page started");
                pdfDecoder.decodePage(currentPage);
                pageAnnotations = pdfDecoder.getPdfAnnotsData();
                System.out.println("Decode page started ended");

                //Show the page decode in the gui
                pdfDecoder.updateUI();
            } catch (Exception ex) {
            }
            try {
                // Only navigation that sets displayTopicEvent moves the tree selection;
                // getPageTitle finds the bookmark at or before this page, and displayTopic is
                // called with true so the selection change does not navigate again.
                if (displayTopicEvent) {
                    String topicTitle = getPageTitle(currentPage);
                    if (topicTitle != null) {
                        displayTopic(topicTitle, true);
                    }
                }
            } catch (Exception ex) {
                System.err.println(ex.getMessage());
            } finally {
                // Cleared also when no bookmark title was found, so later clicks in the tree
                // navigate again.
                displayTopicEvent = false;
            }
        } finally {
            statusProgres.setVisible(false);
        }
    }

    /**
     * Returns the title of the bookmark with the highest page number not above iSearchPage. For
     * bookmarks on pages "1", "5" and "9", page 7 gives the title stored for "5". With no bookmark
     * at or before the page, the lookup of "0" returns null and toString throws; showPage catches
     * that and prints it.
     */
    private String getPageTitle(int iSearchPage) {
        Iterator keys = pageLookupTableReverted.keySet().iterator();
        int iPageWithTitle = 0;
        while (keys.hasNext()) {
            int i = Integer.parseInt((String) keys.next());
            if (iSearchPage >= i) {
                iPageWithTitle = Math.max(i, iPageWithTitle);
            }
        }
        return pageLookupTableReverted.get(iPageWithTitle + "").toString();
    }

    /**
     * Jumps to page 1; displayTopicEvent is left false, so the bookmark selection is not moved.
     */
    void btnFirst_actionPerformed(ActionEvent e) {
        currentPage = 1;
        showPage();
    }

    /**
     * Jumps to the last page, leaving the bookmark selection as btnFirst_actionPerformed does.
     */
    void btnLast_actionPerformed(ActionEvent e) {
        currentPage = pageCount;
        showPage();
    }

    /**
     * Copies the outline DOM into the tree depth-first, one tree node per child, with title and
     * page read from the "title" and "page" attributes. Each child is cast to Element, so the
     * outline is expected to hold elements only. getAttribute returns an empty string for a
     * missing attribute, which then serves as title or page key.
     */
    private void readChildNodes(Node rootNode, DefaultMutableTreeNode topNode) {
        NodeList children = rootNode.getChildNodes();
        int childCount = children.getLength();
        for (int i = 0; i < childCount; i++) {
            Node child = children.item(i);
            Element currentElement = (Element) child;
            String title = currentElement.getAttribute("title");
            String page = currentElement.getAttribute("page");

            pageLookupTable.put(title, page);
            // For two titles on page "1", say "Intro" and then "Scope", the reverted map keeps
            // "Scope", the one read later.
            pageLookupTableReverted.put(page, title);//we can have more then 1 titles pointing to the same page
            DefaultMutableTreeNode childNode = new DefaultMutableTreeNode(title);

            topNode.add(childNode);
            if (child.hasChildNodes()) {
                readChildNodes(child, childNode);
            }
        }
    }

    /**
     * Each index maps to a ZOOM_LEVELS entry, so zoom in is disabled at the last entry
     * and zoom out at the first. The text before "%" becomes the scale: "125%" gives 125 / 100 =
     * 1.25.
     */
    void comboZoomLevel_actionPerformed(ActionEvent e) {
        btnZoomIn.setEnabled(comboZoomLevel.getSelectedIndex() < ZOOM_LEVELS.length - 1);
        btnZoomOut.setEnabled(comboZoomLevel.getSelectedIndex() > 0);
        String s = comboZoomLevel.getSelectedItem().toString();
        s = s.substring(0, s.indexOf("%"));
        scaling = Integer.parseInt(s) / 100f;
        // Redraws the current page at the new scale; the page number is kept.
        showPage();
    }

    /**
     * Relies on btnZoomIn being disabled at the last index, so the index stays within ZOOM_LEVELS.
     */
    void increaseZoomLevel() {
        comboZoomLevel.setSelectedIndex(comboZoomLevel.getSelectedIndex() + 1);
    }

    /**
     * Relies on btnZoomOut being disabled at index 0, so the index stays at or above 0.
     */
    void decreaseZoomLevel() {
        comboZoomLevel.setSelectedIndex(comboZoomLevel.getSelectedIndex() - 1);
    }

    /**
     * Copies in chunks of 4096 bytes until read returns -1. The target file is created or
     * truncated, and closed even when copying fails. The input stream is not closed here.
     */
    private void copyContent(InputStream from, File to) throws IOException {
        try (FileOutputStream fos = new FileOutputStream(to)) {
            byte[] abyt = new byte[4096];
            int iRead = 0;
            while ((iRead = from.read(abyt)) != -1) {
                fos.write(abyt, 0, iRead);
            }
            fos.flush();
        }
    }

    /**
     * Prints through the decoder at scale 1 on an A4 page format, then restores the screen scale.
     * The print dialog decides whether anything is printed; after cancelling, the scale is still
     * restored.
     */
    void btnPrint_actionPerformed(ActionEvent e) {
        pdfDecoder.setPageParameters(1f, currentPage);

        /**
         * get a printerjob
         */
        PrinterJob printJob = PrinterJob.getPrinterJob();

        //reset orientation and papersize
        PageFormat pf = pdfDecoder.getPageFormat(1);
        // Paper sizes are in units of 1/72 inch: 595 by 842 is A4, and the printable area starts
        // 10 units from the top-left corner and is 585 by 832.
        Paper paper = new Paper();
        //as default we use A4
        paper.setSize(595, 842);
        paper.setImageableArea(10, 10, 585, 832);
        pf.setPaper(paper);
        //the decoder is what gets printed
        printJob.setPrintable(pdfDecoder, pf);

        // Only PrinterException is shown to the user, with its message under the "Print" title.
        if (printJob.printDialog()) {
            try {
                printJob.print();
            } catch (PrinterException ex) {
                JOptionPane.showMessageDialog(getPane(), ex.getMessage(), res.getString("Print"), JOptionPane.ERROR_MESSAGE);
            }
        }
        // Restores the on-screen scale for the current page for later decoding.
        pdfDecoder.setPageParameters(scaling, currentPage);
    }

    /**
     * Turns pages when the wheel keeps moving past an end of the view. Rolling up at the top of
     * any page but the first goes back a page and scrolls to its bottom, so reading continues
     * upward; rolling down at the bottom of any page but the last goes forward, and
     * displayNextPage scrolls to the top.
     */
    void scrollPDF_mouseWheelMoved(MouseWheelEvent e) {
        //when the user scrolls the window to an end, then continues to use the mouse wheel, load the prev/next page
        JScrollBar vert = scrollPDF.getVerticalScrollBar();

        // getWheelRotation is negative when the wheel is rolled up.
        if (e.getWheelRotation() < 0 && vert.getValue() == 0 && currentPage != 1) {
            this.btnBack_actionPerformed(null);
            // Overrides the scroll to the top done in displayPreviousPage.
            vert.setValue(vert.getMaximum());
            return;
        } else if (e.getWheelRotation() > 0 && vert.getValue() + vert.getVisibleAmount() == vert.getMaximum() && currentPage != pageCount) {
            // The bottom is reached when value plus visible amount equals the maximum: with a
            // maximum of 1200 and 600 visible, at a value of 600.
            btnNext_actionPerformed(null);
            return;
        }
    }

    //Getters and setters
    public JDialog getDialog() {
        // Returns the static dialog, the one last created by a dialog factory or set through
        // setDialog.
        return dialog;
    }

    public JFrame getFrame() {
        // Static frame shared by all frame-mode viewers.
        return frame;
    }

    public Container getPane() {
        return pane;
    }

    public Window getWindow() {
        return window;
    }

    /**
     * Writes the static field, so it changes the dialog for every viewer that later calls
     * getDialog.
     */
    public void setDialog(JDialog dialog) {
        PDFViewer.dialog = dialog;
    }

    /**
     * Writes the static frame, shared the same way by every viewer.
     */
    public void setFrame(JFrame frame) {
        PDFViewer.frame = frame;
    }

    /**
     * pane and window are per instance; initPDFViewer sets them from the frame or dialog.
     */
    public void setPane(Container pane) {
        this.pane = pane;
    }

    public void setWindow(Window window) {
        this.window = window;
    }
}
