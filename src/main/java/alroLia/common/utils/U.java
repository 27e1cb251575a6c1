/*
 * Static helpers used across the program: big-endian encoding of numbers and arrays to streams and
 * byte arrays, growable-array and search routines, string splitting and joining, anchor-based
 * coordinate parsing, aspect-ratio fitting, URL joining and colour-list conversion. Stream formats
 * come in reader and writer pairs that must be used together. The size prefix width is shown by
 * the suffix (B one byte, W two bytes, D four bytes), and in the nullable forms a reserved prefix
 * value (255, 65535 or -1) stands for null. Anchor values flow from parseXWithAnchor or
 * parseYWithAnchor, which pack an anchor index and an offset into one int, to getXWithoutAnchor or
 * getYWithoutAnchor, which resolve that int within a range. The only shared state is the public
 * static anchor tables, which the parsing and lookup methods read.
 */
package alroLia.common.utils;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Vector;

import alroLia.common.struc.cPoint;

public class U {

	public static final String EMPTY_STRING = "";

	/**
	 * Number of low bits reserved for the anchor index in a packed anchor value; with 2 bits,
	 * indices 0 to 3 fit.
	 */
	public static final int SHIFT_OFFSET = 2;

	/**
	 * Horizontal and vertical alignments share numbers (start 0, center 1, end 2), so
	 * getOffsetWithoutAnchor can resolve either axis with one switch, and toAnchor uses
	 * ALIGN_CENTER for the vertical center as well.
	 */
	public static final int ALIGN_LEFT = 0;
	public static final int ALIGN_CENTER = 1;
	public static final int ALIGN_RIGHT = 2;

	public static final int ANCHOR_LEFT = ALIGN_LEFT;
	public static final int ANCHOR_CENTER = ALIGN_CENTER;
	public static final int ANCHOR_RIGHT = ALIGN_RIGHT;

	public static final int ALIGN_TOP = 0;
	public static final int ALIGN_BOTTOM = 2;

	public static final int ANCHOR_TOP = ALIGN_TOP;
	public static final int ANCHOR_BOTTOM = ALIGN_BOTTOM;

	public static final int ANC_LOWER = 0;
	public static final int ANC_MIDDLE = 1;
	public static final int ANC_UPPER = 2;

	/**
	 * Evaluates to 3 (binary 11) and extracts the anchor index from a packed value; index 3 has no
	 * anchor name, and getOffsetWithoutAnchor treats it like center.
	 */
	public static final int MASK_ANCHOR = (1 << SHIFT_OFFSET) - 1;

	public static final int[] ANCHOR_SHIFT = {
	/*                                                             */31, /*ANC_LOWER */
	/*                                                             */1, /*ANC_MIDDLE*/
	/*                                                             */0, /*ANC_UPPER */
	};
	public static final int[] ANCHOR_TABLE = {
	/*                                                             */31, /*ANC_LOWER */
	/*                                                             */1, /*ANC_MIDDLE*/
	/*                                                             */0, /*ANC_UPPER */
	};

	public static final int[] ANCHOR_TABLE_REV = {
	/*                                                             */0, /*ANC_LOWER */
	/*                                                             */1, /*ANC_MIDDLE*/
	/*                                                             */31, /*ANC_UPPER */
	};

	public static final int[] ANCHOR_TABLE_SIM = {
	/*                                                             */31, /*ANC_LOWER */
	/*                                                             */1, /*ANC_MIDDLE*/
	/*                                                             */31, /*ANC_LOWER */
	};

	/**
	 * Message prefixes for the exception thrown by parseOffsetWithAnchor; the rejected, normalised
	 * input is appended after " : ".
	 */
	private static String ANCHORS_HORZ_ERROR = "invalid x coordinate with anchor";
	private static String ANCHORS_VERT_ERROR = "invalid y coordinate with anchor";

	/**
	 * parseOffsetWithAnchor tries these names as prefixes in array order, so each entry's position
	 * is the anchor index packed into its result (left 0, center 1, right 2).
	 */
	public static String[] ANCHORS_HORZ = {"left", "center", "right"};
	public static String[] ANCHORS_VERT = {"top", "center", "bottom"};
	/**
	 * Nine combined anchors listed row by row, top row first. ANCHORS_X and ANCHORS_Y give the
	 * column and row for the same index; for example, index 5 "right" maps to x 2, y 1.
	 */
	public static String[] ANCHORS = {"left-top", "top", "right-top", "left", "center", "right", "left-bottom", "bottom", "right-bottom"};

	public static  int[] ANCHORS_X = {0, 1, 2, 0, 1, 2, 0, 1, 2};

	public static int[] ANCHORS_Y = {0, 0, 0, 1, 1, 1, 2, 2, 2};
	

	/**
	 * Blocks until data is completely filled, looping because InputStream.read may return fewer
	 * bytes than requested. If the stream ends first, EOFException is thrown. A zero-length array
	 * returns at once.
	 */
	public static void read(InputStream input, byte[] data) throws IOException {
		for (int t = 0; t < data.length;) {
			int l = input.read(data, t, data.length - t);
			if (l == -1) {
				throw new EOFException();
			}
			t += l;
		}
	}

	/**
	 * Same as the full-array form but fills only data[0..length); length must not exceed
	 * data.length.
	 */
	public static void read(InputStream input, byte[] data, int length) throws IOException {
		for (int t = 0; t < length;) {
			int l = input.read(data, t, length - t);
			if (l == -1) {
				throw new EOFException();
			}
			t += l;
		}
	}

	/**
	 * The loop runs t from off up to len and requests len - t bytes each time, so len acts as an
	 * end position within data rather than a byte count. When off is at or past len, nothing is
	 * read.
	 */
	public static void read(InputStream input, byte[] data, int off, int len) throws IOException {
		for (int t = off; t < len;) {
			int l = input.read(data, t, len - t);
			if (l == -1) {
				throw new EOFException();
			}
			t += l;
		}
	}

	/**
	 * Reads the one-byte-length format written by writeShortString. A length of 255 stands for
	 * null; otherwise that many bytes follow and are decoded with the platform default charset.
	 * Running out of bytes at any point throws EOFException.
	 */
	public static String readShortString(InputStream input) throws IOException {
		int l = input.read();
		if (l == -1) {
			throw new EOFException();
		}
		if (l == 255) {
			return null;
		}
		byte[] buffer = new byte[l];
		read(input, buffer);

		return new String(buffer);
	}

	/**
	 * Writes a length byte, then the raw bytes from String.getBytes in the platform default
	 * charset. The limit is 254 because 255 is the null marker, and it applies to the encoded byte
	 * count, not the character count.
	 */
	public static void writeShortString(DataOutputStream output, String str) throws IOException {
		if (str == null) {
			output.writeByte(255);
		} else {
			byte[] bytes = str.getBytes();
			if (bytes.length > 254) {
				throw new IOException("too big string size: " + bytes.length);
			}

			output.writeByte(bytes.length);
			if (bytes.length > 0) {
				output.write(bytes);
			}
		}
	}

	/**
	 * Big-endian store of the low 16 bits at buffer[offset] and buffer[offset+1]; for example,
	 * 0x1234 gives 0x12 then 0x34. Read it back with readShort or readUnsignedShort.
	 */
	public static void writeShort(int value, byte[] buffer, int offset) {
		buffer[offset + 0] = (byte) (value >>> 8);
		buffer[offset + 1] = (byte) value;
	}

	/**
	 * Big-endian four-byte store, most significant byte first, matching DataOutputStream.writeInt
	 * and the readInt(byte[], int) decoder.
	 */
	public static void writeInt(int value, byte[] buffer, int offset) {
		buffer[offset + 0] = (byte) (value >>> 24);
		buffer[offset + 1] = (byte) (value >>> 16);
		buffer[offset + 2] = (byte) (value >>> 8);
		buffer[offset + 3] = (byte) (value >>> 0);
	}

	/**
	 * Big-endian eight-byte store matching readLong(byte[], int); each byte cast keeps only the
	 * low eight bits of the shifted value.
	 */
	public static void writeLong(long value, byte[] buffer, int offset) {
		buffer[offset + 0] = (byte) (value >>> 56);
		buffer[offset + 1] = (byte) (value >>> 48);
		buffer[offset + 2] = (byte) (value >>> 40);
		buffer[offset + 3] = (byte) (value >>> 32);
		buffer[offset + 4] = (byte) (value >>> 24);
		buffer[offset + 5] = (byte) (value >>> 16);
		buffer[offset + 6] = (byte) (value >>> 8);
		buffer[offset + 7] = (byte) (value >>> 0);
	}

