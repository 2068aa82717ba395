/*
 * Checks that JComboButton puts its text on a main button in the centre and a narrow side button
 * at the east, and that clicking the side button shows the menu just below the control.
 */
package com.melnodor.util.pdf.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

import org.junit.Test;

public class JComboButtonTest {

  @Test
  public void theSideButtonShowsTheMenuUnderTheControl() throws Exception {
    JPopupMenu menu = new JPopupMenu();
    menu.add("Open");
    menu.add("Save");
    JComboButton combo = new JComboButton(menu, 24, 24);
    combo.setText("Go");
    JFrame frame = new JFrame();
    // Shown on the event thread, so the buttons get real sizes and screen positions before they
    // are measured.
    SwingUtilities.invokeAndWait(() -> {
      frame.add(combo, BorderLayout.NORTH);
      frame.pack();
      frame.setVisible(true);
    });
    BorderLayout layout = (BorderLayout) combo.getLayout();
    JButton main = (JButton) layout.getLayoutComponent(BorderLayout.CENTER);
    JButton side = (JButton) layout.getLayoutComponent(BorderLayout.EAST);
    // The 24 by 24 given plus the 10-pixel side button makes 34 by 24.
    assertEquals(new Dimension(34, 24), combo.getPreferredSize());
    assertEquals("Go", main.getText());
    assertEquals(10, side.getWidth());

    SwingUtilities.invokeAndWait(() -> side.doClick());
    assertTrue(menu.isVisible());
    // The menu's top is the control's top plus its height of 24.
    assertEquals(combo.getLocationOnScreen().y + 24, menu.getLocationOnScreen().y);
    frame.dispose();
  }
}
