/*
 * Shows a browsable list of file system roots and folders in an implicit List. It opens a
 * FileConnection as the user goes down and hands file selections and other commands to the
 * application's listener. commandAction drives everything: select moves the shared connection into
 * the chosen entry and reloads the list, and back climbs one level or returns to the roots.
 * selectionStack remembers the index chosen at each level so it can be restored on the way up.
 * listener must be set before the user acts, and icons and mimeTypes are static, so each new
 * instance replaces them for all instances.
 */
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.NoSuchElementException;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

public final class FileBrowser implements CommandListener
{
  // ---------- constants ----------
  public final static String fileSeparator = System.getProperty("file.separator") != null ? System.getProperty("file.separator") : "/";
  public final static String rootUrl = "file:" + fileSeparator + fileSeparator + fileSeparator;

  // ---------- data members ---------- 
  private static Hashtable mimeTypes;
  /**
   * Indexed by getIcon: 0 for names ending in the separator, 1 as default, 2 to 5 by MIME prefix,
   * so it needs at least six entries.
   */
  private static Image[] icons;

  public List list;
  public CommandListener listener = null;

  /**
   * Holds one Integer per folder level entered, the list index selected to enter it; empty means
   * the roots are shown.
   */
  private final Vector selectionStack = new Vector();

  private Command backCommand = null;
  /**
   * Null while the roots are listed; otherwise it points at the current folder or, after a file
   * was selected, at that file.
   */
  private FileConnection connection = null;

  // ---------- constructor ----------  
  public FileBrowser( final String title, final Image[] imgicons, final Hashtable accmimeTypes )
  {
    icons = imgicons;
    mimeTypes = accmimeTypes;
    list = new List(title, List.IMPLICIT);
    list.setCommandListener(this);
    loadRoots( 0 );
  }

  public final void addCommand( final Command cmd )
  {
    list.addCommand(cmd);
    // The first command added becomes the back command; later ones go only to the application.
    if( backCommand == null )
    {
      backCommand = cmd;
    }
  }

  public final String getCurrentUrl()
  {
    try
    {
      // connection is null at the root level, and the catch turns that into a null result.
      return connection.getURL();
    }
    catch( NullPointerException nex )
    {
    }
    return null;
  }

  public final void commandAction( final Command cmd, final Displayable dis )
  {
    try
    {
      if( (cmd == List.SELECT_COMMAND) && (dis == list) )
      {
        final int selectIdx = list.getSelectedIndex();
        try
        {
          try
          {
            // At the root level connection is null, and when it sits on a selected file this
            // throws IOException; both cases are handled below.
            connection.setFileConnection(list.getString(list.getSelectedIndex()));
          }
          catch( NullPointerException nex )
          {
            // Root names are shown without their trailing separator, so it is added back before
            // opening.
            connection = (FileConnection)Connector.open(rootUrl + list.getString(list.getSelectedIndex()) + fileSeparator);
          }
          catch( IOException ioex )
          {
            // The connection is on a file: open its folder (getPath begins with the separator) and
            // move to the entry from there.
            final FileConnection file = connection;
            connection = (FileConnection)Connector.open(rootUrl + file.getPath().substring(1));
            file.close();
            connection.setFileConnection(list.getString(list.getSelectedIndex()));
          }

          // A file leaves the connection on that file, so getCurrentUrl then reports the file's
          // URL to the listener.
          if( !connection.isDirectory() )
          {
            listener.commandAction( cmd, list );
            return;  // exit when file is selected.
          }

          // if we get to here a directory was selected ...
          selectionStack.addElement(new Integer(selectIdx));
          loadDirectory(0);
        }
        catch( final IOException ioe )
        {
          return; // happens from connector.open and the fallback's setFileConnection. cant have exception thrown by metod
        }
      }
      else if( (backCommand != null) && (cmd == backCommand) )
      {
        if( selectionStack.size() > 1 )
        {
          try
          {
            String path;
            try
            {
              // Throws IOException when the connection sits on a selected file rather than a
              // folder.
              connection.setFileConnection("..");
            }
            catch( IOException ioex )
            {
              path = connection.getURL();
              path = path.substring( 0, path.lastIndexOf(fileSeparator.charAt(0)) );
              path = path.substring( 0, path.lastIndexOf(fileSeparator.charAt(0)) );
              connection.close();
              connection = (FileConnection)Connector.open(path);
            }

            if( connection.isDirectory() )
            {
              // Reloads the parent, reselects the entry used to enter the folder just left, then
              // pops that level.
              loadDirectory(((Integer)selectionStack.lastElement()).intValue());
              selectionStack.removeElementAt(selectionStack.size() - 1);
            }
            return;
          }
          catch( final IOException ioe )
          {
            return;
          }
        }
        else if( selectionStack.size() == 1 )
        {
          // Exactly one level deep: the parent is the root list, so the connection is closed and
          // discarded.
          int selectIdx = 0;
          try
          {
            selectIdx = ((Integer)selectionStack.lastElement()).intValue();
            connection.close();
          }
          catch( NoSuchElementException nseex )
          {
          }
          catch( IOException ioe )
          {
          }
          loadRoots( selectIdx );
          selectionStack.removeAllElements();
          connection = null;
          return;
        }
        else if( selectionStack.size() == 0 )
        {
          // Already at the roots, so the back command is passed on to the application.
          listener.commandAction( cmd, list );
          return;
        }
      }
      else
      {
        // not a select or back command, so give it to app ...
        listener.commandAction( cmd, list );
      }
    }
    catch( SecurityException se )
    {
      // no permission to access connection.          
    }
  }