	/**
	 * Reads exactly count bytes, and readFully throws EOFException if the stream ends first. No
	 * length prefix is read, so the caller must know count.
	 */
	public static byte[] readByteArray(DataInputStream input, int count) throws IOException {
		byte[] result = new byte[count];
		input.readFully(result);

		return result;
	}

	/**
	 * Each byte is read unsigned, so entries range from 0 to 255 and are kept in shorts to avoid
	 * sign wrap.
	 */
	public static short[] readUnsignedByteArray(DataInputStream input, int count) throws Throwable {
		short[] result = new short[count];
		for (int i = 0; i < result.length; i++) {
			result[i] = (short) input.readUnsignedByte();
		}
		return result;
	}

	/**
	 * Reads a two-byte unsigned count followed by that many shorts, where a count of 65535 means
	 * null. writeShortArrayW produces this layout and writes -1 for null, which reads back as
	 * 65535.
	 */
	public static short[] readShortArrayW(DataInputStream input) throws IOException {
		int count = input.readUnsignedShort();
		if (count == 65535) {
			return null;
		}
		return readShortArray(input, count);
	}

	public static short[] readShortArray(DataInputStream input, int count) throws IOException {
		short[] result = new short[count];
		for (int i = 0; i < result.length; i++) {
			result[i] = input.readShort();
		}
		return result;
	}

	public static int[] readIntArray(DataInputStream input, int count) throws IOException {
		int[] result = new int[count];
		for (int i = 0; i < count; i++) {
			result[i] = input.readInt();
		}

		return result;
	}

	public static long[] readLongArray(DataInputStream input, int count) throws IOException {
		long[] result = new long[count];
		for (int i = 0; i < count; i++) {
			result[i] = input.readLong();
		}

		return result;
	}

	/**
	 * Reads count entries, each in the int-length format of readByteArrayD, so individual entries
	 * may be null.
	 */
	public static byte[][] readBytesArray(DataInputStream input, int count) throws IOException {
		byte[][] result = new byte[count][];
		for (int i = 0; i < count; i++) {
			result[i] = readByteArrayD(input);
		}

		return result;
	}

	/**
	 * Reads an int length and then that many bytes, where -1 means null. Any other negative length
	 * reaches new byte[size] and throws NegativeArraySizeException.
	 */
	public static byte[] readByteArrayD(DataInputStream input) throws IOException {
		byte[] result;

		int size = input.readInt();
		if (size == -1) {
			return null;
		} else {
			result = new byte[size];
			input.readFully(result);
		}

		return result;
	}

	/**
	 * Writes the first count bytes with no length prefix; count must not exceed data.length.
	 */
	public static void writeByteArray(DataOutputStream output, byte[] data, int count) throws IOException {
		for (int i = 0; i < count; i++) {
			output.writeByte(data[i]);
		}
	}

	/**
	 * Null is written as the short -1, whose 16 bits read back as 65535 in readShortArrayW.
	 * Otherwise the length goes in two bytes, followed by each element.
	 */
	public static void writeShortArrayW(DataOutputStream output, short[] data) throws IOException {
		if (data == null) {
			output.writeShort(-1);
		} else {
			int count = data.length;
			output.writeShort(count);
			for (int i = 0; i < count; i++) {
				output.writeShort(data[i]);
			}
		}
	}

	public static void writeShortArray(DataOutputStream output, short[] data, int count) throws IOException {
		for (int i = 0; i < count; i++) {
			output.writeShort(data[i]);
		}
	}

	public static void writeIntArray(DataOutputStream output, int[] data, int count) throws IOException {
		for (int i = 0; i < count; i++) {
			output.writeInt(data[i]);
		}
	}

	public static void writeLongArray(DataOutputStream output, long[] data, int count) throws IOException {
		for (int i = 0; i < count; i++) {
			output.writeLong(data[i]);
		}
	}

	/**
	 * Pairs with readBytesArray: no count is written, and each element carries its own int length,
	 * or -1 for null.
	 */
	public static void writeBytesArray(DataOutputStream output, byte[][] data, int count) throws IOException {
		for (int i = 0; i < count; i++) {
			writeByteArrayD(output, data[i]);
		}
	}

	public static void writeByteArrayD(DataOutputStream output, byte[] data) throws IOException {
		if (data == null) {
			output.writeInt(-1);
		} else {
			output.writeInt(data.length);
			output.write(data);
		}
	}

	/**
	 * Writes each string with a presence flag (see writeNullOrUTF) but no count, so
	 * readStringArrayEx must be given data.length. Null elements survive the round trip.
	 */
	public static void writeStringArrayEx(DataOutputStream output, String[] data) throws IOException {
		for (int i = 0; i < data.length; i++) {
			writeNullOrUTF(output, data[i]);
		}
	}

	/**
	 * writeUTF throws NullPointerException on a null element, so these forms need every element
	 * set; writeStringArrayEx handles arrays containing nulls.
	 */
	public static void writeStringArray(DataOutputStream output, String[] data, int count) throws IOException {
		for (int i = 0; i < count; i++) {
			output.writeUTF(data[i]);
		}
	}

	public static void writeStringArray(DataOutputStream output, String[] data) throws IOException {
		for (int i = 0; i < data.length; i++) {
			output.writeUTF(data[i]);
		}
	}

	/**
	 * One-byte count with 255 as the null marker, so arrays of 255 or more elements are rejected;
	 * readStringArrayB reads this layout.
	 */
	public static void writeStringArrayB(DataOutputStream output, String[] data) throws IOException {
		if (data == null) {
			output.writeByte(255);
		} else {
			if (data.length >= 255) {
				throw new IOException("too big array length");
			}
			output.writeByte(data.length);
			for (int i = 0; i < data.length; i++) {
				output.writeUTF(data[i]);
			}
		}
	}

	public static void writeShortArrayNoSize(DataOutputStream output, short[] data) throws Throwable {
		for (int i = 0; i < data.length; i++) {
			output.writeShort(data[i]);
		}
	}

	public static void writeIntArrayNoSize(DataOutputStream output, int[] data) throws Throwable {
		for (int i = 0; i < data.length; i++) {
			output.writeInt(data[i]);
		}
	}

	/**
	 * Stores item at index and returns the array to keep using, which is a new one when index is
	 * at or past the current length. The new length is index + 1 + step, so step is spare room;
	 * for example, a length-4 array with index 4 and step 8 becomes length 13 with the old 4
	 * copied. Because index elements are copied, index must not exceed the old length when
	 * growing. A null array counts as length 0 and skips the copy.
	 */
	public static String[] ar_add(String item, String[] data, int index, int step) {
		int count = ar_size(data);
		if (count <= index) {
			String[] tmp = new String[index + 1 + step];
			if (count > 0) {
				System.arraycopy(data, 0, tmp, 0, index);
			}
			data = tmp;
		}
		data[index++] = item;

		return data;
	}

	/**
	 * Same growth rule as the String form; item is truncated to its low eight bits.
	 */
	public static byte[] ar_add(int item, byte[] data, int index, int step) {
		int count = ar_size(data);
		if (count <= index) {
			byte[] tmp = new byte[index + 1 + step];
			if (count > 0) {
				System.arraycopy(data, 0, tmp, 0, index);
			}
			data = tmp;
		}
		data[index++] = (byte) item;

		return data;
	}

	/**
	 * Same growth rule as the String form; item is truncated to its low 16 bits.
	 */
	public static short[] ar_add(int item, short[] data, int index, int step) {
		int count = ar_size(data);
		if (count <= index) {
			short[] tmp = new short[index + 1 + step];
			if (count > 0) {
				System.arraycopy(data, 0, tmp, 0, index);
			}
			data = tmp;
		}
		data[index++] = (short) item;

		return data;
	}

	/**
	 * Inserts item at index among the first count used slots, shifting slots index through count-1
	 * up by one. When index is at or beyond the array length, the item is appended at count
	 * instead. If there is no spare slot, a new array of count + 1 + step is built around the gap;
	 * for example, count 3, length 3, index 1 and step 2 give length 6, with the item at 1 and old
	 * slots 1 and 2 moved to 2 and 3.
	 */
	public static int[] ar_insert(int item, int index, int[] data, int count, int step) {
		int size = ar_size(data);

		if (index >= size) {
			data = ar_add(item, data, count, step);
		} else {
			if (count + 1 <= size) {
				// arraycopy is defined to behave as if through a temporary copy when source and
				// destination overlap, so shifting within the same array keeps every element.
				System.arraycopy(data, index, data, index + 1, count - index);
			} else {
				int[] tmp = new int[count + 1 + step];
				System.arraycopy(data, 0, tmp, 0, index);
				System.arraycopy(data, index, tmp, index + 1, count - index);
				data = tmp;
			}

			data[index++] = item;
		}

		return data;
	}

