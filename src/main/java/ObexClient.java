import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.io.Connection;
import javax.microedition.io.StreamConnection;

/**
 * OBEXClient - einfache Umsetzung ausgewählter Methoden des OBEX-Protokolls über eine
 * beliebige StreamConnection.
 * <p>
 * Die Übertragung der Daten findet gemäß den OBEX-Spezifikationen in Paketen statt, die als
 * Bytes dargestellt werden.
 */

public final class ObexClient
  {
  /**
   * All state is static, so only one connection exists at a time, and connect must run before
   * disconnect or putVCard.
   */
  private static StreamConnection connection;

  private static DataOutputStream outputStream;
  private static DataInputStream inputStream;

  // CONNECT-Paket: 80:00:07:10:00:20:00

  private static final byte[] connectPacket =    // Verbindungsaufbau
    {(byte) 0x80, 0x0, 0x07, 0x10, 0x0, 0x20, 0x0}; // 7 Bytes
  
  // DISCONNECT-Paket: 81:00:03

  private static final byte[] disconnectPacket = // Verbindungsabbau
    {(byte) 0x81, 0x0, 0x03};                    // 3 Bytes

  // PUT-Paket: 82:00:00

  private static final byte[] putHeader =        // Sendung vorbereiten
    {(byte) 0x82, 0, 0};                         // 3 Bytes

  // GET-Paket: 83:00:00

  @SuppressWarnings("unused")
  private static final byte[] getPacket =        // Abruf
    {(byte) 0x83, 0, 0};                         // 3 Bytes

  // NAME-Header, z.B.: 01:00:0F:00:48:00:61:00:6C:00:6C:00:6F:00:00 (Hallo)

  private static final byte[] nameHeader =        // Name
    {(byte) 0x01, 0, 3};                        	 // 3 Bytes

  // TYPE-Header, z.B.: 42:00:0D:74:65:78:74:2F:68:74:6D:6C:00 (text/html)

  private static final byte[] typeHeader =       // Typenstring
    {(byte) 0x42, 0, 3};                         // 3 Bytes

  // LENGTH-Header, z.B.: C3:00:00:00:00 (Keine Daten)

  private static final byte[] lengthHeader =     // Längenangabe
    {(byte) 0xC3, 0, 0, 0, 0};                   // 5 Bytes

  // END-OF-BODY-Header, z.B.: 49:00:07:04:55:22:77 (Daten)

  private static final byte[] bodyHeader =       // Daten
    {(byte) 0x49, 0, 3};                         // 3 Bytes

  // SUCCESS-Header, z.B.: A0:00:03 (OK)

  private static final byte[] successCode =      // OK
    {(byte) 0xA0, 0, 3};                         // 3 Bytes
    
  // CONTINUE-Header, z.B.: 90:00:03 (weiter)

  @SuppressWarnings("unused")
  private static final byte[] continueCode =     // weiter
    {(byte) 0x90, 0, 3};                         // 3 Bytes

  // BAD REQUEST-Header, z.B.: C0:00:03 (Fehler)

  @SuppressWarnings("unused")
  private static final byte[] errorCode =        // Fehler
    {(byte) 0xC0, 0, 3};                         // 3 Bytes

  // text/x-vCard

  private static final byte[] vCardType =         // text/x-vCard
    {0x74, 0x65, 0x78, 0x74, 0x2F, 0x78, 0x2D,
     0x76, 0x43, 0x61, 0x72, 0x64, 0};

  /**
   * Verbindungsaufbau mit Verwendung des Obex-Protokolls. 
   * 
   * @param connection Connection
   * @return <code>true</code>, wenn erfolgreich
   */

  public static final boolean connect(Connection connection)
    {
    boolean result = false;

    try
      {
      // Anything other than a StreamConnection throws ClassCastException, which is not caught
      // here.
      ObexClient.connection = (StreamConnection) connection;

      outputStream = ObexClient.connection.openDataOutputStream();
      inputStream = ObexClient.connection.openDataInputStream();

      send(connectPacket);                       // Obex-Connect senden

      result = readResponse();                   // Bestätigung bzw. Status lesen
      }

    catch (IOException e) { }

    return result;
    }

  /**
   * Verbindungsabbau.
   * 
   * @return <code>true</code>, wenn erfolgreich
   */

  public static final boolean disconnect()
    {
    boolean result = false;

    try
      {
      send(disconnectPacket);                    // Obex-Disconnect senden

      result = readResponse();                   // Bestätigung bzw. Status lesen
      }

    catch (IOException e) { }

    // The streams are closed even if the DISCONNECT exchange failed; a failure while closing
    // reports false.
    try
      {
      inputStream.close();                       // Verbindung schließen
      outputStream.close();
      connection.close();
      }

    catch (IOException e) { result = false; }

    return result;
    }

  /**
   * Versenden eines vCard-Objekts in einem einzigen PUT-Paket.
   *
   * @param vCard vCard-Daten
   * @param vCardName Objektname der Karte
   *
   * @return <code>true</code>, wenn erfolgreich
   */

  public static final boolean putVCard(byte[] vCard, byte[] vCardName)
    {
    boolean result = false;
    
    // The headers go in the order Name, Type, Length, End-of-Body inside one final PUT (0x82), so
    // there is no splitting. The whole packet must fit the 16-bit length field and the peer's
    // maximum packet size.
    byte[] name = buildHeader(nameHeader, vCardName);

    byte[] type = buildHeader(typeHeader, vCardType);
    byte[] length = buildLengthHeader(vCard.length);
    byte[] body = buildHeader(bodyHeader, vCard);

    byte[] message = new byte[name.length+type.length+length.length+body.length];

    System.arraycopy(name, 0, message, 0, name.length);
    System.arraycopy(type, 0, message, name.length, type.length);
    System.arraycopy(length, 0, message, name.length+type.length, length.length);
    System.arraycopy(body, 0, message, name.length+type.length+length.length, body.length);

    try
      {
      // buildHeader overwrites bytes 1-2 of putHeader with the total size. For example, a 200-byte
      // message gives 203 = 00 CB.
      send(buildHeader(putHeader, message));
      
      result = readResponse();
      }

    catch (IOException e) { }
      
    return result;
    }
    
  //=============================================================================================//
  //                                                                                             //
  // interne und private, also nicht öffentliche Methoden                                        //
  //                                                                                             //
  //=============================================================================================//
                                                   // Paket senden
  private static final void send(byte[] array) throws IOException
    {
    outputStream.write(array);

    // Without the flush the packet could stay buffered while readResponse blocks waiting for the
    // reply.
    outputStream.flush();
    }

  // Antwort lesen; nur der SUCCESS-Code gilt als Erfolg
  private static final boolean readResponse() throws IOException
    {
    // A single read of up to 1000 bytes, and only the first byte is checked. CONTINUE (0x90)
    // counts as failure, and end of stream leaves 0 there, so it also returns false.
    byte[] result = new byte[1000];

    inputStream.read(result);

    if (result[0] != successCode[0]) return false;

    return true;
    }

  /**
   * Typenbildung zusammengesetzter Header (außer length)
   * 
   * @param typeCode Typencode
   * @param data Daten
   * 
   * @return Typenheader
   */

  private static final byte[] buildHeader(byte[] typeCode, byte[] data)
    {
    byte[] header = new byte[typeCode.length+data.length];

    System.arraycopy(typeCode, 0, header, 0, typeCode.length);
    System.arraycopy(data, 0, header, typeCode.length, data.length);

    // The length includes the 3-byte prefix itself. "text/x-vCard\0" is 13 bytes, giving 16 = 00
    // 10.
    header[1] = (byte) ((header.length>>8)&0xFF);
    header[2] = (byte) (header.length&0xFF);

    return header;
    }

  /**
   * Typenbildung für length.
   * 
   * @param length Länge
   * 
   * @return Header
   */

  private static final byte[] buildLengthHeader(long length)
    {
    byte[] header = new byte[lengthHeader.length];

    System.arraycopy(lengthHeader, 0, header, 0, lengthHeader.length);

    // The 0xC3 header carries a fixed 4-byte big-endian value and no length prefix. For example,
    // 300 gives 00 00 01 2C.
    header[1] = (byte) ((length>>24)&0xFFL);
    header[2] = (byte) ((length>>16)&0xFFL);
    header[3] = (byte) ((length>>8)&0xFFL);
    header[4] = (byte) (length&0xFFL);

    return header;
    }
  }
