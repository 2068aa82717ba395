/*
 * Stand-in for JPedal's PdfDecoder, on Apache PDFBox: the panel that shows one page of the open
 * document, and the Printable that prints it, with only the members that the viewer calls.
 */
package org.jpedal;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.List;

import javax.swing.JPanel;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotation;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDOutlineItem;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDOutlineNode;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.jpedal.exception.PdfException;
import org.jpedal.objects.PdfAnnots;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class PdfDecoder extends JPanel implements Printable {
  private PDDocument document;
  private float scale = 1f;
  private BufferedImage pageImage;
  private PdfAnnots pageAnnots;
  private Rectangle[] hotspots;
  private Rectangle cursorBox;
  private Color cursorColor;
  private Rectangle[] highlightedAreas;

  public void openPdfFile(String fileName) throws PdfException {
    closePdfFile();
    try {
      document = Loader.loadPDF(new File(fileName));
    } catch (IOException e) {
      throw new PdfException("Can't open " + fileName, e);
    }
  }

  public void openPdfFileFromURL(String url) throws PdfException {
    closePdfFile();
    try (InputStream in = new URL(url).openStream()) {
      document = Loader.loadPDF(in.readAllBytes());
    } catch (IOException e) {
      throw new PdfException("Can't open " + url, e);
    }
  }

  private void closePdfFile() {
    clearScreen();
    try {
      if (document != null) {
        document.close();
      }
    } catch (IOException e) {
      // nothing more to release
    }
    document = null;
  }

  public int getPageCount() {
    return document == null ? 0 : document.getNumberOfPages();
  }

  /** The scale is 1 for 72 dots an inch; the page is the one decodePage draws next. */
  public void setPageParameters(float scale, int page) {
    // Only the scale is kept; the page argument is ignored here, while JPedal's PdfDecoder keeps
    // it as the page to show.
    this.scale = scale;
  }

  /** Renders the page (1 is the first) at the current scale and shows it. */
  public void decodePage(int page) throws Exception {
    PDPage pdPage = document.getPage(page - 1);
    BufferedImage image = new PDFRenderer(document).renderImage(page - 1, scale);
    List<PDAnnotation> annotations = pdPage.getAnnotations();
    PDRectangle crop = pdPage.getCropBox();
    Rectangle[] spots = new Rectangle[annotations.size()];
    for (int i = 0; i < spots.length; i++) {
      PDRectangle r = annotations.get(i).getRectangle();
      if (r != null) {
        spots[i] = new Rectangle(Math.round((r.getLowerLeftX() - crop.getLowerLeftX()) * scale),
            Math.round((crop.getUpperRightY() - r.getUpperRightY()) * scale),
            Math.round(r.getWidth() * scale), Math.round(r.getHeight() * scale));
      }
    }
    pageImage = image;
    pageAnnots = new PdfAnnots(annotations);
    hotspots = spots;
    setPreferredSize(new Dimension(image.getWidth(), image.getHeight()));
    revalidate();
    repaint();
  }

  public void clearScreen() {
    pageImage = null;
    pageAnnots = null;
    hotspots = null;
    repaint();
  }

  /** The annotations of the page decoded last, in the order of getPageHotspots. */
  public PdfAnnots getPdfAnnotsData() {
    return pageAnnots;
  }

  /** The annotation rectangles of the page decoded last, in this panel's coordinates. */
  public Rectangle[] getPageHotspots() {
    return hotspots;
  }

  public boolean hasOutline() {
    return document != null && document.getDocumentCatalog().getDocumentOutline() != null;
  }

  /**
   * The outline as a DOM document: one element for each item, nested as in the PDF, with the
   * attributes title and page (1-based, as text).
   */
  public Document getOutlineAsXML() throws Exception {
    Document xml = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
    Element root = xml.createElement("PDFOutline");
    xml.appendChild(root);
    addOutlineItems(document.getDocumentCatalog().getDocumentOutline(), root, xml);
    return xml;
  }

  private void addOutlineItems(PDOutlineNode node, Element parent, Document xml) throws IOException {
    for (PDOutlineItem item : node.children()) {
      Element element = xml.createElement("title");
      element.setAttribute("title", item.getTitle());
      PDPage page = item.findDestinationPage(document);
      element.setAttribute("page", page == null ? "" : String.valueOf(document.getPages().indexOf(page) + 1));
      parent.appendChild(element);
      addOutlineItems(item, element, xml);
    }
  }

  /** A page format whose paper is the page's size in points. */
  public PageFormat getPageFormat(int page) {
    PageFormat format = new PageFormat();
    if (document != null) {
      PDRectangle box = document.getPage(page - 1).getCropBox();
      Paper paper = new Paper();
      paper.setSize(box.getWidth(), box.getHeight());
      paper.setImageableArea(0, 0, box.getWidth(), box.getHeight());
      format.setPaper(paper);
    }
    return format;
  }

  /** Draws, or given null clears, a box over the page. */
  public void updateCursorBoxOnScreen(Rectangle box, Color color) {
    cursorBox = box;
    cursorColor = color;
    repaint();
  }

  /** Highlights, or given null clears, areas of the page. */
  public void setHighlightedAreas(Rectangle[] areas) {
    highlightedAreas = areas;
    repaint();
  }

  protected void paintComponent(Graphics g) {
    super.paintComponent(g);
    Graphics2D g2 = (Graphics2D) g.create();
    if (pageImage != null) {
      g2.drawImage(pageImage, 0, 0, null);
    }
    if (highlightedAreas != null) {
      g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.4f));
      g2.setColor(Color.YELLOW);
      for (Rectangle area : highlightedAreas) {
        g2.fill(area);
      }
      g2.setComposite(AlphaComposite.SrcOver);
    }
    if (cursorBox != null) {
      g2.setColor(cursorColor == null ? Color.BLUE : cursorColor);
      g2.draw(cursorBox);
    }
    g2.dispose();
  }

  /** Draws page i + 1 at the current scale into the imageable area. */
  public int print(Graphics g, PageFormat format, int i) throws PrinterException {
    if (i >= getPageCount()) {
      return NO_SUCH_PAGE;
    }
    Graphics2D g2 = (Graphics2D) g;
    g2.translate(format.getImageableX(), format.getImageableY());
    // the renderer clears the page with the background colour first
    g2.setBackground(Color.WHITE);
    try {
      new PDFRenderer(document).renderPageToGraphics(i, g2, scale);
    } catch (IOException e) {
      throw new PrinterException(e.getMessage());
    }
    return PAGE_EXISTS;
  }
}