	/**
	 * Same growth rule as the String form.
	 */
	public static int[] ar_add(int item, int[] data, int index, int step) {
		int count = ar_size(data);
		if (count <= index) {
			int[] tmp = new int[index + 1 + step];
			if (count > 0) {
				System.arraycopy(data, 0, tmp, 0, index);
			}
			data = tmp;
		}
		data[index++] = item;

		return data;
	}

	/**
	 * Same growth rule as the String form.
	 */
	public static long[] ar_add(long item, long[] data, int index, int step) {
		int count = ar_size(data);
		if (count <= index) {
			long[] tmp = new long[index + 1 + step];
			if (count > 0) {
				System.arraycopy(data, 0, tmp, 0, index);
			}
			data = tmp;
		}
		data[index++] = item;

		return data;
	}

	/**
	 * Same growth rule as the String form; the stored element is the item reference itself.
	 */
	public static byte[][] ar_add(byte[] item, byte[][] data, int index, int step) {
		int count = ar_size(data);
		if (count <= index) {
			byte[][] tmp = new byte[index + 1 + step][];
			if (count > 0) {
				System.arraycopy(data, 0, tmp, 0, index);
			}
			data = tmp;
		}
		data[index++] = item;

		return data;
	}

	/**
	 * A null array gives -1. Matching calls ar[i].equals(symbol), so a null element before a match
	 * throws NullPointerException, while a null symbol simply never matches.
	 */
	public static int ar_indexOf(String symbol, String[] ar) {
		if (ar == null) {
			return -1;
		}
		return ar_indexOf(symbol, ar, ar.length);
	}

	/**
	 * Scans only the first count elements; count must not exceed ar.length.
	 */
	public static int ar_indexOf(String symbol, String[] ar, int count) {
		for (int i = 0; i < count; i++) {
			if (ar[i].equals(symbol)) {
				return i;
			}
		}
		return -1;
	}

	public static int ar_indexOf(short symbol, short[] ar) {
		if (ar == null) {
			return -1;
		}
		return ar_indexOf(symbol, ar, ar.length);
	}

	public static int ar_indexOf(short symbol, short[] ar, int count) {
		for (int i = 0; i < count; i++) {
			if (ar[i] == symbol) {
				return i;
			}
		}
		return -1;
	}

	public static int ar_indexOf(int symbol, int[] ar) {
		if (ar == null) {
			return -1;
		}
		return ar_indexOf(symbol, ar, ar.length);
	}

	public static int ar_indexOf(int symbol, int[] ar, int count) {
		for (int i = 0; i < count; i++) {
			if (ar[i] == symbol) {
				return i;
			}
		}
		return -1;
	}

	public static short[] ar_resize(short[] ar, int size) {
		return ar_resize(ar, size, 0);
	}

	/**
	 * Returns the same array when the size already matches. Otherwise it returns a new array
	 * holding the first min(old, new) elements, padded with fill cast to short. For example, [1,2]
	 * resized to 4 with fill 9 gives [1,2,9,9], and resized to 1 gives [1]. A null input counts as
	 * empty.
	 */
	public static short[] ar_resize(short[] ar, int size, int fill) {
		int old_size = ((null == ar) ? 0 : ar.length);
		if (old_size == size) {
			return ar;
		}
		short[] new_ar = new short[size];
		int i = ((size < old_size) ? size : old_size);
		if (i > 0) {
			System.arraycopy(ar, 0, new_ar, 0, i);
		}
		for (short filler = (short) fill; i < size; i++) {
			new_ar[i] = filler;
		}
		return new_ar;
	}

	public static Object[] ar_resize(Object[] ar, int size) {
		return ar_resize(ar, size, null);
	}

	/**
	 * Same rule as the short form; every padding slot holds the same fill reference.
	 */
	public static Object[] ar_resize(Object[] ar, int size, Object fill) {
		int old_size = ((null == ar) ? 0 : ar.length);
		if (old_size == size) {
			return ar;
		}
		Object[] new_ar = new Object[size];
		int i = ((size < old_size) ? size : old_size);
		if (i > 0) {
			System.arraycopy(ar, 0, new_ar, 0, i);
		}
		for (; i < size; i++) {
			new_ar[i] = fill;
		}
		return new_ar;
	}

	public static String[] ar_resize(String[] ar, int size) {
		return ar_resize(ar, size, null);
	}

	public static String[] ar_resize(String[] ar, int size, String fill) {
		int old_size = ((null == ar) ? 0 : ar.length);
		if (old_size == size) {
			return ar;
		}
		String[] new_ar = new String[size];
		int i = ((size < old_size) ? size : old_size);
		if (i > 0) {
			System.arraycopy(ar, 0, new_ar, 0, i);
		}
		for (; i < size; i++) {
			new_ar[i] = fill;
		}
		return new_ar;
	}

	public static byte[] ar_resize(byte[] ar, int size) {
		return ar_resize(ar, size, 0);
	}

	public static byte[] ar_resize(byte[] ar, int size, int fill) {
		int old_size = ((null == ar) ? 0 : ar.length);
		if (old_size == size) {
			return ar;
		}
		byte[] new_ar = new byte[size];
		int i = ((size < old_size) ? size : old_size);
		if (i > 0) {
			System.arraycopy(ar, 0, new_ar, 0, i);
		}
		for (byte filler = (byte) fill; i < size; i++) {
			new_ar[i] = filler;
		}
		return new_ar;
	}

	public static int[] ar_resize(int[] ar, int size) {
		return ar_resize(ar, size, 0);
	}

	public static int[] ar_resize(int[] ar, int size, int fill) {
		int old_size = ((null == ar) ? 0 : ar.length);
		if (old_size == size) {
			return ar;
		}
		int[] new_ar = new int[size];
		int i = ((size < old_size) ? size : old_size);
		if (i > 0) {
			System.arraycopy(ar, 0, new_ar, 0, i);
		}
		for (; i < size; i++) {
			new_ar[i] = fill;
		}
		return new_ar;
	}

	/**
	 * Null-tolerant length, used by the ar_add family so that a null array is treated as empty.
	 */
	public static int ar_size(String[] ar) {
		return (ar == null) ? 0 : ar.length;
	}

	public static int ar_size(int[] ar) {
		return (ar == null) ? 0 : ar.length;
	}

	public static int ar_size(long[] ar) {
		return (ar == null) ? 0 : ar.length;
	}

	public static int ar_size(short[] ar) {
		return (ar == null) ? 0 : ar.length;
	}

	public static int ar_size(byte[] ar) {
		return (ar == null) ? 0 : ar.length;
	}

	public static int ar_size(byte[][] ar) {
		return (ar == null) ? 0 : ar.length;
	}

	/**
	 * Big-endian decode of two bytes into the range 0 to 65535. Masking with 0xFF stops sign
	 * extension, so bytes 0xFF 0xFE give 65534 rather than a negative value.
	 */
	public static int readUnsignedShort(byte[] content, int offset) {
		int b0 = content[offset] & 0xFF;
		int b1 = content[offset + 1] & 0xFF;
		return (b0 << 8) | b1;
	}

	/**
	 * Decodes the same bytes as readUnsignedShort but casts to short, so 0xFF 0xFE gives -2.
	 */
	public static short readShort(byte[] content, int offset) {
		int b0 = content[offset] & 0xFF;
		int b1 = content[offset + 1] & 0xFF;
		return (short) ((b0 << 8) | b1);
	}

	/**
	 * Big-endian decode of four bytes; shifting the top byte by 24 sets the sign, matching
	 * writeInt.
	 */
	public static int readInt(byte[] content, int offset) {
		int b0 = content[offset] & 0xFF;
		int b1 = content[offset + 1] & 0xFF;
		int b2 = content[offset + 2] & 0xFF;
		int b3 = content[offset + 3] & 0xFF;
		return (b0 << 24) | (b1 << 16) | (b2 << 8) | b3;
	}

