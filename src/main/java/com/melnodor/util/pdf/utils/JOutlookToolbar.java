package com.melnodor.util.pdf.utils;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.JToolBar;
import javax.swing.border.Border;

/**
 * Draws a tool bar flat, Outlook style: the bar can't be floated and its buttons show their
 * border only while the mouse is over them.
 */
public class JOutlookToolbar {
  private JToolBar toolbar;

  // 1 pixel of line and 4 of space keep the 5-pixel insets the viewer gives its buttons.
  private Border flatBorder = BorderFactory.createCompoundBorder(
      BorderFactory.createLineBorder(Color.GRAY), BorderFactory.createEmptyBorder(4, 4, 4, 4));

  public JOutlookToolbar(JToolBar toolbar) {
    this.toolbar = toolbar;
  }

  public void transform() {
    toolbar.setFloatable(false);
    // Only buttons already on the bar when this runs are flattened; a button added later keeps its
    // own look.
    Component[] components = toolbar.getComponents();
    for (int i = 0; i < components.length; i++) {
      if (components[i] instanceof AbstractButton) {
        final AbstractButton button = (AbstractButton) components[i];
        button.setContentAreaFilled(false);
        button.setFocusPainted(false);
        // The border is set while hidden, so its insets already apply and the button does not
        // shift when hovering paints it.
        button.setBorder(flatBorder);
        button.setBorderPainted(false);
        button.addMouseListener(new MouseAdapter() {
          public void mouseEntered(MouseEvent e) {
            // A disabled button gets no border under the mouse, so it stays flat.
            button.setBorderPainted(button.isEnabled());
          }

          public void mouseExited(MouseEvent e) {
            button.setBorderPainted(false);
          }
        });
      }
    }
  }
}
