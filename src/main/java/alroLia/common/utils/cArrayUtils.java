package alroLia.common.utils;

public class cArrayUtils {

	/*
	 * Statics for help of arrays functions
	 */  
	/** return size of string array */
	public static int ar_size(String[] a) {
		return  a==null ? 0 : a.length;
	}
	
	/** return size of float array */
	public static int ar_size(float[] a) {
		return  a==null ? 0 : a.length;
	}

	/** return size of integer array */
	public static int ar_size(int[] a) {
		return  a==null ? 0 : a.length;
	}

	/** return size of long array */
	public static int ar_size(long[] a) {
		return  a==null ? 0 : a.length;
	}

	/** return size of short array */
	public static int ar_size(short[] a) {
		return  a==null ? 0 : a.length;
	}

	/** return size of byte array */
	public static int ar_size(byte[] a) {
		return  a==null ? 0 : a.length;
	}
	
	/** return size of array of byte array */
	public static int ar_size(byte[][] a) {
		return  a==null ? 0 : a.length;
	}
		
	/** append or insert a string at next free position in String array
	 * @param val String value to be appended
	 * @param arr String array to be modified
	 * @param _offset position to insert new string value
	 * @param stepSize step size to enlarge array
	 * @return modified String array with new element added
	 */
	public static String[] ar_add(String val, String[] arr,	int _offset, int stepSize) {
		int arrSize = ar_size(arr);
        // The array only grows when _offset lies past its end. The new length leaves stepSize free
        // slots behind the written one, so the next appends don't reallocate. Example: _offset 10,
        // stepSize 5 gives length 16.
        if (arrSize <= _offset) {
            // ensure allocation
            String[] newArr = new String[_offset + 1 + stepSize];
            // Copies only the first _offset elements, so the caller must pass the used count as
            // _offset. A larger _offset on an existing array makes arraycopy read past its end.
            if (arrSize > 0)
            	System.arraycopy(arr, 0, newArr, 0, _offset);
            arr = newArr;
        }
        // The increment only changes the local copy. The caller must advance its own counter and
        // keep the returned array, since it may be a new one.
        arr[_offset++] = val;
        return arr;
	}

	/** append a byte to byte array
	 * @param i int value to be appended cast to byte
	 * @param a byte array to be modified
	 * @param _offset position to insert new value
	 * @param stepSize step size to enlarge array
	 * @return modified byte array with new element added
	 */
	public static byte[] ar_add(int i, byte[] a, int _offset, int stepSize) {
		int arrSize = ar_size(a);
        if (arrSize <= _offset) {
            // ensure allocation
        	byte[] newArr = new byte[_offset + 1 + stepSize];
            if (arrSize > 0)
            	System.arraycopy(a, 0, newArr, 0, _offset);
            a = newArr;
        }
    	a[_offset++] = (byte)i;
        return a;
    }

	/** append a short to short array
	 * @param i int value to be appended cast to short
	 * @param a short array to be modified
	 * @param _offset position to insert new value
	 * @param stepSize step size to enlarge array
	 * @return modified short array with new element added
	 */
	public static short[] ar_add(int i, short[] a, int _offset, int stepSize) {
		int arrSize = ar_size(a);
        if (arrSize <= _offset) {
            // ensure allocation
        	short[] newArr = new short[_offset + 1 + stepSize];
            if (arrSize > 0)
            	System.arraycopy(a, 0, newArr, 0, _offset);
            a = newArr;
        }
    	a[_offset++] = (short)i;
        return a;
    }

	/** append a float to float array
	 * @param f float value to be appended
	 * @param a float array to be modified
	 * @param _offset position to insert new value
	 * @param stepSize step size to enlarge array
	 * @return modified float array with new element added
	 */
	public static float[] ar_add(float f, float[] a, int _offset, int stepSize) {
		int arrSize = ar_size(a);
        if (arrSize <= _offset) {
            // ensure allocation
        	float[] newArr = new float[_offset + 1 + stepSize];
            if (arrSize > 0)
            	System.arraycopy(a, 0, newArr, 0, _offset);
            a = newArr;
        }
        a[_offset++] = f;
        return a;
	}

