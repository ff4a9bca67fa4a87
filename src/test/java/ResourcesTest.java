/*
 * Checks the static loaders of LocaleLoader and MidpResources by calling them reflectively in the
 * booted emulator after changing its MIDlet system properties, which the @After step sets back.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.microemu.MIDletBridge;
import org.microemu.app.util.MIDletSystemProperties;

public class ResourcesTest
{
  @Rule
  public TemporaryFolder home = new TemporaryFolder();

  @After
  public void resetProperties()
  {
    MIDletSystemProperties.clearProperty("microedition.locale");
    MIDletSystemProperties.setProperty("microedition.profiles", "MIDP-2.0");
  }

  /** Calls a static method of the project's class as the emulator loaded it. */
  private static Object call( final String type, final String method, final Object... args ) throws Exception
  {
    // getMethod needs the declared parameter types: the running VCardSender is passed as MIDlet
    // and a boxed Integer as int, so loadIcons("/strip.png", 12) looks up (String, int).
    final Class[] types = new Class[args.length];
    for( int i = 0; i < args.length; i++ )
      types[i] = args[i] instanceof MIDlet ? MIDlet.class : args[i] instanceof Integer ? int.class : args[i].getClass();
    return Phone.midletClass(type).getMethod(method, types).invoke(null, args);
  }

  private static String[] strings( final String platformLocale ) throws Exception
  {
    MIDletSystemProperties.setProperty("microedition.locale", platformLocale);
    return (String[])call("LocaleLoader", "loadLocale", MIDletBridge.getCurrentMIDlet());
  }

  @Test
  public void loadsOneStringALineFromTheFirstLocaleFound() throws Exception
  {
    // The German bundle has three lines, so three strings load, against six for English.
    final String[] german = { "Dateien", "Zur\u00fcck", "Ende" };
    Phone.boot(home.getRoot());
    assertArrayEquals(german, strings("de"));
    // There is no bundle for "xx", so the English one is used.
    assertArrayEquals(new String[] { "Files", "Back", "Exit", "vCard sent", "Sending failed", "Not a vCard" },
      strings("xx"));
    // The MIDlet-locale attribute wins over the platform locale en.
    Phone.boot(home.getRoot(), 6500, "MIDlet-locale: de\n");
    assertArrayEquals(german, strings("en"));
  }

  @Test
  public void namesTheLocaleBundleFromFullLocaleThenLanguageThenEnglish() throws Exception
  {
    Phone.boot(home.getRoot());
    // The full locale is tried first, then its language, then English: de-CH finds no de-CH bundle
    // and falls to /locale.de.
    final String[][] cases = { { "en-GB", "/locale.en-GB" }, { "de-CH", "/locale.de" }, { "xx-YY", "/locale.en" } };
    for( String[] c : cases )
    {
      MIDletSystemProperties.setProperty("microedition.locale", c[0]);
      assertEquals(c[1], call("MidpResources", "findLocaleBundle"));
    }
    // A locale of one letter, or no locale, finds no bundle.
    for( String locale : new String[] { "x", null } )
    {
      MIDletSystemProperties.setProperty("microedition.locale", locale);
      assertNull(call("MidpResources", "findLocaleBundle"));
    }
  }

  @Test
  public void cutsIconStripsIntoWholeTilesOnBothProfiles() throws Exception
  {
    Phone.boot(home.getRoot());
    for( String profile : new String[] { "MIDP-2.0", "MIDP-1.0" } )
    {
      MIDletSystemProperties.setProperty("microedition.profiles", profile);
      assertEquals(7, ((Image[])call("MidpResources", "loadIcons")).length);
      // A 12-pixel tile size cuts /strip.png into four tiles; the first three must be solid red,
      // green and blue, compared with alpha masked off.
      final Image[] tiles = (Image[])call("MidpResources", "loadIcons", "/strip.png", 12);
      final int[] colours = { 0xFF0000, 0x00FF00, 0x0000FF };
      assertEquals(4, tiles.length);
      for( int i = 0; i < 3; i++ )
      {
        final int[] pixels = new int[12 * 12];
        tiles[i].getRGB(pixels, 0, 12, 0, 0, 12, 12);
        for( int pixel : pixels )
          assertEquals(profile + " tile " + i, colours[i], pixel & 0xFFFFFF);
      }
      // The last tile is expected to be 16 pixels wide, not 12.
      assertEquals(16, tiles[3].getWidth());
    }
  }
}