	/**
	 * Each byte is masked into a long before shifting, because shifting an int by 32 or more uses
	 * only the low five bits of the count and would lose the high bytes.
	 */
	public static long readLong(byte[] content, int offset) {
		long b0 = content[offset] & 0xFF;
		long b1 = content[offset + 1] & 0xFF;
		long b2 = content[offset + 2] & 0xFF;
		long b3 = content[offset + 3] & 0xFF;
		long b4 = content[offset + 4] & 0xFF;
		long b5 = content[offset + 5] & 0xFF;
		long b6 = content[offset + 6] & 0xFF;
		long b7 = content[offset + 7] & 0xFF;
		return	(b0 << 56) | (b1 << 48) | (b2 << 40) | (b3 << 32) | 
				((b4 << 24) | (b5 << 16) | (b6 << 8) | b7);
	}

	/**
	 * Reads a one-byte unsigned length (0 to 255), then that many bytes. Here 255 is a real length
	 * and null is not encoded, unlike the B-suffixed int and string arrays.
	 */
	public static byte[] readByteArrayB(DataInputStream input) throws IOException {
		byte[] result = new byte[input.readUnsignedByte()];
		input.readFully(result);
		return result;
	}

	/**
	 * Reads a two-byte unsigned length from 0 to 65535, followed by the bytes; there is no null
	 * marker.
	 */
	public static byte[] readByteArrayW(DataInputStream input) throws IOException {
		byte[] result = new byte[input.readUnsignedShort()];
		input.readFully(result);
		return result;
	}

	/**
	 * Null is refused with an IOException because this format has no null marker; lengths up to
	 * 255 fit the one-byte prefix.
	 */
	public static void writeByteArrayB(DataOutputStream output, byte[] array) throws IOException {
		if (array == null) {
			throw new IOException("null array");
		}
		if (array.length > 255) {
			throw new IOException("too big array size: " + array.length);
		}
		output.writeByte(array.length);
		output.write(array);
	}

	public static void writeByteArrayW(DataOutputStream output, byte[] array) throws IOException {
		if (array == null) {
			throw new IOException("null array");
		}
		if (array.length > 65535) {
			throw new IOException("too big array size: " + array.length);
		}
		output.writeShort(array.length);
		output.write(array);
	}

	/**
	 * Splits the trimmed source on every delimiter without trimming the pieces; for example, "a,
	 * b," gives ["a", " b", ""]. An empty or all-blank source gives [""].
	 */
	public static String[] splitLight(String source, char delimeter) {
		if (source == null) {
			return null;
		}
		source = source.trim();
		Vector tmp = new Vector();
		int lastPos;
		int currentPos = 0;
		while (currentPos < source.length()) {
			lastPos = currentPos;
			currentPos = source.indexOf(delimeter, currentPos);
			// When no delimiter remains, currentPos is -1 at the break, so the trailing-empty
			// check below is skipped and "a,b" yields just two parts.
			if (currentPos == -1) {
				tmp.addElement(source.substring(lastPos));
				break;
			}
			tmp.addElement(source.substring(lastPos, currentPos));
			++currentPos;
		}
		// an empty source or a trailing delimiter yields a final empty element
		if (currentPos == source.length()) {
			tmp.addElement("");
		}
		String[] strings = new String[tmp.size()];
		for (int i = 0; i < strings.length; ++i) {
			strings[i] = (String) tmp.elementAt(i);
		}
		return strings;
	}

	/**
	 * Same splitting as splitLight, but every piece is trimmed, so " a , b " gives ["a", "b"]. Two
	 * adjacent delimiters still give an empty piece.
	 */
	public static String[] split(String source, char delimeter) {
		if (source == null) {
			return null;
		}
		source = source.trim();
		Vector tmp = new Vector();
		int lastPos;
		int currentPos = 0;
		while (currentPos < source.length()) {
			lastPos = currentPos;
			currentPos = source.indexOf(delimeter, currentPos);
			if (currentPos == -1) {
				tmp.addElement(source.substring(lastPos).trim());
				break;
			}
			tmp.addElement(source.substring(lastPos, currentPos).trim());
			++currentPos;
		}
		// an empty source or a trailing delimiter yields a final empty element
		if (currentPos == source.length()) {
			tmp.addElement("");
		}
		String[] strings = new String[tmp.size()];
		for (int i = 0; i < strings.length; ++i) {
			strings[i] = (String) tmp.elementAt(i);
		}
		return strings;
	}

	/**
	 * Null or blank input gives null rather than an array. Otherwise each trimmed piece is parsed
	 * as a decimal int, so an empty piece, as in "1,,2" or a trailing separator, makes parseInt
	 * throw NumberFormatException.
	 */
	public static int[] splitInts(String source, char separator) {
		int[] ints = null;
		if (source != null && (source.trim().length() != 0)) {
			String[] strs = split(source, separator);
			if (strs != null) {
				ints = new int[strs.length];
				for (int i = 0; i < strs.length; i++) {
					ints[i] = Integer.parseInt(strs[i]);
				}
			}
		}
		return ints;
	}

	/**
	 * Same handling as splitInts, with each piece parsed by Long.parseLong.
	 */
	public static long[] splitLongs(String source, char separator) {
		long[] longs = null;
		if (source != null && (source.trim().length() != 0)) {
			String[] strs = split(source, separator);
			if (strs != null) {
				longs = new long[strs.length];
				for (int i = 0; i < strs.length; i++) {
					longs[i] = Long.parseLong(strs[i]);
				}
			}
		}
		return longs;
	}

	/**
	 * A count of 255 means null, matching writeIntArrayB, which rejects 255 or more elements.
	 */
	public static int[] readIntArrayB(DataInputStream input) throws IOException {
		int count = input.readUnsignedByte();
		if (count == 255) {
			return null;
		}

		int[] ar = new int[count];
		for (int i = 0; i < ar.length; i++) {
			ar[i] = input.readInt();
		}

		return ar;
	}

	public static int[] readIntArrayW(DataInputStream input) throws IOException {
		int count = input.readUnsignedShort();
		if (count == 65535) {
			return null;
		}

		int[] ar = new int[count];
		for (int i = 0; i < ar.length; i++) {
			ar[i] = input.readInt();
		}

		return ar;
	}

	/**
	 * Any negative count is read as null; writeIntArrayD writes -1 for a null array.
	 */
	public static int[] readIntArrayD(DataInputStream input) throws IOException {
		int count = input.readInt();
		if (count < 0) {
			return null;
		}

		int[] ar = new int[count];
		for (int i = 0; i < ar.length; i++) {
			ar[i] = input.readInt();
		}

		return ar;
	}

	public static void writeIntArrayB(DataOutputStream output, int[] array) throws IOException {
		if (array == null) {
			output.writeByte(255);
		} else {
			if (array.length >= 255) {
				throw new IOException("too big array length: " + array.length);
			}
			output.writeByte(array.length);
			for (int i = 0; i < array.length; i++) {
				output.writeInt(array[i]);
			}
		}
	}

	public static void writeIntArrayW(DataOutputStream output, int[] array) throws IOException {
		if (array == null) {
			output.writeShort(65535);
		} else {
			if (array.length >= 65535) {
				throw new IOException("too big array length: " + array.length);
			}
			output.writeShort(array.length);
			for (int i = 0; i < array.length; i++) {
				output.writeInt(array[i]);
			}
		}
	}

	/**
	 * Clamps value to [min, max]; for example, (15, 0, 10) gives 10 and (-3, 0, 10) gives 0. If
	 * min exceeds max, values below min give min and all others give max.
	 */
	public static int ensureRange(int value, int min, int max) {
		return ((value < min) ? min : ((value <= max) ? value : max));
	}

	public static int sgn(int value) {
		return ((value < 0) ? -1 : ((value > 0) ? 1 : 0));
	}

	public static boolean isValidIndex(int index, int size) {
		return ((index >= 0) && (index < size));
	}

	/**
	 * Returns the text before the first separator, trimmed. When the separator is absent, the
	 * whole source is returned untrimmed. Together with rightPart, it splits "key=value" entries.
	 */
	public static String leftPart(String source, char separator) {
		String leftPart;

		int i = source.indexOf(separator);
		if (i != -1) {
			leftPart = source.substring(0, i).trim();
		} else {
			leftPart = source;
		}

		return leftPart;
	}

	/**
	 * Returns the text after the first separator, trimmed, or an empty string when there is no
	 * separator; for example, "a = b = c" with '=' gives "b = c".
	 */
	public static String rightPart(String source, char separator) {
		String rightPart;

		int i = source.indexOf(separator);
		if (i == -1) {
			rightPart = "";
		} else {
			rightPart = source.substring(i + 1).trim();
		}

		return rightPart;
	}