  /**
   * Refills the list from the current folder, hidden entries included, and selects index; on an
   * empty folder setSelectedIndex throws, which is ignored.
   */
  private void loadDirectory( final int index )
  {
    try
    {
      final Enumeration names = connection.list("*", true);
      String imgKey;
      list.deleteAll();
      while( names.hasMoreElements() )
      {
        imgKey=(String)names.nextElement();
        // Display text drops the trailing separator, but the icon comes from the untrimmed name so
        // folders get icon 0.
        list.append(trimSeparator(imgKey), getIcon(imgKey));
      }
      list.setSelectedIndex(index, true);
    }
    catch( final IOException ioe )
    {
    }
    catch( final SecurityException se )
    {
    }
    catch( final IndexOutOfBoundsException ioob )
    {
    }
  }

  private void loadRoots( final int index )
  {
    try
    {
      String imgKey;
      list.deleteAll();
      final Enumeration namesRoot = FileSystemRegistry.listRoots();
      while( namesRoot.hasMoreElements() )
      {
        imgKey=(String)namesRoot.nextElement();
        list.append(trimSeparator(imgKey), getIcon(imgKey));
      }
      list.setSelectedIndex(index, true);
    }
    catch( final SecurityException se )
    {
    }
    catch( final IndexOutOfBoundsException ioob )
    {
    }
  }

  /**
   * Removes one trailing separator, e.g. "music/" becomes "music".
   */
  private static String trimSeparator( final String name )
  {
    if( name.endsWith(fileSeparator) )
    {
      return name.substring(0, name.length() - 1);
    }
    return name;
  }

  private static Image getIcon( final String name )
  {
    final int idx;
    if( name.endsWith(fileSeparator) )
      idx = 0;
    else
    {
      // Without a dot, lastIndexOf gives -1, so the whole name is used as the key.
      final String mime = (String)mimeTypes.get(name.substring(name.lastIndexOf('.') + 1));
      if( mime != null )
      {
        // Prefixes are checked in order and the first match wins; unlisted extensions and other
        // types fall back to 1.
        if( mime.startsWith("text/x-vCard"))
          idx = 2;
        else if( mime.startsWith("image"))
          idx = 3;
        else if( mime.startsWith("video"))
          idx = 4;
        else if( mime.startsWith("audio"))
          idx = 5;
        else
          idx = 1;
      }
      else
        idx = 1;
    }
    return icons[idx];
  }
}
