package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Stand-in for the Nokia UI API's DirectUtils, which no registry serves: only the call that
 * MidpResources makes.
 */
public final class DirectUtils
{
  /** A mutable image of the given size, filled with the given ARGB colour. */
  public static Image createImage( final int width, final int height, final int argb )
  {
    final Image img = Image.createImage(width, height);
    final Graphics g = img.getGraphics();
    g.setColor(argb);
    g.fillRect(0, 0, width, height);
    return img;
  }
}
