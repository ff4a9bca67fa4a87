import java.util.Hashtable;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

/**
 * Example MIDlet that joins the parts as a phone app would: a FileBrowser over the phone's file
 * roots, titled and labelled from the locale strings, with the icon strip.
 */
public final class VCardSender extends MIDlet implements CommandListener
{
  private final Hashtable mimeTypes = new Hashtable();
  private String[] strings;
  private FileBrowser browser;

  protected void startApp()
  {
    if( browser == null )
    {
      strings = LocaleLoader.loadLocale(this);
      mimeTypes.put("vcf", "text/x-vCard");
      mimeTypes.put("png", "image/png");
      mimeTypes.put("3gp", "video/3gpp");
      mimeTypes.put("mp3", "audio/mpeg");
      browser = new FileBrowser(strings[0], MidpResources.loadIcons(), mimeTypes);
      // The first command added is the browser's Back command.
      browser.addCommand(new Command(strings[1], Command.BACK, 1));
      browser.addCommand(new Command(strings[2], Command.EXIT, 2));
      browser.listener = this;
    }
    Display.getDisplay(this).setCurrent(browser.list);
  }

  protected void pauseApp()
  {
  }

  protected void destroyApp( final boolean unconditional )
  {
  }

  public void commandAction( final Command cmd, final Displayable dis )
  {
    // The browser hands on Exit, and Back at the roots.
    notifyDestroyed();
  }
}
