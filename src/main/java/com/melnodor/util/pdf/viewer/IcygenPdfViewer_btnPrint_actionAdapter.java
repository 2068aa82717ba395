/*
 * Forwards each action event it receives to btnPrint_actionPerformed on the PDFViewer given at
 * construction, unchanged.
 */
package com.melnodor.util.pdf.viewer;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class IcygenPdfViewer_btnPrint_actionAdapter implements ActionListener {
  PDFViewer adaptee;

  IcygenPdfViewer_btnPrint_actionAdapter(PDFViewer adaptee) {
    this.adaptee = adaptee;
  }

  public void actionPerformed(ActionEvent e) {
    adaptee.btnPrint_actionPerformed(e);
  }
}
