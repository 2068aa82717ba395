/*
 * Stand-in for JPedal's PdfException, on Apache PDFBox: only what the viewer uses.
 */
package org.jpedal.exception;

public class PdfException extends Exception {

  public PdfException(String message, Throwable cause) {
    super(message, cause);
  }
}
