/*
 * Shows a small modal dialog, 250 by 100 and not resizable, with a centred label that holds the
 * "Loading_file" text from the viewer resource bundle and a print icon. The dialog is centred on
 * the screen, and it ignores every window event, so it has to be hidden or disposed by the code
 * that opened it.
 */
package com.melnodor.util.pdf.utils;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.WindowEvent;
import java.util.ResourceBundle;

import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

/**
 *Modal dialog shown while a file is loading
 */
public class LoadingHelpDlg extends JDialog
{
  /**
   * The bundle is loaded when the class is loaded, and it must hold the key "Loading_file" that
   * jbInit reads.
   */
  static ResourceBundle res = ResourceBundle.getBundle("com.melnodor.util.pdf.viewer.Res");

  private ImageIcon helpIcon = new ImageIcon(this.getClass().getResource("/com/melnodor/util/pdf/viewer/images/print.png"));
  
  /**
   * Passing true makes the dialog modal over the given frame. jbInit also calls setModal(true), so
   * both constructors end up modal.
   */
  public LoadingHelpDlg(JFrame frame) {
    super(frame, true);
    try {
      jbInit();
    }
    catch(Exception e) {
      e.printStackTrace();
    }
  }

  public LoadingHelpDlg() {
    try {
      jbInit();
    }
    catch(Exception e) {
      e.printStackTrace();
    }
  }
    

  /**
   * Overriding this with an empty body keeps window events from reaching listeners or the default
   * close handling, so the title-bar close button does nothing.
   */
  protected void processWindowEvent(WindowEvent we) {} 

  private void jbInit() throws Exception  {
    this.setSize(250, 100);
    this.setResizable(false);
    this.setModal(true);
    
    lblInfo.setHorizontalAlignment(SwingConstants.CENTER);
    lblInfo.setText(res.getString("Loading_file"));
    lblInfo.setIcon(helpIcon);
    getContentPane().setLayout(borderLayout1);
    getContentPane().add(lblInfo, BorderLayout.CENTER);
    
     //Center the window
    Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
    Dimension frameSize = this.getSize();
    if (frameSize.height > screenSize.height) {
      frameSize.height = screenSize.height;
    }
    if (frameSize.width > screenSize.width) {
      frameSize.width = screenSize.width;
    }
    // If the screen is 1920 by 1080, the window goes to ((1920-250)/2, (1080-100)/2) = (835, 490).
    // Capping the size to the screen first keeps both coordinates from going negative.
    this.setLocation((screenSize.width - frameSize.width) / 2, (screenSize.height - frameSize.height) / 2);
  }
  
  JLabel lblInfo = new JLabel();
  BorderLayout borderLayout1 = new BorderLayout();
}
