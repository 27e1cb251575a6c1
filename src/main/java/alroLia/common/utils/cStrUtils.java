/*
 * Static helpers with no shared state that split, trim, join, pad and replace strings, format the
 * current or a given time as zero-padded text, and turn byte arrays into strings and back.
 * decodeBytesAsString reads the first bytes to choose a decoder: UTF-8 goes through readUTF, and
 * both UTF-16 orders go through readUShort. toBytes writes UTF-16 little-endian bytes without the
 * two-byte prefix that _decodeUnicodeString skips.
 */
package alroLia.common.utils;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

public class cStrUtils
  {
  /**
   * Trims the whole string, then cuts it at each delimiter and trims every part. For "a, b," with
   * ',', the parts are "a" and "b", then i equals the length, so one empty part is added, giving
   * ["a","b",""]. An empty string gives [""] and null gives null.
   */
  static public String[] split(String str, char delim)
    {
    if (str == null) return null;
    str = str.trim();
    Vector sp = new Vector();
    int i = 0;
    int index;
    for (; i < str.length() ; )
      {
      index = str.indexOf(delim, i);
      if (index == -1)
        {
        sp.addElement(str.substring(i).trim());
        i = -1;
        break;
        }
      sp.addElement(str.substring(i, index).trim());
      i = index + 1; 
      }
    // i is -1 when the last part had no delimiter after it, and equals the length only when the
    // text ends with the delimiter.
    if (i == str.length()) sp.addElement(""); 
    String result[] = new String[sp.size()];
    for (int j = 0; j < result.length; j++)
    	result[j] = (String) sp.elementAt(j);
    return result;
    }

  /**
   * Integer.parseInt throws NumberFormatException on any part that is not a number, including the
   * empty part made by a trailing delimiter or by empty input. For example, "1,2," throws.
   */
  public static int[] splitInts(String str, char delim)
    {  String[] list = split(str, delim);
      if (list == null) return null;
      int[] ints = new int[list.length];
      for (int k = 0; k < ints.length; k++)  ints[k] = Integer.parseInt(list[k]);
      return ints;
    }

  /**
   * Strips only space, newline, carriage return and tab from both ends, while String.trim also
   * removes other control characters. Inside each switch, continue moves the loop on, and the
   * second break ends it at the first other character. A null argument throws
   * NullPointerException.
   */
  public static String trimExtra(String str)
    {
    int i = 0;
    while( i < str.length() )
  	  {
  	   switch( str.charAt(i) )
  	     {
  	      case ' ':
  	      case '\n':
  	      case '\r':
  	      case '\t':
  	      i++;
  	      continue;
  	      default:
  	      break;
  	      }
  	      break;
  	  }
    str = str.substring(i, str.length());

    // con_eli_count becomes the new end index, lowered once for each trailing whitespace
    // character.
    int con_eli_count = str.length();
    i = str.length() - 1 ;
    while( i >= 0 )
  	  {
  	   switch( str.charAt(i) )
  	     {
  	      case ' ':
  	      case '\n':
  	      case '\r':
  	      case '\t':
  	      con_eli_count--;
  	      i--;
  	      continue;
  	      default:
  	      break;
  	      }
  	      break;
  	  }
      str = str.substring(0, con_eli_count);
  	return str;
    }

  public static String[] toStrings(Vector vec)
    {
    if (vec == null) return null;
    String result[] = new String[vec.size()];
    for (int i = 0; i < vec.size(); i++)
      result[i] = vec.elementAt(i).toString();
    return result;
    }

  /**
   * Reads the array as key, value, key, value. For example, ["a","1","b","2"] with "=" and "&"
   * gives "a=1&b=2". A last key without a value is dropped.
   */
  public static String joinPairs(String params[], String keyDivider, String elementDivider)
    {
    if (params == null) return null;
    StringBuffer prototype = new StringBuffer();
    for (int i = 0; i + 1 < params.length; i = i + 2)
      {
      if (i > 0) prototype.append(elementDivider);
      prototype.append(params[i]);
      prototype.append(keyDivider);
      prototype.append(params[i+1]);
      }
    return prototype.toString();
    }


  /**
   * split without trimming each part
   */
  public static String[] splitLight(String str, char delim)
    {
    // Works like split, but only the whole string is trimmed, so " a , b" gives "a " and " b".
    if (str == null) return null;
    str = str.trim();
    Vector sp = new Vector();
    int i = 0;
    int index;
    for (; i < str.length() ; )
      {
      index = str.indexOf(delim, i);
      if (index == -1)
        {
        sp.addElement(str.substring(i));
        i = -1;
        break;
        }
      sp.addElement(str.substring(i, index));
      i = index + 1;
      }
    if (i == str.length()) sp.addElement("");
    String result[] = new String[sp.size()];
    for (int j = 0; j < result.length; j++)
      result[j] = (String) sp.elementAt(j);
    return result;
    }

  public static String textWidth(int val, int width)
    {
    // Takes the last width characters of sixteen zeros followed by the number. For example,
    // textWidth(7,2) is "07", and textWidth(12345,2) keeps only "45". A width longer than the
    // padded string throws StringIndexOutOfBoundsException.
    String s = "0000000000000000" + val;
    return s.substring(s.length() - width);

    }

  /**
   * printable time formatting
   */
  public static String getTime(long msTime)
    {
    // Builds the pattern yyyy-MM-dd HH:mm:ss in the default time zone of Calendar.getInstance.
    Date cur = new Date(msTime);
    Calendar calend = Calendar.getInstance();
    calend.setTime(cur);
    // Calendar.MONTH counts from zero, so one is added and January prints as "01".
    return textWidth(calend.get(Calendar.YEAR), 4) +
        "-" + textWidth(calend.get(Calendar.MONTH) + 1, 2) +
        "-" + textWidth(calend.get(Calendar.DAY_OF_MONTH), 2) +
        " " + textWidth(calend.get(Calendar.HOUR_OF_DAY), 2) + ":" +
        textWidth(calend.get(Calendar.MINUTE), 2) +
        ":" + textWidth(calend.get(Calendar.SECOND), 2);
    }

  public static String getTime()
    {
    Date cur = new Date();
    Calendar calend = Calendar.getInstance();
    // Builds the same pattern as getTime(long), using the current clock.
    calend.setTime(new Date(System.currentTimeMillis()));
    return textWidth(calend.get(Calendar.YEAR), 4) +
        "-" + textWidth(calend.get(Calendar.MONTH) + 1, 2) +
        "-" + textWidth(calend.get(Calendar.DAY_OF_MONTH), 2) +
        " " + textWidth(calend.get(Calendar.HOUR_OF_DAY), 2) + ":" +
        textWidth(calend.get(Calendar.MINUTE), 2) +
        ":" + textWidth(calend.get(Calendar.SECOND), 2);
    }

  
  /**
   * Checks the byte-order marks in this order: EF BB BF means UTF-8, FF FE means UTF-16
   * little-endian and FE FF means UTF-16 big-endian. Without a mark, the whole array is read as
   * UTF-8. If that fails with UTFDataFormatException, which is an IOException, the bytes are
   * decoded with the platform default charset instead.
   */
  public static String decodeBytesAsString(byte data[])
    {
    if (data == null) return null;
    if (data.length == 0) return "";
    if ((data.length >= 3) && ((data[0] & 0xff) == 0xEF) && ((data[1] & 0xff) == 0xBB) && ((data[2] & 0xff) == 0xBF))
      return _decodeUTF8String(data);
    else if ((data.length >= 2) && ((data[0] & 0xff) == 0xFF) && ((data[1] & 0xff) == 0xFE))
      {
      return _decodeUnicodeString(data);
      }
    else if ((data.length >= 2) && ((data[0] & 0xff) == 0xFE) && ((data[1] & 0xff) == 0xFF))
      {
      return _decodeBigEndianUnicodeString(data);
      }
  // no BOM: try UTF-8 first, fall back to the platform charset
    try
      {
      java.io.DataInputStream dosrc = new java.io.DataInputStream(new java.io.ByteArrayInputStream(data));
      return cStrUtils.readUTF(dosrc, data.length);
      }
    catch (IOException iox)
      {
      return _decodeAnsiString(data);
      }
    }



  public static String _decodeAnsiString(byte[] data)
    {
    // Uses the platform default charset, so the result depends on the machine.
    return new String(data);
    }

  /**
   * UTF-16 little-endian data after a two-byte BOM
   */
  public static String _decodeUnicodeString(byte[] data)
    {
    // Skips the two-byte mark. readUShort reads each pair high byte first, so the bytes are then
    // swapped. For example, FF FE 41 00 reads 0x4100 and swaps it to 0x0041, which is 'A'. An odd
    // length makes the last readUShort read past the end and throw ArrayIndexOutOfBoundsException.
    if (data.length <= 2) return "";
    // The capacity is the number of code units after the mark.
    StringBuffer sb = new StringBuffer(((data.length / 2) - 1));
    int ve = 2;
    while (ve < data.length)
      {
      int code = readUShort(data, ve);
      ve += 2;
      sb.append((char) (((code & 0xff) << 8) | ((code >> 8) & 0xff)));
      }
    return sb.toString();
    }

  /**
   * UTF-16 big-endian data after a two-byte BOM
   */
  public static String _decodeBigEndianUnicodeString(byte[] data)
    {
    if (data.length <= 2) return "";
    StringBuffer sb = new StringBuffer(((data.length / 2) - 1));
    int ve = 2;
    while (ve < data.length)
      {
      int code = readUShort(data, ve);
      ve += 2;
      // No swap is needed here, so FE FF 00 41 gives 0x0041.
      sb.append((char) code);
      }
    return sb.toString();
    }

  /**
   * UTF-8 data after a three-byte BOM; returns null on malformed input
   */
  public static String _decodeUTF8String(byte[] data)
    {
      // An array of exactly the three mark bytes gives an empty string. Unlike
      // decodeBytesAsString, malformed UTF-8 here prints the stack trace and returns null, with no
      // charset fallback.
      if (data.length <= 3) return "";
  // skip the BOM
      try
        {
        java.io.DataInputStream dosrc = new java.io.DataInputStream(new java.io.ByteArrayInputStream(data));
        dosrc.skip(3);
        return cStrUtils.readUTF(dosrc, data.length - 3);
        }
      catch (IOException iox)
        {
        iox.printStackTrace();
        return null;
        }
    }


  /**
   * Reads exactly utflen bytes with no length prefix, and readFully throws EOFException if fewer
   * bytes are there. chararr can hold utflen characters, since each character takes at least one
   * byte.
   */
  public static String readUTF(DataInputStream in, int utflen)
                                     throws IOException
    {
    char str[] = null;
    byte bytearr[];
    char chararr[];
    int c, char2, char3;
    int count = 0, chararr_count = 0;

    bytearr = new byte[utflen];
    chararr = new char[utflen];
    in.readFully(bytearr, 0, utflen);

    while (count < utflen)
      {
      c = bytearr[count] & 0xff;
      // This ASCII-only fast path stops at the first byte above 127, and the general loop below
      // picks up from there.
      if (c > 127) break;
      count++;
      chararr[chararr_count++] = (char) c;
      }

    while (count < utflen)
      {
      c = bytearr[count] & 0xff;
      // The high nibble sorts the lead byte. 0 to 7 is one byte, 12 and 13 (110xxxxx) start two
      // bytes, and 14 (1110xxxx) starts three. Continuation bytes (8 to 11) and four-byte leads
      // (15) throw.
      switch (c >> 4)
        {
        // 1 byte
        case 0:
        case 1:
        case 2:
        case 3:
        case 4:
        case 5:
        case 6:
        case 7:
          count++;
          chararr[chararr_count++] = (char) c;
          break;
        // 2 byte(s)
        case 12:
        case 13:
          count += 2;
          if (count > utflen)
            {
            throw new java.io.UTFDataFormatException(
                "malformed input: partial character at end");
            }
          // char2 is a signed byte, but masking with 0xC0 and 0x3F makes its sign irrelevant.
          char2 = bytearr[count - 1];
          if ((char2 & 0xC0) != 0x80)
            {
            throw new java.io.UTFDataFormatException(
                "malformed input around byte " + count);
            }
          // For C3 A9, (0x03 << 6) | 0x29 = 0xE9, which is 'é'.
          chararr[chararr_count++] = (char) (((c & 0x1F) << 6) |
                                             (char2 & 0x3F));
          break;
        // 3 byte(s)
        case 14:
          count += 3;
          if (count > utflen)
            {
            throw new java.io.UTFDataFormatException(
                "malformed input: partial character at end");
            }
          char2 = bytearr[count - 2];
          char3 = bytearr[count - 1];
          if (((char2 & 0xC0) != 0x80) || ((char3 & 0xC0) != 0x80))
            {
            throw new java.io.UTFDataFormatException(
                "malformed input around byte " + (count - 1));
            }
          // For E2 82 AC, (0x2 << 12) | (0x02 << 6) | 0x2C = 0x20AC.
          chararr[chararr_count++] = (char) (((c & 0x0F) << 12) |
                                             ((char2 & 0x3F) << 6) |
                                             ((char3 & 0x3F) << 0));
          break;
        default:
          // 10xx xxxx, 1111 xxxx
          throw new java.io.UTFDataFormatException(
              "malformed input around byte " + count);
        }
      }
    // The number of chars produced may be less than utflen
    str = new char[chararr_count];
    System.arraycopy(chararr, 0, str, 0, chararr_count);

    return new String(str);
    }

  /**
   * reads a big-endian unsigned 16-bit value at offset i
   */
  public static int readUShort(byte[] string, int i)
    {
    // Reads high byte first, and the masks stop the signed bytes from sign-extending. For example,
    // 0x12 and 0x34 give 0x1234. Index i + 1 must be inside the array.
    return (int) ((string[i] & 0x00FF) << 8 | string[i + 1] & 0x00FF);
    }


  public static String c2(int value)
    {
    // Pads to two digits or keeps the last two, so c2(7) is "07" and c2(123) is "23". c3 and c4
    // work the same way for three and four digits.
    String s = "00" + value;
    return s.substring(s.length() - 2, s.length());
    }

  public static String c3(int value)
    {
    String s = "000" + value;
    return s.substring(s.length() - 3, s.length());
    }

  public static String c4(int value)
    {
    String s = "0000" + value;
    return s.substring(s.length() - 4, s.length());
    }

  /**
   * @param original the string to search in
   * @param text the substring to look for
   * @param replacementphrase the replacement string value
   */
  public static String replace(String original,
                        String text,
                        String replacementphrase)
    {
    // Matches do not overlap. After each match the scan resumes past it, so the inserted text is
    // never searched again. For example, replace("aaa","aa","b") appends "b", finds no match from
    // index 2 and appends "a", giving "ba".
    if ((original == null) || (original.length() == 0)) return original;
    StringBuffer sb = new StringBuffer(original.length() + 1000);
    int known = 0;
    int lastlength = text.length();
    while (true)
      {
      int index = original.indexOf(text, known);
      if (index == -1) break;
      sb.append(original.substring(known, index));
      known = index + lastlength;
      sb.append(replacementphrase);
      }
    original = sb.append(original.substring(known)).toString();
    return original;
    }

  /**
   * Builds the current time in the default zone as yyyy.MM.dd_HH.mm.ss.SSS.
   */
  public static String getTimeCanonical()
  	{  Calendar calend = Calendar.getInstance();
  	  // One is added to the zero-based month here as well; the millisecond field always has three
  	  // digits.
  	  return c4(calend.get(Calendar.YEAR)) +
        '.' + c2(calend.get(Calendar.MONTH) + 1) +
        '.' + c2(calend.get(Calendar.DAY_OF_MONTH)) +
        '_' + c2(calend.get(Calendar.HOUR_OF_DAY)) +
        '.' + c2(calend.get(Calendar.MINUTE)) +
        '.' + c2(calend.get(Calendar.SECOND)) +
        '.' + c3(calend.get(Calendar.MILLISECOND));
  	}

  /**
   * UTF-16 little-endian bytes, no BOM
   */
  public static byte[] toBytes(String text)
    {
    if (text == null) return null;
    if (text.length() == 0) return new byte[0];
    byte out[] = new byte[2 * text.length()];
    int res = 0;
    for (int i = 0; i < text.length(); i++)
      {
      // Each char gives its low byte first, so 'A' becomes 41 00 and 'é' becomes E9 00. The mask
      // keeps code within 0 to 65535, so code >> 8 always fits in one byte.
      int code = (int) (65535 & (int) text.charAt(i));
      out[res++] = (byte) (code & 255);
      out[res++] = (byte) (code >> 8);
      }
    return out;
    }
  }
