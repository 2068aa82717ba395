/*
 * Builds each test PDF with PDFBox in a temporary file that is removed at exit: four A4 pages with
 * their title text, an optional outline added through bookmark, and four annotations side by side
 * on page 1, then saves it. bookmark returns each item so that it can be the parent of nested
 * ones.
 */
package com.melnodor.util.pdf.viewer;

import java.io.ByteArrayInputStream;
import java.io.File;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.common.filespecification.PDComplexFileSpecification;
import org.apache.pdfbox.pdmodel.common.filespecification.PDEmbeddedFile;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;
import org.apache.pdfbox.pdmodel.interactive.action.PDActionURI;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotation;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationFileAttachment;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationLink;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationSquare;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationText;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.destination.PDPageFitDestination;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDDocumentOutline;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDOutlineItem;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDOutlineNode;

/**
 * Writes the PDFs the tests open: four A4 pages titled "Page N"; with an outline, the bookmarks
 * Intro (2), Chapter One (2) holding Section Two (3), and Chapter Three (4); on page 1, four
 * annotations 100 points square in a row from (50, 50) top left: a link to a URI, a text note,
 * a file attachment with no data, a square.
 */
class TestPdf {

  static File create(boolean outline) throws Exception {
    File file = File.createTempFile("viewer", ".pdf");
    // Deleted when the JVM exits, so test runs leave no files behind.
    file.deleteOnExit();
    try (PDDocument doc = new PDDocument()) {
      for (int i = 1; i <= 4; i++) {
        PDPage page = new PDPage(PDRectangle.A4);
        doc.addPage(page);
        try (PDPageContentStream content = new PDPageContentStream(doc, page)) {
          content.beginText();
          // Helvetica is one of the 14 standard fonts, so nothing needs to be embedded.
          content.setFont(new PDType1Font(Standard14Fonts.FontName.HELVETICA), 24);
          // The text starts 72 points from the left and 400 up from the bottom, since PDF
          // coordinates grow upward.
          content.newLineAtOffset(72, 400);
          content.showText("Page " + i);
          content.endText();
        }
      }
      if (outline) {
        PDDocumentOutline root = new PDDocumentOutline();
        doc.getDocumentCatalog().setDocumentOutline(root);
        bookmark(doc, root, "Intro", 2);
        // The inner call returns Chapter One, which becomes the parent of Section Two.
        bookmark(doc, bookmark(doc, root, "Chapter One", 2), "Section Two", 3);
        bookmark(doc, root, "Chapter Three", 4);
      }
      PDAnnotationLink link = new PDAnnotationLink();
      PDActionURI uri = new PDActionURI();
      uri.setURI("http://localhost/x");
      link.setAction(uri);
      PDAnnotationText note = new PDAnnotationText();
      note.setTitlePopup("Note title");
      note.setContents("Note contents");
      PDAnnotationFileAttachment attachment = new PDAnnotationFileAttachment();
      PDComplexFileSpecification spec = new PDComplexFileSpecification();
      // An embedded file of zero bytes, so the attachment has a file specification but no data.
      spec.setEmbeddedFile(new PDEmbeddedFile(doc, new ByteArrayInputStream(new byte[0])));
      attachment.setFile(spec);
      PDAnnotation[] annotations = {link, note, attachment, new PDAnnotationSquare()};
      // PDF y grows upward, so 50 points below the top of an A4 page about 842 high is about 792;
      // each square spans 100 points down from there, and annotation i starts at x 50 + 100 i, so
      // the third one, the attachment, covers x 250 to 350.
      float top = PDRectangle.A4.getHeight() - 50;
      for (int i = 0; i < annotations.length; i++) {
        annotations[i].setRectangle(new PDRectangle(50 + 100 * i, top - 100, 100, 100));
        doc.getPage(0).getAnnotations().add(annotations[i]);
      }
      doc.save(file);
    }
    return file;
  }

  private static PDOutlineItem bookmark(PDDocument doc, PDOutlineNode parent, String title, int page) {
    PDOutlineItem item = new PDOutlineItem();
    item.setTitle(title);
    PDPageFitDestination destination = new PDPageFitDestination();
    // page counts from 1, while getPage counts from 0.
    destination.setPage(doc.getPage(page - 1));
    item.setDestination(destination);
    // addLast keeps the bookmarks in the order they are added.
    parent.addLast(item);
    return item;
  }
}