	/**
	 * Returns the trimmed field at position index (counting from 0) between separators; for
	 * example, "x; y ;z" with ';' and index 1 gives "y". If there are fewer than index separators,
	 * an empty string is returned.
	 */
	public static String arg(String source, char separator, int index) {
		String result;

		int start = 0;
		for (int i = 0; i < index; i++) {
			start = source.indexOf(separator, start);
			if (start == -1) {
				return EMPTY_STRING;
			}
			start++;
		}

		int end = source.indexOf(separator, start);
		if (end == -1) {
			result = source.substring(start).trim();
		} else {
			result = source.substring(start, end).trim();
		}

		return result;
	}

	/**
	 * Like arg, but returns everything from the field's start to the end of source; for example,
	 * "a,b,c" with index 1 gives "b,c".
	 */
	public static String argLast(String source, char separator, int index) {
		String result;

		int start = 0;
		for (int i = 0; i < index; i++) {
			start = source.indexOf(separator, start);
			if (start == -1) {
				return EMPTY_STRING;
			}
			start++;
		}
		result = source.substring(start).trim();

		return result;
	}

	/**
	 * Null is written as an empty string, so a reader cannot tell the two apart; writeNullOrUTF
	 * keeps them distinct.
	 */
	public static void writeUTFEx(DataOutputStream output, String string) throws IOException {
		output.writeUTF(string == null ? EMPTY_STRING : string);
	}

	public static void writeNotNullUTF(DataOutputStream output, String string) throws IOException {
		if (string == null) {
			output.writeUTF(EMPTY_STRING);
		} else {
			output.writeUTF(string);
		}
	}

	/**
	 * Reads count strings in the flagged format of readNullOrUTF; pairs with writeStringArrayEx,
	 * which writes no count.
	 */
	public static String[] readStringArrayEx(DataInputStream input, int count) throws IOException {
		String[] strs = new String[count];
		for (int i = 0; i < count; i++) {
			strs[i] = readNullOrUTF(input);
		}
		return strs;
	}

	public static String[] readStringArray(DataInputStream input, int count) throws IOException {
		String[] result = new String[count];

		for (int i = 0; i < result.length; i++) {
			result[i] = input.readUTF();
		}

		return result;
	}

	public static String[] readStringArrayB(DataInputStream input) throws IOException {
		int count = input.readUnsignedByte();
		if (count == 255) {
			return null;
		}

		String[] result = new String[count];
		for (int i = 0; i < result.length; i++) {
			result[i] = input.readUTF();
		}

		return result;
	}

	public static String[] readStringArrayW(DataInputStream input) throws IOException {
		int count = input.readUnsignedShort();
		if (count == 65535) {
			return null;
		}

		String[] result = new String[count];
		for (int i = 0; i < result.length; i++) {
			result[i] = input.readUTF();
		}

		return result;
	}

	/**
	 * Reads an int count, where any negative value means null, then that many modified-UTF
	 * strings; stringArrayToBytes produces this layout.
	 */
	public static String[] readStringArrayD(DataInputStream input) throws IOException {
		int count = input.readInt();
		if (count < 0) {
			return null;
		}

		String[] result = new String[count];
		for (int i = 0; i < result.length; i++) {
			result[i] = input.readUTF();
		}

		return result;
	}

	/**
	 * Writes a two-byte count with 65535 as the null marker; readStringArrayW reads it back.
	 */
	public static void writeStringArrayW(DataOutputStream output, String[] array) throws IOException {
		if (array == null) {
			output.writeShort(65535);
		} else {
			if (array.length >= 65535) {
				throw new IOException("too big array length");
			}
			output.writeShort(array.length);
			for (int i = 0; i < array.length; i++) {
				output.writeUTF(array[i]);
			}
		}
	}

	/**
	 * Returns the original instance when nothing matched or when source is null or empty, and a
	 * new string only when at least one character changed.
	 */
	public static String replace(String source, char from, char to) {
		if (source == null || (source.length() == 0)) {
			return source;
		}

		boolean changed = false;
		StringBuffer result = new StringBuffer(source);
		for (int i = 0; i < source.length(); i++) {
			if (source.charAt(i) == from) {
				result.setCharAt(i, to);
				changed = true;
			}
		}

		if (changed) {
			source = result.toString();
		}
		return source;
	}

	/**
	 * Replaces every non-overlapping occurrence of src, scanning left to right and resuming after
	 * each match; for example, "aaa" with "aa" replaced by "b" gives "ba". A null or empty source
	 * or src, or a null dst, returns source unchanged. The extra 1000 is only initial buffer
	 * capacity.
	 */
	public static String replace(String source, String src, String dst) {
		if ((source == null) || (source.length() == 0) || (src == null) || (src.length() == 0) || (dst == null)) {
			return source;
		}

		StringBuffer result = new StringBuffer(source.length() + 1000);
		int srcLen = src.length();
		int from = 0;
		int index;
		while (true) {
			index = source.indexOf(src, from);
			if (index == -1) {
				break;
			}
			result.append(source.substring(from, index));
			from = index + srcLen;
			result.append(dst);
		}
		result.append(source.substring(from));

		return result.toString();
	}

	/**
	 * Combines major and minor numbers as high*100 + low, so (2, 15) gives 215; low must stay
	 * below 100 for the ordering to hold.
	 */
	public static int ver(int high, int low) {
		return high * 100 + low;
	}

	/**
	 * Reverses toBytes: each pair of bytes forms one char, low byte first. With an odd length, the
	 * last byte becomes a char whose high byte is 0. For example, bytes 0x41 0x00 give "A".
	 */
	public static String fromBytes(byte[] bytes) {
		if (bytes == null) {
			return null;
		}
		if (bytes.length == 0) {
			return EMPTY_STRING;
		}
		char[] chars = new char[(bytes.length + 1) / 2];
		for (int i = 0, j = 0; i < chars.length; i++) {
			int b0 = bytes[j++] & 0xFF;
			int b1 = 0;
			if (j < bytes.length) {
				b1 = bytes[j++] & 0xFF;
			}
			chars[i] = (char) ((b1 << 8) | b0);
		}
		return new String(chars);
	}

	/**
	 * Decodes big-endian pairs, unlike fromBytes, which is little-endian. An odd trailing byte is
	 * dropped, so 3 bytes give 1 short.
	 */
	public static short[] toShortArray(byte[] b) {
		if (b == null) {
			return null;
		}
		short[] s = new short[b.length / 2];
		for (int i = 0; i < s.length; i++) {
			s[i] = (short) (((b[2 * i] & 0xFF) << 8) | (b[2 * i + 1] & 0xFF));
		}
		return s;
	}

	/**
	 * Writes each UTF-16 char as two bytes, low byte first, so the output is always twice the
	 * string length; fromBytes restores the string.
	 */
	public static byte[] toBytes(String string) {
		if (string == null) {
			return null;
		}
		if (string.length() == 0) {
			return new byte[0];
		}
		byte[] bytes = new byte[string.length() * 2];
		for (int i = 0, j = 0; i < string.length(); i++) {
			int b = string.charAt(i) & 0xFFFF;
			bytes[j++] = (byte) (b & 0xFF);
			bytes[j++] = (byte) (b >> 8);
		}
		return bytes;
	}

	/**
	 * Width the source aspect ratio takes inside a dx by dy area. With cutBorders set, the whole
	 * width is used. Otherwise, a source that is relatively wider (sx/sy > dx/dy, tested by
	 * cross-multiplying to avoid division) fills the width, and a taller one gets sx*dy/sy. For
	 * example, 300 by 400 into 320 by 320: 300*320 is less than 320*400, so the width is
	 * 300*320/400 = 240.
	 */
	public static int calcPortSizeX(int sx, int sy, int dx, int dy, boolean cutBorders) {
		//  user screen canvas
		//                                                             dx
		//                                              +----------------------------------+
		//                                              |                                  |
		//                                              |                                  |dy
		//                                              |                                  |
		//                                              |                                  |
		//                                              +----------------------------------+
		//                                                                                   <----->
		// if ( sx/sy == dx/dy) return dx
		if ((sx <= 0) || (sy <= 0)) {
			// A non-positive source dimension yields 0 rather than dividing by zero.
			return 0;
		}

		if (cutBorders) {
			return dx;
		}
		if (( sx * dy) > ( dx * sy)) {
			return dx;
		}
		return ( sx * dy ) / sy;
	}

