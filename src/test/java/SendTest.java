/*
 * Tests the send path end to end. A fresh ObexPeer serves each test on a free loopback port, and
 * the sender boots with its peer attribute pointing there. Phone picks files and reads the alert
 * shown, and the files the peer saves in received show what arrived. The last test drives
 * ObexClient straight against a bare socket that answers with failure or not at all.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;

import javax.microedition.io.Connector;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.microemu.MIDletBridge;

public class SendTest
{
  @Rule
  public TemporaryFolder home = new TemporaryFolder();

  private File received;
  private ObexPeer peer;

  @Before
  public void startPeer() throws IOException
  {
    received = home.newFolder("received");
    // Port 0 takes a free port, which getPort hands to boot for the JAD.
    peer = new ObexPeer(0, received);
    new Thread(peer).start();
  }

  @After
  public void stopPeer() throws IOException
  {
    // Closing the server ends the peer's accept loop.
    peer.close();
  }

  @Test
  public void sendsEachChosenVCardWholeUnderItsName() throws Exception
  {
    final byte[] a = "BEGIN:VCARD\r\nN:Doe;Jane\r\nEND:VCARD\r\n".getBytes("UTF-8");
    // 3000 bytes cycling through every byte value, so any lost or altered byte shows.
    final byte[] b = new byte[3000];
    for( int i = 0; i < b.length; i++ )
      b[i] = (byte)i;
    Phone.file(home.getRoot(), "c/a.vcf", a);
    Phone.file(home.getRoot(), "c/b.vcf", b);
    Phone.boot(home.getRoot(), peer.getPort(), "");
    Phone.select("c");
    Phone.select("a.vcf");
    assertEquals("vCard sent", Phone.alert());
    // The browser's connection is on a file now: the next choice takes its other path.
    Phone.select("b.vcf");
    assertEquals("vCard sent", Phone.alert());
    // The private browser field shows where its connection ended: on the second file.
    final Field field = Phone.midletClass("VCardSender").getDeclaredField("browser");
    field.setAccessible(true);
    final Object browser = field.get(MIDletBridge.getCurrentMIDlet());
    assertEquals("file:///c/b.vcf", browser.getClass().getMethod("getCurrentUrl").invoke(browser));
    assertArrayEquals(a, Files.readAllBytes(new File(received, "a.vcf").toPath()));
    assertArrayEquals(b, Files.readAllBytes(new File(received, "b.vcf").toPath()));
  }

  @Test
  public void sendsNoOtherFileAndFailsWithoutPeer() throws Exception
  {
    Phone.file(home.getRoot(), "c/notes.txt", new byte[] { 1 });
    Phone.file(home.getRoot(), "c/a.vcf", new byte[] { 1 });
    new File(home.getRoot(), ".microemulator/filesystem/c/sub").mkdirs();
    Phone.boot(home.getRoot(), peer.getPort(), "");
    Phone.select("c");
    Phone.select("notes.txt");
    assertEquals("Not a vCard", Phone.alert());
    // With the peer gone, sending fails and nothing is saved.
    peer.close();
    Phone.select("a.vcf");
    assertEquals("Sending failed", Phone.alert());
    assertEquals(0, received.list().length);
    // Browsing still works after the alerts.
    Phone.select("sub");
    assertEquals(0, Phone.list().size());
  }

  @Test
  public void obexClientFailsOnAnswerThatIsNotSuccessAndOnClosedConnection() throws Exception
  {
    for( final boolean answers : new boolean[] { true, false } )
    {
      final ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
      new Thread(() -> {
        try( Socket socket = server.accept() )
        {
          final DataInputStream in = new DataInputStream(socket.getInputStream());
          // When answering, each of up to two packets is read by its 3-byte head, whose length
          // counts the head itself, and gets the reply 0xC0; otherwise the socket closes at once.
          for( int i = 0; answers && i < 2; i++ )
          {
            in.read();
            in.readFully(new byte[in.readUnsignedShort() - 3]);
            socket.getOutputStream().write(new byte[] { (byte)0xC0, 0, 3 });
          }
        }
        catch( IOException ioe )
        {
        }
      }).start();
      assertFalse(ObexClient.connect(Connector.open("socket://localhost:" + server.getLocalPort())));
      assertFalse(ObexClient.putVCard(new byte[] { 1 }, new byte[] { 0, 'a', 0, 0 }));
      // Called in both rounds to close the connection; its result is not checked.
      ObexClient.disconnect();
      server.close();
    }
  }
}
