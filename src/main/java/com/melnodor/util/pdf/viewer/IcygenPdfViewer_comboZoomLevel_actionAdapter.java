/*
 * Forwards each action event it receives to comboZoomLevel_actionPerformed on the PDFViewer given
 * at construction, passing the event unchanged.
 */
package com.melnodor.util.pdf.viewer;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class IcygenPdfViewer_comboZoomLevel_actionAdapter implements ActionListener {
  PDFViewer adaptee;

  IcygenPdfViewer_comboZoomLevel_actionAdapter(PDFViewer adaptee) {
    this.adaptee = adaptee;
  }

  public void actionPerformed(ActionEvent e) {
    adaptee.comboZoomLevel_actionPerformed(e);
  }
}
