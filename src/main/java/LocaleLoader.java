/*
 * Loads a locale resource for a MIDlet and turns each non-empty line into one string. It tries the
 * name from the MIDlet-locale property, then the device locale, then locale.en. Each line gets a
 * two-byte length prefix so readUTF can decode it. An IOException makes it return null.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.midlet.MIDlet;

public final class LocaleLoader
  {
  /**
   * Lädt eine locale-Datei und liest alle Strings in ein Array.
   *
   * @return das String-Array oder <code>null</code>
   */
  public static final String[] loadLocale(MIDlet app)
    {
    String[] strings = null;

    try
      {
      InputStream in;

      if ((in = app.getClass().getResourceAsStream("/locale."+app.getAppProperty("MIDlet-locale")))==null)
        if ((in = app.getClass().getResourceAsStream("/locale."+System.getProperty("microedition.locale")))==null)
 	  in = app.getClass().getResourceAsStream("/locale.en");

      ByteArrayOutputStream data = new ByteArrayOutputStream();
      byte[] buffer = new byte[256];

      // Reads the whole resource into memory in 256-byte chunks until read stops returning data.
      for (int got; (got = in.read(buffer))>0; ) data.write(buffer, 0, got);   // Datei einlesen

      buffer = data.toByteArray();

      in.close();

      ByteArrayOutputStream out = new ByteArrayOutputStream(0);

      int start = 0;
      int len = 0;
      int ofs = 0;

      for (int n = 0; n<buffer.length; n++)

        if (buffer[n]=='\r' || buffer[n]=='\n' || n==buffer.length-1)
          {
          // A line ends at a CR/LF, or at buffer end so the last byte is kept: for "ab\ncd", n=2
          // gives "ab" and n=4 gives ofs=5, "cd".
          ofs = buffer[n]=='\r' || buffer[n]=='\n' ? n : buffer.length;

          if ((len = ofs-start)>0)
            {
            out.write(len>>8 & 0xFF);            // Byte 1 = Länge Stringhigh
            out.write(len & 0xFF);               // Byte 2 = Länge StringLow

            out.write(buffer, start, len);       // Byte 3 bis Ende String
            }
            // Nächste Zeile

          start = n+1;

          while (start<buffer.length && (buffer[start]=='\r' || buffer[start]=='\n')) n = start++;
          }

      DataInputStream stream =                   // Stream-DataReader
        new DataInputStream(new ByteArrayInputStream(out.toByteArray()));

      out.close();

      Vector v = new Vector();

      // Reading stops when readUTF throws at the end of the data or on bytes it cannot decode.
      try
        {
        while (true) v.addElement(stream.readUTF());
        }

      catch (Exception e) { }                    // Ende der Daten erreicht

      strings = new String[v.size()];

      for (int n = 0; n<v.size(); n++) strings[n] = (String) v.elementAt(n);

      stream.close();
      }

    catch (IOException e) { }

    return strings;
    }
  }
