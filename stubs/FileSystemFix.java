import java.io.IOException;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Map;

import javax.microedition.io.Connection;
import javax.microedition.io.file.FileConnection;

import org.microemu.cldc.file.FileSystem;
import org.microemu.microedition.ImplFactory;
import org.microemu.microedition.io.ConnectorAdapter;
import org.microemu.microedition.io.ConnectorDelegate;

/**
 * Stand-in fix-up of MicroEmulator's JSR-75 file connections, named with --impl in place of
 * org.microemu.cldc.file.FileSystem. MicroEmulator's FileConnection.setFileConnection does
 * nothing; each connection opened here forwards every call to MicroEmulator's own connection but
 * that one, which moves to an entry of the current folder, or to its parent for "..", and throws
 * IOException when the connection is on a file or the entry does not exist.
 */
public class FileSystemFix extends FileSystem
{
  public void registerImplementation( final Map properties )
  {
    super.registerImplementation(properties);
    final ConnectorDelegate files = ImplFactory.getCGFImplementation("file:///");
    // Removed first: registering over it would unload the whole file system.
    ImplFactory.unregistedGCF("file", files);
    ImplFactory.registerGCF("file", new ConnectorAdapter()
    {
      public Connection open( final String url, final int mode, final boolean timeouts ) throws IOException
      {
        final FileConnection[] current = { (FileConnection)files.open(url, mode, timeouts) };
        return (Connection)Proxy.newProxyInstance(FileConnection.class.getClassLoader(),
          new Class[] { FileConnection.class }, new InvocationHandler()
        {
          public Object invoke( final Object proxy, final Method method, final Object[] args ) throws Throwable
          {
            if( !method.getName().equals("setFileConnection") )
            {
              try
              {
                return method.invoke(current[0], args);
              }
              catch( InvocationTargetException ite )
              {
                throw ite.getCause();
              }
            }
            if( !current[0].isDirectory() )
            {
              throw new IOException("Not a directory: " + current[0].getURL());
            }
            String base = current[0].getURL();
            if( !base.endsWith("/") )
            {
              base = base + "/";
            }
            final String target = "..".equals(args[0])
              ? base.substring(0, base.lastIndexOf('/', base.length() - 2) + 1) : base + args[0];
            final FileConnection next = (FileConnection)files.open(target, mode, timeouts);
            if( !next.exists() )
            {
              next.close();
              throw new IOException("No such entry: " + target);
            }
            current[0].close();
            current[0] = next;
            return null;
          }
        });
      }
    });
  }
}
