/*
 * Builds a split button: a main button of caller-given size, plus a 10-pixel-wide side button on
 * its east edge, inside a BorderLayout panel. Clicking the side button pops up the supplied
 * JPopupMenu just below the whole control. The setters and addActionListener forward icon, text,
 * tooltip and listener calls to the main button only, so the side button keeps only its
 * menu-opening behaviour.
 */
package com.melnodor.util.pdf.utils;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;

public class JComboButton extends JPanel {
  private JPopupMenu menu;
  private JButton menuButton;
  private JButton mainButton;

  /**
   * The main button gets the same w by h for its current, preferred, maximum and minimum size, and
   * the side button gets 10 by h, so BorderLayout keeps both at those sizes. The panel is w+10
   * wide, so with w=80 and h=24 it is 90 by 24.
   */
  public JComboButton(JPopupMenu menu, int w, int h){
    this.menu = menu;

    mainButton = new JButton();
    menuButton = new JButton();

    mainButton.setSize(new Dimension(w, h));
    mainButton.setPreferredSize(new Dimension(w, h));
    mainButton.setMaximumSize(new Dimension(w, h));
    mainButton.setMinimumSize(new Dimension(w, h));

    menuButton.setSize(new Dimension(10, h));
    menuButton.setPreferredSize(new Dimension(10, h));
    menuButton.setMaximumSize(new Dimension(10, h));
    menuButton.setMinimumSize(new Dimension(10, h));

    setSize(w + 10, h);
    setPreferredSize(new Dimension(w+10, h));
    setMaximumSize(new Dimension(w+10, h));

    // Now add the the two buttons
    setLayout(new BorderLayout());
    add(mainButton, BorderLayout.CENTER);
    add(menuButton, BorderLayout.EAST);
    // The side button shows the menu just under the control.
    menuButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // getHeight resolves to the enclosing panel, because ActionListener has no such method.
        // The menu therefore opens at x 0 and y equal to the control's full height, directly under
        // both buttons.
        JComboButton.this.menu.show(JComboButton.this, 0, getHeight());
      }
    });
  }

  public void setIcon(Icon i){
    mainButton.setIcon(i);
  }

  /**
   * Listeners are attached only to the main button, so a click on the side button never reaches
   * them.
   */
  public void addActionListener(ActionListener al){
    mainButton.addActionListener(al);
  }

  public void setRolloverEnabled(boolean b) {
    mainButton.setRolloverEnabled(b);
  }

  public void setRolloverIcon(Icon i) {
    mainButton.setRolloverIcon(i);
  }

  public void setRolloverSelectedIcon(Icon i) {
    mainButton.setRolloverSelectedIcon(i);
  }

  public void setDisabledIcon(Icon i) {
    mainButton.setDisabledIcon(i);
  }

  public void setSelectedIcon(Icon i) {
    mainButton.setSelectedIcon(i);
  }

  public void setToolTipText(String tti) {
    mainButton.setToolTipText(tti);
  }

  public void setText(String t) {
    mainButton.setText(t);
  }

  /**
   * Paints by delegating straight to JPanel, with nothing drawn on top.
   */
  public void paint(Graphics g) {
    super.paint(g);
  }
}
