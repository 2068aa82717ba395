/*
 * Forwards each action event it receives to btnNext_actionPerformed on the PDFViewer given at
 * construction, unchanged.
 */
package com.melnodor.util.pdf.viewer;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class IcygenPdfViewer_btnNext_actionAdapter implements ActionListener {
  PDFViewer adaptee;

  IcygenPdfViewer_btnNext_actionAdapter(PDFViewer adaptee) {
    this.adaptee = adaptee;
  }

  public void actionPerformed(ActionEvent e) {
    adaptee.btnNext_actionPerformed(e);
  }
}
