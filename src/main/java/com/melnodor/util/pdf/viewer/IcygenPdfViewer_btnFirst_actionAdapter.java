/*
 * Forwards each action event it receives to btnFirst_actionPerformed on the PDFViewer given at
 * construction, unchanged.
 */
package com.melnodor.util.pdf.viewer;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class IcygenPdfViewer_btnFirst_actionAdapter implements ActionListener {
  PDFViewer adaptee;

  IcygenPdfViewer_btnFirst_actionAdapter(PDFViewer adaptee) {
    this.adaptee = adaptee;
  }

  public void actionPerformed(ActionEvent e) {
    adaptee.btnFirst_actionPerformed(e);
  }
}
