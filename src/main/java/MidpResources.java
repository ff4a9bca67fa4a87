/*
 * Locates a locale resource bundle and cuts an icon strip into separate images. Both load
 * resources by absolute path and return null when the main resource cannot be loaded.
 */
import com.nokia.mid.ui.DirectUtils;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MidpResources
{
  /**
   * Returns the path of the first resource found, e.g. locale "de-DE" tries /locale.de-DE,
   * /locale.de, then /locale.en; a missing locale, one shorter than two characters, or no match
   * ends in a caught exception and null.
   */
  public static String findLocaleBundle()
  {
    String bundle = null;

    try
    {
      String basePath = "/locale.";
      String language = System.getProperty("microedition.locale");
      String[] bundles = {
        basePath + language,
        basePath + language.substring(0, 2),
        basePath + "en"
      };

      InputStream is = null;
      int i = 0;
      while(( is == null ) && ( i < bundles.length ))
      {
        is = Class.forName("java.lang.Class").getResourceAsStream(bundles[i++]);
      }
      is.close();
      // i was incremented after the successful lookup, so i-1 indexes the bundle that opened.
      bundle = bundles[i-1];
    }
    catch( Exception ex )
    {
    }
    return bundle;
  }

  public static Image[] loadIcons()
  {
    Image[] icons = null;
    try
    {
      Image img = Image.createImage("/icons.png");
      // Tiles are 16 pixels wide: a 96-pixel strip gives 6 tiles and a 7-slot array whose last
      // slot holds /icon.png.
      int lastIndex = img.getWidth() >> 4;
      icons = new Image[lastIndex + 1];
      icons[lastIndex] = Image.createImage("/icon.png");
      for( int i = 0; i < lastIndex; i++ )
      {
        Image tmpImage;

        // MIDP 2.0 copies the tile's pixels with alpha; otherwise the tile is drawn into a new
        // 16x16 image, a DirectUtils one filled with 0x0 when that class exists.
        if( System.getProperty("microedition.profiles").indexOf("MIDP-2.0") != -1 )
        {
          int[] rgb = new int[16 * 16];
          img.getRGB(rgb, 0, 16, i << 4, 0, 16, 16);
          tmpImage = Image.createRGBImage(rgb, 16, 16, true);
        }
        else
        {
          try
          {
            Class.forName("com.nokia.mid.ui.DirectUtils");
            tmpImage = DirectUtils.createImage(16, 16, 0x0);
          }
          catch( ClassNotFoundException cnfex )
          {
            tmpImage = Image.createImage(16, 16);
          }
          // Drawing at a negative x offset shifts tile i to the image's origin.
          tmpImage.getGraphics().drawImage(img, -(i << 4), 0, Graphics.TOP | Graphics.LEFT);
        }
        // Stores an immutable copy of the tile.
        icons[i] = Image.createImage(tmpImage);
      }
    }
    catch( IOException e )
    {
    }
    return icons;
  }

  public static Image[] loadIcons(String imgFile, int imgWidth)
  {
    Image[] icons = null;
    try
    {
      Image img = Image.createImage(imgFile);
      // imgWidth sets both tile width and height; zero makes this division throw
      // ArithmeticException, which is not caught.
      int lastIndex = img.getWidth() / imgWidth;
      icons = new Image[lastIndex + 1];
      icons[lastIndex] = Image.createImage("/icon.png");
      for( int i = 0; i < lastIndex; i++ )
      {
        Image tmpImage;

        if( System.getProperty("microedition.profiles").indexOf("MIDP-2.0") != -1 )
        {
          int[] rgb = new int[imgWidth * imgWidth];
          img.getRGB(rgb, 0, imgWidth, i * imgWidth, 0, imgWidth, imgWidth);
          tmpImage = Image.createRGBImage(rgb, imgWidth, imgWidth, true);
        }
        else
        {
          try
          {
            Class.forName("com.nokia.mid.ui.DirectUtils");
            tmpImage = DirectUtils.createImage(imgWidth, imgWidth, 0x0);
          }
          catch( ClassNotFoundException cnfex )
          {
            tmpImage = Image.createImage(imgWidth, imgWidth);
          }
          tmpImage.getGraphics().drawImage(img, -i * imgWidth, 0, Graphics.TOP | Graphics.LEFT);
        }
        icons[i] = Image.createImage(tmpImage);
      }
    }
    catch( IOException e )
    {
    }
    return icons;
  }

}
