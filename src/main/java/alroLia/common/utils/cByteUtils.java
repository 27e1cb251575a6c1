/*
 * Encodes and decodes numbers in byte form, most significant byte first. The read and write
 * methods work on a caller's array at a given offset; an offset too close to the end throws
 * ArrayIndexOutOfBoundsException. The stream readers take a count prefix whose all-ones or
 * negative value stands for a null array. intsToBytes and stringArrayToBytes write an int count
 * followed by the elements, the layout readIntArrayD and readStringArrayD read. fromBytes decodes
 * two bytes per char, low byte first.
 */
package alroLia.common.utils;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class cByteUtils {

	public static int readUnsignedShort(byte[] b, int offset)
	{
		// Masking with 0xff stops sign extension: bytes 0xFF, 0xFE give 65534, not a negative
		// number.
		return ((b[offset]&0xff) <<  8) | ((b[offset+1]&0xff));	
	}

	
	public static short readShort(byte[] b, int offset)
	{
		// Same bits cast to short, so bytes 0xFF, 0xFE give -2.
		return (short)(((b[offset]&0xff) <<  8) | ((b[offset+1]&0xff)));	
	}


	public static int readInt(byte[] b, int offset)
	{
		return ((b[offset]&0xff) <<  24) |   	// msb
			   ((b[offset+1]&0xff) <<  16) |
			   ((b[offset+2]&0xff) <<   8) |
			   (b[offset+3]&0xff);	 
	}
	
	
	public static long readLong(byte[] b, int offset)
	{
		// Each of the top four bytes is widened to long before shifting, since an int shift by 56
		// would use only the low five bits of the count.
		return ((long)((b[offset+0]&0xff)) << 56) |  	// msb
			 ((long)((b[offset+1]&0xff)) << 48) |
		     ((long)((b[offset+2]&0xff)) << 40) |
		     ((long)((b[offset+3]&0xff)) << 32) |
		     (0xFFFFFFFFL & (((b[offset+4]&0xff) <<  24) |   	
			 ((b[offset+5]&0xff) <<  16) |
			 ((b[offset+6]&0xff) <<   8) |
			 (b[offset+7]&0xff)));	// lsb
	}


	public static void writeShort(int i, byte[] b, int offset)
	{
	 	// Only the low 16 bits of i are stored; higher bits are dropped.
	 	b[offset] =   	(byte)(i >>> 8);			// msb
	 	b[offset+1] =  	(byte)i;					// lsb
	 }
	 
	 
	public static void writeInt(int i, byte[] b, int offset)
	{
	 	b[offset] =   	(byte)(i >>> 24);   // msb
	 	b[offset+1] =  	(byte)(i >>> 16);
		b[offset+2] =  	(byte)(i >>> 8);
		b[offset+3] =  	(byte)i;			// lsb
	}  
 
	 
	public static void writeLong(long l, byte[] b, int offset)
	{
	 	b[offset] =   	(byte)(l >>> 56);   	// msb
	 	b[offset+1] =  	(byte)(l >>> 48);
	 	b[offset+2] =  	(byte)(l >>> 40);
	 	b[offset+3] =  	(byte)(l >>> 32);
		b[offset+4] =  	(byte)(l >>> 24);
		b[offset+5] =  	(byte)(l >>> 16);
		b[offset+6] =  	(byte)(l >>> 8);
		b[offset+7] =  	(byte)l;			// lsb
	}  
 

	 
	public static int[] readIntArrayB(DataInputStream dos) throws IOException {
		int[] ar;
				
		int size = dos.readUnsignedByte();
		// A count byte of 0xff means null, so at most 254 elements fit.
		if (size == 0xff) {
			ar = null;
		} else {
			ar = new int[size];
			for (int i = 0; i < size; i++) {
				ar[i] = dos.readInt();
			}
		}
		return ar;
	}
	 
 
	public static int[] readIntArrayW(DataInputStream dos) throws IOException {
		int[] ar;
				
		int size = dos.readUnsignedShort();
		// 0xffff means null, leaving 65534 as the largest count.
		if (size == 0xffff) {
			ar = null;
		} else {
			ar = new int[size];
			for (int i = 0; i < size; i++) {
				ar[i] = dos.readInt();
			}
		}
		return ar;
	}
	 
	 
	public static int[] readIntArrayD(DataInputStream dos) throws IOException {
		int[] ar;
		int size = dos.readInt();
		if (size < 0) {
			ar = null;
		} else {
			ar = new int[size];
			for (int i = 0; i < size; i++) {
				ar[i] = dos.readInt();
			}
		}
		return ar;
	}

	 
	public static String[] readStringArrayD(DataInputStream dos) throws IOException {
		String[] ar;
		int size = dos.readInt();
		if (size < 0) {
			ar = null;
		} else {
			ar = new String[size];
			for (int i = 0; i < size; i++) {
				ar[i] = dos.readUTF();
			}
		}
		return ar;
	}	 
	

	 /**
	  * convert array of 32 bit integer values into byte
	  * encoded representation
	  * @param arr integer array
	  * @return byte represanation of integer array
	  */
	 public static byte[] intsToBytes(int[] arr) throws Throwable
	 {
		 byte[] b;
		 if (arr == null) {
			b = null;
		 } else
		 {
			 // Capacity is exact: a four-byte count plus four bytes per element.
			 ByteArrayOutputStream bos = new ByteArrayOutputStream	(arr.length * 4 + 4);
			 DataOutputStream dos = new DataOutputStream(bos);
			 dos.writeInt(arr.length);
			 for (int i = 0; i < arr.length; i++)
				 dos.writeInt(arr[i]);
			 b = bos.toByteArray();
		 } 
		return b;		 		 
	}  	 

	 /**
	  * convert String array into byte
	  * encoded representation
	  */
	 public static byte[] stringArrayToBytes(String[] arr) throws Throwable
	 {
		 byte[] b;
		 if (arr == null) {
			b = null;
		 } else
		 {
			 ByteArrayOutputStream bos = new ByteArrayOutputStream	(arr.length * 100 + 4);
			 DataOutputStream dos = new DataOutputStream(bos);
			 dos.writeInt(arr.length);
			 for (int i = 0; i < arr.length; i++)
				 dos.writeUTF(arr[i]);
			 b = bos.toByteArray();
		 } 
		return b;		 		 
	}  	 


	 
	 /**
	  * converts byte array of two bytes per character to utf-16 string
	  * @param arr byte array to be converted
	  * @return String representation of byte array
	  */
	public static String fromBytes(byte[] arr) {
		String s = null;
		if (arr == null) 
			s = null;
		else if (arr.length == 0)
			s = "";
		else
		{						
			// An odd length pads the last char's high byte with zero: bytes 0x41, 0x00, 0x42 give
			// two chars, 0x0041 and 0x0042.
			char[] ca = new char[(arr.length+1)/2];
			for (int i = 0, j = 0; i < ca.length; i++) {
				// get unsigned byte
				int hi;
				int lo = (arr[j++] & 0xff);
				if (j < arr.length) {
					hi = (arr[j++]  & 0xff);
				} else {
					hi = 0;
				}
				ca[i] = (char)(lo | (hi << 8)); 
			}
			s = new String(ca);
		}
		return s;
	}  	 
	 
}
