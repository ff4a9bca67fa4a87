import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * Stand-in for the phone that receives a pushed vCard: an OBEX server over TCP on the loopback
 * address that takes CONNECT, PUT and DISCONNECT and saves each object put in a folder.
 * Started as: java -cp target/classes ObexPeer <port> <folder>
 */
public final class ObexPeer implements Runnable
{
  private static final int maxPacket = 0xFFFF;

  private final ServerSocket server;
  private final File folder;

  public ObexPeer( final int port, final File folder ) throws IOException
  {
    this.server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
    this.folder = folder;
  }

  public static void main( final String[] args ) throws IOException
  {
    new ObexPeer(Integer.parseInt(args[0]), new File(args[1])).run();
  }

  public int getPort()
  {
    return server.getLocalPort();
  }

  public void close() throws IOException
  {
    server.close();
  }

  /** Serves one connection after another until closed. */
  public void run()
  {
    while( !server.isClosed() )
    {
      try( Socket socket = server.accept() )
      {
        serve(new DataInputStream(socket.getInputStream()), socket.getOutputStream());
      }
      catch( IOException ioe )
      {
      }
    }
  }

  private void serve( final DataInputStream in, final OutputStream out ) throws IOException
  {
    String name = null;
    String type = null;
    final ByteArrayOutputStream body = new ByteArrayOutputStream();
    int opcode;
    while( (opcode = in.read()) != -1 )
    {
      final byte[] packet = new byte[in.readUnsignedShort() - 3];
      in.readFully(packet);
      if( opcode == 0x80 )
      {
        // CONNECT: success, OBEX version 1.0, no flags, and the largest packet taken here.
        out.write(new byte[] { (byte)0xA0, 0, 7, 0x10, 0, (byte)(maxPacket >> 8), (byte)maxPacket });
      }
      else if( opcode == 0x81 )
      {
        out.write(new byte[] { (byte)0xA0, 0, 3 });
        return;
      }
      else if( (opcode & 0x7F) == 0x02 )
      {
        // PUT: headers are 1-byte IDs whose two high bits give the form: 00 text and 01 bytes with
        // a 2-byte length, 10 one byte, 11 four bytes.
        for( int i = 0; i < packet.length; )
        {
          final int id = packet[i] & 0xFF;
          final int length = id >= 0xC0 ? 5 : id >= 0x80 ? 2 : ((packet[i + 1] & 0xFF) << 8) | (packet[i + 2] & 0xFF);
          if( id == 0x01 )
          {
            name = new String(packet, i + 3, length - 5, "UTF-16BE");
          }
          else if( id == 0x42 )
          {
            type = new String(packet, i + 3, length - 4, "US-ASCII");
          }
          else if( id == 0x48 || id == 0x49 )
          {
            body.write(packet, i + 3, length - 3);
          }
          i += length;
        }
        if( opcode == 0x82 )
        {
          try( FileOutputStream file = new FileOutputStream(new File(folder, name)) )
          {
            body.writeTo(file);
          }
          System.out.println("received " + name + " (" + type + ", " + body.size() + " bytes)");
          body.reset();
        }
        out.write(new byte[] { (byte)(opcode == 0x82 ? 0xA0 : 0x90), 0, 3 });
      }
      else
      {
        out.write(new byte[] { (byte)0xC0, 0, 3 });
      }
      out.flush();
    }
  }
}