	/**
	 * Height counterpart of calcPortSizeX; for example, 400 by 300 into 320 by 320 is relatively
	 * wider, so the height is 300*320/400 = 240.
	 */
	public static int calcPortSizeY(int sx, int sy, int dx, int dy, boolean cutBorders) {
		//  user screen canvas
		//                                                             dx
		//                                              +----------------------------------+
		//                                              |                                  |
		//                                              |                                  |dy
		//                                              |                                  |
		//                                              |                                  |
		//                                              +----------------------------------+
		//                             <----->
		// if ( sx/sy == dx/dy) return dy

		if ((sx <= 0) || (sy <= 0)) {
			return 0;
		}
		if (cutBorders) {
			return dy;
		}
		if (( sx * dy) > ( dx * sy)) {
			return ( sy * dx ) / sx ;
		}
		return dy;
	}

	/**
	 * Computes both fitted dimensions at once, using the same comparison as calcPortSizeX and
	 * calcPortSizeY. It returns null for a non-positive source size and the full dx, dy when
	 * cutBorders is set. For example, 400 by 300 into 320 by 320 gives (320, 240).
	 */
	public static cPoint calcPortSize(int sx, int sy, int dx, int dy, boolean cutBorders) {
		cPoint pt;
		if ((sx <= 0) || (sy <= 0)) {
			return null;
		}

		pt = new cPoint(dx, dy);

		if ( !cutBorders ) {
			if (( sx * dy) > ( dx * sy)) {
				pt.x = dx;
				pt.y = ( sy * dx ) / sx ;
			} else {
				pt.x = ( sx * dy ) / sy;
				pt.y = dy;
			}
		}
		return pt;
	}

	/**
	 * Maps each "name<delimiter>value" entry to its name via leftPart, keeping entries without the
	 * delimiter whole. splitValues gives the matching values, which are empty where the delimiter
	 * is absent.
	 */
	public static String[] splitNames(String[] values, char delimeter) {
		if (values == null) {
			return null;
		}

		String[] names = new String[values.length];
		for (int i = 0; i < values.length; i++) {
			names[i] = leftPart(values[i], delimeter);
		}
		return names;
	}

	public static String[] splitValues(String[] values, char delimeter) {
		if (values == null) {
			return null;
		}

		String[] newValues = new String[values.length];
		for (int i = 0; i < values.length; i++) {
			newValues[i] = rightPart(values[i], delimeter);
		}
		return newValues;
	}

	/**
	 * Any ':' in relative, such as a scheme, makes it be returned as is. Otherwise base and
	 * relative are joined, with a '/' added only when base lacks one; for example, ("data",
	 * "b.png") gives "data/b.png".
	 */
	public static String toUrl(String base, String relative) {
		if (relative.indexOf(":") != -1) {
			return relative;
		}
		return (!base.endsWith("/") ? base + "/" : base) + relative;
	}

	public static String toUrl(String baseURL, String basePath, String resURL) {
		String url;

		if (resURL.startsWith("http://") || resURL.startsWith("https://")) {
			url = resURL;
		} else if (resURL.startsWith("/")) {
			if (!baseURL.endsWith("/")) {
				baseURL += "/";
			}
			url = resURL.startsWith("/") ? baseURL + resURL.substring(1) : baseURL + resURL;
		} else {
			if (basePath.startsWith("http://")) {
				if (!basePath.endsWith("/")) {
					basePath += "/";
				}
				url = resURL.startsWith("/") ? basePath + resURL.substring(1) : basePath + resURL;
			} else {
				url = !baseURL.endsWith("/") ? baseURL + "/" : baseURL;
				url += basePath;
				if (!url.endsWith("/")) {
					url += "/";
				}
				url = resURL.startsWith("/") ? url + resURL.substring(1) : url + resURL;
			}
		}

		return url;
	}

	/**
	 * Writes a boolean presence flag, then the modified-UTF string only when it is present;
	 * readNullOrUTF reads the flag first and returns null when it is false.
	 */
	public static void writeNullOrUTF(DataOutputStream output, String string) throws IOException {
		output.writeBoolean(string != null);
		if (string != null) {
			output.writeUTF(string);
		}
	}

	public static String readNullOrUTF(DataInputStream input) throws IOException {
		if (input.readBoolean()) {
			return input.readUTF();
		}
		return null;
	}

	/**
	 * strs must be non-null; for example, ["a","b"] with ", " gives "a, b", and an empty array
	 * gives an empty string.
	 */
	public static String join(String[] strs, String delimeter) {
		StringBuffer buf = new StringBuffer();
		for (int i = 0; i < strs.length; i++) {
			if (i > 0) {
				buf.append(delimeter);
			}
			buf.append(strs[i]);
		}

		return buf.toString();
	}

	// result packs the anchor index in the low bits and the signed offset above SHIFT_OFFSET
	public static int parseOffsetWithAnchor(String error, String[] anchors, String s) throws Throwable {
		// Deletes every char from '\0' to ' ' (spaces and control characters) before lower-casing,
		// so " Right - 4 " is matched as "right-4".
		s = removeChars(s, '\0', ' ').toLowerCase();

		int offset = 0;

		// Anchors are tried in array order, and the first one that is a prefix decides the
		// outcome. If its suffix is not a valid signed number, the loop breaks and later anchors
		// are not tried.
		for (int j = 0; j < anchors.length; j++) {
			int t = anchors[j].length();
			if (s.startsWith(anchors[j])) {
				// A bare anchor name returns just its index, which means an offset of 0.
				if (t == s.length()) {
					return j;
				}

				String val_s = null;
				// A '+' is skipped before parsing, while a '-' is kept so that parseInt returns a
				// negative offset.
				if (s.charAt(t) == '+') {
					val_s = s.substring(t + 1);
				} else if (s.charAt(t) == '-') {
					val_s = s.substring(t);
				}

				if (val_s == null) {
					break;
				}
				try {
					offset = Integer.parseInt(val_s);
					// For example, "center+5" gives 1 | (5 << 2) = 21, and "right-10" gives 2 |
					// (-40) = -38; the arithmetic right shift in getOffsetWithoutAnchor recovers
					// -10 from -38.
					return j | (offset << SHIFT_OFFSET);
				} catch (NumberFormatException e) {
					break;
				}
			}
		}

		// Reached when no anchor prefix matches or the offset text is malformed.
		throw new Exception(error + " : " + s);
	}

	/**
	 * Unpacks a parseOffsetWithAnchor value against the range [min, max). Left or top adds the
	 * offset to min, center adds it to the midpoint, and right or bottom adds it to max - 1, the
	 * last position inside. For example, 21 with min 0 and max 100 gives 50 + 5 = 55, and -38
	 * gives 100 - 10 - 1 = 89.
	 */
	public static int getOffsetWithoutAnchor(int value, int min, int max) {
		int offset = value >> SHIFT_OFFSET;

		switch (value & MASK_ANCHOR) {
			case ANCHOR_LEFT:/*ANCHOR_TOP		*/

				return min + offset;
			case ANCHOR_CENTER:

				return ((min + max) / 2) + offset;
			case ANCHOR_RIGHT:/*ANCHOR_BOTTOM	*/

				return max + offset - 1;
		}

		// Only index 3, which no anchor name produces, reaches here; it is resolved like center.
		return (min + max) / 2 + offset;
	}

	/**
	 * Accepts left, center or right, each with an optional signed offset.
	 */
	public static int parseXWithAnchor(String s) throws Throwable {
		return parseOffsetWithAnchor(ANCHORS_HORZ_ERROR, ANCHORS_HORZ, s);
	}

	/**
	 * Accepts top, center or bottom, each with an optional signed offset.
	 */
	public static int parseYWithAnchor(String s) throws Throwable {
		return parseOffsetWithAnchor(ANCHORS_VERT_ERROR, ANCHORS_VERT, s);
	}

	public static int getXWithoutAnchor(int value, int min, int max) {
		return getOffsetWithoutAnchor(value, min, max);
	}

	public static int getYWithoutAnchor(int value, int min, int max) {
		return getOffsetWithoutAnchor(value, min, max);
	}

	/**
	 * Keeps only the characters outside the inclusive range from start to end; for example, "a b"
	 * with '\0' and ' ' gives "ab".
	 */
	public static String removeChars(String str, char start, char end) {
		StringBuffer buf = new StringBuffer(str.length());
		for (int i = 0, l = str.length(); i < l; ++i) {
			char ch = str.charAt(i);
			if (ch < start || ch > end) {
				buf.append(ch);
			}
		}
		return buf.toString();
	}

	/**
	 * Positive values are absolute sizes, and negative ones are percentages of total, so -25 with
	 * total 200 gives 50. Zero means no minimum and returns 0.
	 */
	public static int getSizeMin(int value, int total) {
		if (value == 0) {
			return 0;
		}

		if (value > 0) {
			return value;
		}

		return -(int) (value * total / 100);
	}

