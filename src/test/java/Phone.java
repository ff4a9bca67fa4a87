import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Enumeration;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.ui.CommandUI;

/** Boots VCardSender in MicroEmulator inside the test JVM and presses its keys. */
final class Phone
{
  /** Boots the example with its file roots under home; returns once its list is shown. */
  static List boot( final File home ) throws Exception
  {
    return boot(home, 6500, "");
  }

  /**
   * Boots the example with its JAD attribute pointing at the OBEX peer on this machine's port, and
   * the JAD lines given added.
   */
  static List boot( final File home, final int peerPort, final String jadLines ) throws Exception
  {
    final File jad = new File(home, "VCardSender.jad");
    final String text = new String(Files.readAllBytes(Paths.get("VCardSender.jad")), "UTF-8");
    Files.write(jad.toPath(), text.replace("localhost:6500", "localhost:" + peerPort).concat(jadLines).getBytes("UTF-8"));
    System.setProperty("user.home", home.getPath());
    System.setProperty("java.awt.headless", "true");
    System.setProperty("microedition.profiles", "MIDP-2.0");
    Headless.main(new String[] { "--impl", "FileSystemFix", "--appclasspath", "target/test-classes", "--propertiesjad", jad.getPath(), "VCardSender" });
    for( int i = 0; i < 200 && !(running() && display().getCurrent() instanceof List); i++ )
    {
      Thread.sleep(50);
    }
    return list();
  }

  static boolean running()
  {
    return MIDletBridge.getCurrentMIDlet().getClass().getName().equals("VCardSender");
  }

  /** A class of the project as the emulator loaded it for the running MIDlet. */
  static Class midletClass( final String name ) throws ClassNotFoundException
  {
    return MIDletBridge.getCurrentMIDlet().getClass().getClassLoader().loadClass(name);
  }

  static DisplayAccess display()
  {
    return MIDletBridge.getMIDletAccess().getDisplayAccess();
  }

  static List list()
  {
    return (List)display().getCurrent();
  }

  static void selectIndex( final int index )
  {
    list().setSelectedIndex(index, true);
    display().commandAction(List.SELECT_COMMAND, list());
  }

  static int indexOf( final String name )
  {
    for( int i = 0; i < list().size(); i++ )
    {
      if( list().getString(i).equals(name) )
      {
        return i;
      }
    }
    throw new AssertionError(name + " is not listed");
  }

  static void select( final String name )
  {
    selectIndex(indexOf(name));
  }

  static String selected()
  {
    return list().getString(list().getSelectedIndex());
  }

  /** The text of the alert shown, which is then dismissed. */
  static String alert() throws InterruptedException
  {
    final String text = ((Alert)display().getCurrent()).getString();
    press(Command.OK);
    for( int i = 0; i < 100 && display().getCurrent() instanceof Alert; i++ )
    {
      Thread.sleep(20);
    }
    return text;
  }

  static void press( final int type )
  {
    final Displayable shown = display().getCurrent();
    for( Enumeration e = display().getCurrentUI().getCommandsUI().elements(); e.hasMoreElements(); )
    {
      final Command cmd = ((CommandUI)e.nextElement()).getCommand();
      if( cmd.getCommandType() == type )
      {
        display().commandAction(cmd, shown);
        return;
      }
    }
    throw new AssertionError("no command of type " + type);
  }

  /** Makes a file, and the folders above it, under the phone's file system in home. */
  static File file( final File home, final String path, final byte[] data ) throws IOException
  {
    final File file = new File(home, ".microemulator/filesystem/" + path);
    file.getParentFile().mkdirs();
    final FileOutputStream out = new FileOutputStream(file);
    out.write(data);
    out.close();
    return file;
  }
}
