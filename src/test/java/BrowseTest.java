/*
 * Drives VCardSender's file browser in the emulator through Phone, over folders made under a
 * temporary home that serve as the roots c and e. One test goes three folders down and back, then
 * leaves with Back at the roots. The other checks the icon of each file kind and exits from an
 * empty folder.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Field;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class BrowseTest
{
  @Rule
  public TemporaryFolder home = new TemporaryFolder();

  @Test
  public void browsesDownAndBackRestoringEachSelection() throws Exception
  {
    // Every entry of both roots is a folder two levels deep, so any index can be selected.
    for( String root : new String[] { "c/", "e/" } )
      for( String a : new String[] { "x/", "y/" } )
        for( String b : new String[] { "x/", "y/" } )
          new File(home.getRoot(), ".microemulator/filesystem/" + root + a + b).mkdirs();
    final List list = Phone.boot(home.getRoot());
    assertEquals("Files", list.getTitle());
    assertEquals(2, list.size());
    assertTrue(Phone.indexOf("c") >= 0 && Phone.indexOf("e") >= 0);

    final String[] names = new String[3];
    // With path {1, 0, 1}, levels 0 and 1 land in a folder holding x and y, so two entries show;
    // level 2 lands in a leaf, so none show.
    final int[] path = { 1, 0, 1 };
    for( int level = 0; level < 3; level++ )
    {
      names[level] = Phone.list().getString(path[level]);
      Phone.selectIndex(path[level]);
      assertEquals(level == 2 ? 0 : 2, Phone.list().size());
    }
    // Each Back goes up one folder and must leave the name chosen there selected, deepest level
    // first.
    for( int level = 2; level >= 0; level-- )
    {
      Phone.press(Command.BACK);
      assertEquals(names[level], Phone.selected());
    }
    assertEquals(2, Phone.list().size());
    assertTrue(Phone.running());
    // Back at the roots is handed on to VCardSender, which ends the MIDlet.
    Phone.press(Command.BACK);
    assertFalse(Phone.running());
  }

  @Test
  public void showsTheIconOfEachKindAndExitsFromAFolder() throws Exception
  {
    final String[] entries = { "dir", "a.vcf", "b.png", "c.3gp", "d.mp3", "e.txt" };
    // Expected index into icons for each entry: folder 0, unknown kind 1, then vcf, png, 3gp and
    // mp3 at 2 to 5.
    final int[] tiles = { 0, 2, 3, 4, 5, 1 };
    new File(home.getRoot(), ".microemulator/filesystem/c/kinds/dir/empty").mkdirs();
    for( int i = 1; i < entries.length; i++ )
      Phone.file(home.getRoot(), "c/kinds/" + entries[i], new byte[] { 1 });
    Phone.boot(home.getRoot());
    Phone.select("c");
    Phone.select("kinds");
    // icons is static, so it is read with a null target, through the class as the emulator loaded
    // it.
    final Field field = Phone.midletClass("FileBrowser").getDeclaredField("icons");
    field.setAccessible(true);
    final Image[] icons = (Image[])field.get(null);
    for( int i = 0; i < entries.length; i++ )
      assertSame(entries[i], icons[tiles[i]], Phone.list().getImage(Phone.indexOf(entries[i])));
    Phone.select("dir");
    Phone.select("empty");
    assertEquals(0, Phone.list().size());
    Phone.press(Command.EXIT);
    assertFalse(Phone.running());
  }
}