	/** insert integer value in integer array at given position
	 * @param i integer value to be inserted
	 * @param offset  index position for value to be inserted  
	 * @param arr integer array to be modified
	 * @param arrSize size of array
	 * @param stepSize step size to enlarge array
	 * @return modified integer array with new element at index added
	 */
	public static int[] ar_insert(int i, int offset, int[] arr, int arrSize, int stepSize)
	{
		// An offset at or past the array's length turns into an append at arrSize, not at offset.
		if (offset >= ar_size(arr)) {
			arr = ar_add(i, arr, arrSize, stepSize);
		} else {
			// If there is room for one more element, the tail is shifted in place inside the same
			// array.
			if (arrSize+1 <= ar_size(arr)) {
            	// move content behind offset one position to back
            	System.arraycopy(arr, offset, arr, offset+1, arrSize-offset);
			} else {
				// allocate and move all content behind offset
	            int[] newArr = new int[arrSize + 1 + stepSize];
	            System.arraycopy(arr, 0, newArr, 0, offset);
	            // Elements from offset onward move one slot back in the new array, leaving the gap
	            // at offset.
	            System.arraycopy(arr, offset, newArr, offset+1, arrSize-offset);
	            arr = newArr;
            }
            arr[offset] = i;
		}
		return arr;
	}

	/** append integer value to integer array at next free position
	 * @param i integer value to be appended
	 * @param a integer array to be modified
	 * @param _offset position to insert new integer value
	 * @param stepSize step size to enlarge array
	 * @return modified integer array with new element added
	 */
	public static int[] ar_add(int i, int[] a, int _offset,	int stepSize) {
		int arrSize = ar_size(a);
        if (arrSize <= _offset) {
            // ensure allocation
        	int[] newArr = new int[_offset + 1 + stepSize];
            if (arrSize > 0)
            	System.arraycopy(a, 0, newArr, 0, _offset);
            a = newArr;
        }

    	a[_offset++] = i;
        return a;
	}

	/** append long value to long array at next free position
	 * @param l long value to be appended
	 * @param a long array to be modified
	 * @param _offset position to insert new long value
	 * @param stepSize step size to enlarge array
	 * @return modified long array with new element added
	 */
	public static long[] ar_add(long l, long[] a, int _offset, int stepSize) {
		int arrSize = ar_size(a);
        if (arrSize <= _offset) {
            // ensure allocation
        	long[] newArr = new long[_offset + 1 + stepSize];
            if (arrSize > 0)
            	System.arraycopy(a, 0, newArr, 0, _offset);
            a = newArr;
        }
        a[_offset++] = l;
        return a;
	}

	/** append byte array value to array of byte array at next free position
	 * @param btArr byte array value to be appended
	 * @param a array of byte arrays to be modified
	 * @param _offset position to insert new byte array value
	 * @param stepSize step size to enlarge array
	 * @return modified array of byte arrays with new element added
	 */
	public static  byte[][] ar_add(byte[] btArr, byte[][] a, int _offset, int stepSize) {
		int arrSize = ar_size(a);
        if (arrSize <= _offset) {
            // ensure allocation
			byte[][] newArr = new byte[_offset + 1 + stepSize][];
            if (arrSize > 0)
            	System.arraycopy(a, 0, newArr, 0, _offset);
            a = newArr;
        }
        a[_offset++] = btArr;
        return a;
	}
	
	/**
	 * query index of integer in integer array
	 * @param val  integer value to search for index
	 * @param arr integer array to search for integer value
	 * @return index of integer value in array or -1 if integer value is not in array
	 */
	public static int ar_indexOf(int val, int[] arr) {
		return arr==null ? -1 : ar_indexOf(val, arr, arr.length);
	}
	
	/**
	 * query index of integer in integer array
	 * @param val  integer value to search for index
	 * @param arr integer array to search for integer value
	 * @param arrSize used size of array (only elements below it are searched)
	 * @return index of integer value in array or -1 if integer value is not in array
	 */
	public static int ar_indexOf(int val, int[] arr, int arrSize) {
		// Scans the used part of the array from the end, so the highest matching index is
		// returned. Slots past the used count, for example the zeros left by growth, never match.
		for (int i = Math.min(arrSize, arr.length)-1; i >= 0; i--) {
			if (arr[i] == val)
				return i;
		}
		return -1;
	}
	
	/**
	 * query index of long in long array
	 * @param val  long value to search for index
	 * @param arr long array to search for long value
	 * @return index of long value in array or -1 if long value is not in array
	 */
	public static int ar_indexOf(long val, long[] arr) {
		return arr==null ? -1 : ar_indexOf(val, arr, arr.length);
	}
	
	/**
	 * query index of long in long array
	 * @param val  long value to search for index
	 * @param arr long array to search for long value
	 * @param arrSize used size of array (not used, the whole array is searched)
	 * @return index of long value in array or -1 if long value is not in array
	 */
	public static int ar_indexOf(long val, long[] arr, int arrSize) {
		for (int i = arr.length-1; i >= 0; i--) {
			if (arr[i] == val)
				return i;
		}
		return -1;
	}

}
