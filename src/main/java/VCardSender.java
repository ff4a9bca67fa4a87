import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import javax.microedition.midlet.MIDlet;

/**
 * Example MIDlet that joins the parts as a phone app would: a FileBrowser over the phone's file
 * roots, titled and labelled from the locale strings, with the icon strip. A vCard chosen in it
 * is pushed over OBEX to the device that the JAD attribute VCardSender-Peer names.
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
    if( cmd != List.SELECT_COMMAND )
    {
      // The browser hands on Exit, and Back at the roots.
      notifyDestroyed();
      return;
    }
    final String url = browser.getCurrentUrl();
    final String name = url.substring(url.lastIndexOf('/') + 1);
    String text = strings[5];
    if( "text/x-vCard".equals(mimeTypes.get(name.substring(name.lastIndexOf('.') + 1))) )
    {
      text = send(url, name) ? strings[3] : strings[4];
    }
    Display.getDisplay(this).setCurrent(new Alert(null, text, null, null), browser.list);
  }

  private boolean send( final String url, final String name )
  {
    try
    {
      final FileConnection file = (FileConnection)Connector.open(url, Connector.READ);
      final byte[] data = new byte[(int)file.fileSize()];
      final DataInputStream in = file.openDataInputStream();
      in.readFully(data);
      in.close();
      file.close();
      // The OBEX Name header takes the name in UTF-16BE, ending with a two-byte null.
      final byte[] obexName = new byte[name.length() * 2 + 2];
      for( int i = 0; i < name.length(); i++ )
      {
        obexName[2 * i] = (byte)(name.charAt(i) >> 8);
        obexName[2 * i + 1] = (byte)name.charAt(i);
      }
      final boolean sent = ObexClient.connect(Connector.open(getAppProperty("VCardSender-Peer")))
        && ObexClient.putVCard(data, obexName);
      return ObexClient.disconnect() && sent;
    }
    catch( IOException ioe )
    {
      return false;
    }
  }
}
