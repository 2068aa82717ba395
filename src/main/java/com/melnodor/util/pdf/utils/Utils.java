package com.melnodor.util.pdf.utils;

import java.util.Enumeration;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Helpers shared by the viewer.
 */
public class Utils {

  /**
   * Returns the first node below root, depth first, whose text starts with the given text, or
   * null when none does. The root itself is only the tree's label and is not matched.
   */
  public static DefaultMutableTreeNode findNodeStartsWithText(DefaultMutableTreeNode root, String text) {
    Enumeration nodes = root.preorderEnumeration();
    // The preorder always starts with root itself, so this skips it.
    nodes.nextElement();
    while (nodes.hasMoreElements()) {
      DefaultMutableTreeNode node = (DefaultMutableTreeNode) nodes.nextElement();
      // An empty text matches every node, giving root's first child.
      if (node.toString().startsWith(text)) {
        return node;
      }
    }
    return null;
  }
}