	/**
	 * Same rule as getSizeMin, except that zero means unbounded and returns Integer.MAX_VALUE.
	 */
	public static int getSizeMax(int value, int total) {
		if (value == 0) {
			return Integer.MAX_VALUE;
		}

		if (value > 0) {
			return value;
		}

		return -(int) (value * total / 100);
	}

	/**
	 * Wraps value into [0, base). Non-negative values use %, while negative ones add the smallest
	 * multiple of base that makes them non-negative: -7 with base 5 gives ((7 + 4) / 5) * 5 - 7 =
	 * 3. A base of 1 or less returns 0.
	 */
	public static int cutPeriod(int value, int base) {
		if (base <= 1) {
			return 0;
		}

		if (value >= 0) {
			return value % base;
		}

		return ((-value + base - 1) / base) * base + value;
	}

	/**
	 * Compares contents. The same reference or both null gives true, and exactly one null gives
	 * false.
	 */
	public static boolean equals(byte[] ar1, byte[] ar2) {
		if (ar1 == ar2) {
			return true;
		}
		if ((ar1 == null) ^ (ar2 == null)) {
			return false;
		}

		if (ar1.length == ar2.length) {
			for (int i = 0, count = ar1.length; i < count; ++i) {
				if (ar1[i] != ar2[i]) {
					return false;
				}
			}

			return true;
		}
		return false;
	}

	public static void swap(short[] array, int pos1, int pos2) {
		short temp = array[pos1];
		array[pos1] = array[pos2];
		array[pos2] = temp;
	}

	public static void swap(int[] array, int pos1, int pos2) {
		int temp = array[pos1];
		array[pos1] = array[pos2];
		array[pos2] = temp;
	}

	public static void swap(long[] array, int pos1, int pos2) {
		long temp = array[pos1];
		array[pos1] = array[pos2];
		array[pos2] = temp;
	}

	public static void swap(String[] array, int pos1, int pos2) {
		String temp = array[pos1];
		array[pos1] = array[pos2];
		array[pos2] = temp;
	}

	/**
	 * Sorts the first count keys in ascending order and applies every swap to array too, so the
	 * two arrays stay aligned. Each pass finds the largest key among positions 0 through i and
	 * moves it to i. For example, keys [3,1,2] with array [a,b,c] become [1,2,3] with [b,c,a].
	 * Swaps can reorder elements with equal keys.
	 */
	public static void sort(int count, long[] array, long[] keys) {
		if (count <= 0) {
			return;
		}

		int[] indices = new int[count];
		for (int i = 0; i < count; ++i) {
			indices[i] = i;
		}

		for (int i = count - 1; i > 0; --i) {
			long maxKey = keys[i];
			int maxIdx = i;
			for (int j = i - 1; j >= 0; --j) {
				long key = keys[j];
				if (key > maxKey) {
					maxKey = key;
					maxIdx = j;
				}
			}
			if (maxIdx != i) {
				// When array and keys are the same object, swapping both would undo the move, so
				// it is swapped only once.
				if (array != keys) {
					swap(array, i, maxIdx);
				}
				swap(keys, i, maxIdx);
			}
		}
	}

	/**
	 * Same selection sort as the long form, over int keys.
	 */
	public static void sort(int count, int[] array, int[] keys) {
		if (count <= 0) {
			return;
		}

		int[] indices = new int[count];
		for (int i = 0; i < count; ++i) {
			indices[i] = i;
		}

		for (int i = count - 1; i > 0; --i) {
			int maxKey = keys[i];
			int maxIdx = i;
			for (int j = i - 1; j >= 0; --j) {
				int key = keys[j];
				if (key > maxKey) {
					maxKey = key;
					maxIdx = j;
				}
			}
			if (maxIdx != i) {
				if (array != keys) {
					swap(array, i, maxIdx);
				}
				swap(keys, i, maxIdx);
			}
		}
	}

	/**
	 * Same selection sort with int keys; array has a different type from keys, so both are always
	 * swapped.
	 */
	public static void sort(int count, String[] array, int[] keys) {
		if (count <= 0) {
			return;
		}

		int[] indices = new int[count];
		for (int i = 0; i < count; ++i) {
			indices[i] = i;
		}

		for (int i = count - 1; i > 0; --i) {
			int maxKey = keys[i];
			int maxIdx = i;
			for (int j = i - 1; j >= 0; --j) {
				int key = keys[j];
				if (key > maxKey) {
					maxKey = key;
					maxIdx = j;
				}
			}
			if (maxIdx != i) {
				swap(array, i, maxIdx);
				swap(keys, i, maxIdx);
			}
		}
	}

	/**
	 * Same selection sort with short keys, swapping array and keys together.
	 */
	public static void sort(int count, String[] array, short[] keys) {
		if (count <= 0) {
			return;
		}

		int[] indices = new int[count];
		for (int i = 0; i < count; ++i) {
			indices[i] = i;
		}

		for (int i = count - 1; i > 0; --i) {
			short maxKey = keys[i];
			int maxIdx = i;
			for (int j = i - 1; j >= 0; --j) {
				short key = keys[j];
				if (key > maxKey) {
					maxKey = key;
					maxIdx = j;
				}
			}
			if (maxIdx != i) {
				swap(array, i, maxIdx);
				swap(keys, i, maxIdx);
			}
		}
	}

	/**
	 * Encodes an int count, then each value big-endian. This is the layout writeIntArrayD writes
	 * for a non-null array, so readIntArrayD can decode the bytes. Null input returns null.
	 */
	public static byte[] intsToBytes(int[] data) throws Throwable {
		if (data == null) {
			return null;
		}
		ByteArrayOutputStream bo = new ByteArrayOutputStream(4 + data.length * 4);
		DataOutputStream o = new DataOutputStream(bo);
		o.writeInt(data.length);
		for (int i = 0; i < data.length; i++) {
			o.writeInt(data[i]);
		}
		return bo.toByteArray();
	}

	/**
	 * Writes an int count, then each string in modified UTF-8; readStringArrayD reads this back.
	 * The 100 bytes per string is only an initial buffer guess.
	 */
	public static byte[] stringArrayToBytes(String[] data) throws Throwable {
		if (data == null) {
			return null;
		}
		ByteArrayOutputStream b = new ByteArrayOutputStream(4 + data.length * 100);
		DataOutputStream o = new DataOutputStream(b);

		o.writeInt(data.length);

		for (int i = 0; i < data.length; i++) {
			o.writeUTF(data[i]);
		}
		return b.toByteArray();
	}

	/**
	 * Packs up to the first four characters into an int, with the first in the lowest byte; "ab"
	 * gives 0x61 + (0x62 << 8) = 25185. Characters past the fourth are ignored, and a character
	 * above 255 spills into the next byte's position.
	 */
	public static int toIntTag(String name) {
		char t;
		int tag = 0;
		int shift = 0;
		for (int i = 0; i < 4 && i < name.length(); i++) {
			t = name.charAt(i);
			tag += ( t << shift);
			shift += 8;
		}
		return tag;
	}

	/**
	 * Builds an ANCHORS name from separate axis values; unknown combinations give an empty string.
	 * For the nine names it is the inverse of toAnchorX and toAnchorY.
	 */
	public static String toAnchor(int horizontal, int vertical) {
		switch (horizontal) {
			case ALIGN_LEFT:
				switch (vertical) {
					case ALIGN_TOP:
						return "left-top";
					case ALIGN_CENTER:
						return "left";
					case ALIGN_BOTTOM:
						return "left-bottom";
				}
				break;

			case ALIGN_CENTER:
				switch (vertical) {
					case ALIGN_TOP:
						return "top";
					case ALIGN_CENTER:
						return "center";
					case ALIGN_BOTTOM:
						return "bottom";
				}
				break;

			case ALIGN_RIGHT:
				switch (vertical) {
					case ALIGN_TOP:
						return "right-top";
					case ALIGN_CENTER:
						return "right";
					case ALIGN_BOTTOM:
						return "right-bottom";
				}
				break;
		}

		return "";
	}

	/**
	 * Case-insensitive lookup in ANCHORS that returns the column, from 0 to 2; an unknown name
	 * gives 3, outside that range. For example, "Right-Bottom" gives 2.
	 */
	public static int toAnchorX(String value) {
		int index = U.ar_indexOf(value.toLowerCase(), ANCHORS);
		if (index != -1) {
			return ANCHORS_X[index];
		} else {
			return 3;
		}
	}

	/**
	 * Row counterpart of toAnchorX, returning 0 for top through 2 for bottom, or 3 for an unknown
	 * name.
	 */
	public static int toAnchorY(String value) {
		int index = U.ar_indexOf(value.toLowerCase(), ANCHORS);
		if (index != -1) {
			return ANCHORS_Y[index];
		} else {
			return 3;
		}
	}

