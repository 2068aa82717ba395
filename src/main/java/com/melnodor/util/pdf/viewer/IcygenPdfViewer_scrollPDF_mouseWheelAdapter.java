/*
 * Forwards each mouse-wheel event it receives to scrollPDF_mouseWheelMoved on the PDFViewer given
 * at construction, passing the event unchanged.
 */
package com.melnodor.util.pdf.viewer;

import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;

class IcygenPdfViewer_scrollPDF_mouseWheelAdapter implements MouseWheelListener {
  PDFViewer adaptee;

  IcygenPdfViewer_scrollPDF_mouseWheelAdapter(PDFViewer adaptee) {
    this.adaptee = adaptee;
  }

  public void mouseWheelMoved(MouseWheelEvent e) {
    adaptee.scrollPDF_mouseWheelMoved(e);
  }
}