	/**
	 * Parses comma-separated hex colours into ARGB ints with alpha forced to 0xFF; for example,
	 * "ff0000" gives 0xFFFF0000. A blank entry gives 0, which is fully transparent. Parsing as
	 * long lets eight-digit values such as "80ff0000" fit, but the OR still replaces their alpha
	 * with FF.
	 */
	public static int[] rgblist2ints(String rgbList) {
		int[] ar = null;
		if (rgbList == null || (rgbList.trim().length() == 0)) {
			return null;
		}
		String[] colors = split(rgbList, ',');
		if (colors != null) {
			ar = new int[colors.length];
			for (int i = 0; i < ar.length; i++) {
				String s = colors[i];
				if (s.trim().length() == 0) {
					ar[i] = 0x00000000;
				} else {
					ar[i] = (int) Long.parseLong(s, 16) | 0xFF000000;
				}
			}
		}
		return ar;
	}

	/**
	 * Zero-pads to two digits by keeping the last two characters, so 7 gives "07" and 123 gives
	 * "23".
	 */
	public static String c2(int number) {
		String result = "00" + number;
		return result.substring(result.length() - 2, result.length());
	}

	public static String c3(int number) {
		String result = "000" + number;
		return result.substring(result.length() - 3, result.length());
	}

	public static String c4(int number) {
		String result = "0000" + number;
		return result.substring(result.length() - 4, result.length());
	}

	/**
	 * Builds a local timestamp shaped yyyy.MM.dd_HH.mm.ss.SSS from one Calendar snapshot, so that
	 * all fields describe the same instant.
	 */
	public static String getTimeForFileName() {
		Calendar calendar = Calendar.getInstance();
		String date = c4(calendar.get(Calendar.YEAR));
		// Calendar.MONTH is zero-based, so one is added and January appears as "01".
		date += "." + c2(calendar.get(Calendar.MONTH) + 1);
		date += "." + c2(calendar.get(Calendar.DATE));
		date += "_" + c2(calendar.get(Calendar.HOUR_OF_DAY));
		date += "." + c2(calendar.get(Calendar.MINUTE));
		date += "." + c2(calendar.get(Calendar.SECOND));
		date += "." + c3(calendar.get(Calendar.MILLISECOND));
		return date;
	}

	/**
	 * Joins consecutive name, value pairs; ["a","1","b","2"] with "=" and ";" gives "a=1;b=2". A
	 * trailing unpaired element is ignored, and null gives an empty string.
	 */
	public static String joinPairs(String[] pairs, String delimiter, String linesDelimiter) {
		if (pairs == null) {
			return EMPTY_STRING;
		}
		StringBuffer result = new StringBuffer();
		for (int i = 0; i + 1 < pairs.length; i += 2) {
			if (i > 0) {
				result.append(linesDelimiter);
			}

			result.append(pairs[i]);
			result.append(delimiter);
			result.append(pairs[i + 1]);
		}
		return result.toString();
	}

	/**
	 * Reads until end of stream, splitting on '\n' and dropping every '\r', so both "\n" and
	 * "\r\n" endings work. Each byte becomes one char without charset decoding. Blank lines in the
	 * middle are kept, but a final newline does not add an empty last line.
	 */
	public static String[] readLines(DataInputStream stream) throws IOException {
		Vector lines = new Vector();

		StringBuffer results = new StringBuffer();
		int c;

		while ((c = stream.read()) != -1) {
			switch (c) {
				case '\r':
					break;

				case '\n':
					lines.addElement(results.toString());
					results.setLength(0);
					break;

				default:
					results.append((char) c);
					break;
			}
		}
		if (results.length() > 0) {
			// tail
			lines.addElement(results.toString());
		}

		return toStringArray(lines);
	}

	private static String[] toStringArray(Vector vec) {
		if (vec == null) {
			return null;
		}
		String[] result = new String[vec.size()];
		for (int i = 0; i < result.length; i++) {
			result[i] = vec.elementAt(i).toString();
		}
		return result;
	}

	/**
	 * Inverse of rgblist2ints: each value is written as lower-case hex, zero-padded to 8 digits
	 * with alpha or 6 without, and the mask drops the alpha byte in the latter case. For example,
	 * 0xFFFF0000 gives "ff0000" without alpha and "ffff0000" with it.
	 */
	public static String rgblist2String(int[] values, boolean alpha) {
		if (values == null || values.length == 0) {
			return EMPTY_STRING;
		}

		int len = alpha ? 8 : 6;
		long mask = alpha ? 0xFFFFFFFFL : 0xFFFFFF;

		StringBuffer result = new StringBuffer();
		for (int i = 0; i < values.length; i++) {
			if (i > 0) {
				result.append(',');
			}
			String color = "00000000" + Long.toString(values[i] & mask, 16);
			result.append(color.substring(color.length() - len, color.length()));
		}

		return result.toString();
	}

	/**
	 * Requests a garbage collection first so the figures reflect live objects more closely, then
	 * logs free memory and, as total minus free, used memory.
	 */
	public static void showMemInfo() {

		long m;
		System.gc();
		m = Runtime.getRuntime().freeMemory();
		TRACE.trace("");
		TRACE.trace("FREE MEMORY: " + m + "  USED MEMORY: " + (Runtime.getRuntime().totalMemory() - m));

	}

	/**
	 * Strips the part from the last '#' onward, so "map.xml#room" gives "map.xml"; extractObj
	 * returns the part after it, or null when there is no '#'.
	 */
	public static String extractUrl(String url) {
		int ps = url.lastIndexOf('#');

		if (ps != -1) {
			return url.substring(0, ps);
		}

		return url;
	}

	public static String extractObj(String url) {
		String obj = null;
		int ps = url.lastIndexOf('#');

		if (ps != -1) {
			obj = url.substring(ps + 1);
		}

		return obj;
	}

    public static int NSK(int a, int b) {
        return a * b;
    }
    
    /**
     * Concatenates two flat name/value arrays, cutting each to an even length so that a dangling
     * name is dropped. If either array is null, the other array itself is returned, not a copy.
     */
    public static String[] joinHeaders( String[] h1, String[] h2 )
    {
        String[] b;
        int     l1;
        int     l2;
        
        if ( h1 == null )
        {
            return h2;
        }
        
        if ( h2 == null )
        {    
            return h1;
        }
        
        l1   = (h1.length / 2) * 2;
        l2   = (h2.length / 2) * 2;
        
        b    = new String[l1 + l2];
        
        System.arraycopy(h1, 0, b, 0,  l1);
        System.arraycopy(h2, 0, b, l1, l2);
        
        return b;
    }

	/**
	 * Behaves like ar_indexOf(String, String[]), giving -1 for a null array or no match.
	 */
	public static int indexOf( String value, String[] array ) {
		if ( array != null ) {
			for ( int i = 0; i < array.length; ++i ) {
				if ( array[i].equals( value ) ) {
					return i;
				}
			}
			return -1;
		}
		else
			return -1;
	}

    /**
     * Gives the same result as readUnsignedShort; the offset increments affect only the local
     * copy.
     */
    public static int readUShort(byte[] content, int offset) {        
        return ((content[offset++] & 0xFF) << 8) |   (content[offset++] & 0xFF);
    }

    /**
     * Writes an int length, with -1 for null, then each element; readIntArrayD reads it back.
     */
    public static void writeIntArrayD( DataOutputStream output, int[] array ) throws IOException {
        
        if ( array == null ) {
            output.writeInt( -1 );
        }
        else
        {
            output.writeInt( array.length );
            
            for ( int i = 0; i < array.length; ++i ) {
                    output.writeInt( array[i] );
            }
            
        }        
    }

    /**
     * Any Throwable from Thread.sleep, such as InterruptedException, is swallowed, so the call can
     * return early without notice.
     */
    public static void sleep(int msec) {
        try {
			Thread.sleep(msec);
		} catch (Throwable e) {
		}
    }

    /**
     * Reads the same format as readShortString(InputStream) and is chosen for DataInputStream
     * arguments. readByte throws EOFException at end of stream, and the mask turns the signed byte
     * into 0 to 255 so that 255 can mark null.
     */
    public static String readShortString(DataInputStream dis) throws IOException {		
		int l = dis.readByte() & 0xFF;
        if (l == 0xFF) {
            return null;
        }
        byte[] buffer = new byte[l];        
        dis.readFully(buffer);      
        return new String(buffer);
    }
}
