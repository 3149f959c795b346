/*
 * Static helpers for random numbers, Base64 and bitmap decoding, stream reading and copying,
 * digest hex formatting, int array lookups and two index-to-color palettes; the methods keep no
 * state, and only the Base64 picture decoder calls another helper.
 */
package de.zalnenia.backend.tools;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;
import android.util.Base64;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;

import timber.log.Timber;

public class Tools {

  private static final int BUFFER_SIZE = 4096;

  public static long getRandomLong() {
    // Scaling a value in [-0.5, 0.5) by twice Long.MAX_VALUE spreads results over roughly the
    // whole signed long range.
    long rand = Math.round((Math.random() - 0.5) * 2.0 * Long.MAX_VALUE);
    return rand;
  }

  public static int getRandomInt(int max) {
    // Rounding makes both ends reachable: max 10 yields 0 to 10 inclusive.
    return (int) Math.round(Math.random() * max);
  }

  public static short getRandomShortAboveOffset(short offset) {
    // The result runs from offset to Short.MAX_VALUE inclusive; offset 1000 gives 1000 to 32767.
    return (short) (offset + Math.round(Math.random() * (Short.MAX_VALUE - offset)));
  }

  public static Bitmap base64stringToPicture(String s) {
    byte[] decodedString = base64stringToByteArray(s);
    // BitmapFactory returns null for bytes that are not a decodable image.
    return BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
  }
  
  public static Bitmap byteArrayToPicture(byte[] a) {
	  return BitmapFactory.decodeByteArray(a, 0, a.length);
  }
  
  public static byte[] base64stringToByteArray(String s) {
	  return Base64.decode(s, 0);
  }

  public static String base64stringToString(String base64String) {
	  // The decoded bytes become text in the platform default charset.
	  return new String(Base64.decode(base64String, 0));
  }
  
  public static byte[] inputStreamToArray(InputStream is) throws Exception {
	  byte[] ret;
  	List <byte[]> lb = new LinkedList<byte[]>();
  	byte[] buff = new byte[10000];
  	int l;
  	int le = 0;
  	
  	while ((l = is.read(buff)) != -1) {
  		// Each chunk is trimmed to the count read, so the result has no padding; an empty stream
  		// yields a zero-length array.
  		lb.add(Arrays.copyOf(buff, l));
  		le += l;
  		buff = new byte[buff.length];
  	}
  	ret = new byte[le];
  	ListIterator<byte[]> li = lb.listIterator();
  	int off = 0;
  	
  	while(li.hasNext()) {
  		byte[] bb = li.next();
  		System.arraycopy(bb, 0, ret, off, bb.length);
  		off += bb.length;
  	}
  	return ret;
  }
  
  public static boolean isUIThread() {
    // Threads without a Looper get null from myLooper and so report false.
    return Looper.myLooper() == Looper.getMainLooper();
  }
  
  /**
   * Transforms a digest byte array to a hexadecimal string
   * 
   * @param md5digest	the digest byte array
   * @return	a string with the representation of the byte array
   */
  public static String byteArrayDigestToString(byte[] md5digest) {
    StringBuilder sb = new StringBuilder();
    for (byte actualByte : md5digest)
    {
       // Adding 0x100 forces three hex digits and substring(1) keeps a zero-padded pair: 0x0a
       // gives "10a" then "0a", and -1 gives "1ff" then "ff".
       sb.append(Integer.toString((actualByte & 0xff) + 0x100, 16).substring(1));
    }
    return sb.toString();
  }
  
  public static long copy(InputStream from, OutputStream to)
	      throws IOException {
	    byte[] buf = new byte[BUFFER_SIZE];
	    long total = 0;
	    while (true) {
	      // Neither stream is flushed or closed here; the caller owns both.
	      int r = from.read(buf);
	      if (r == -1) {
	        break;
	      }
	      to.write(buf, 0, r);
	      total += r;
	    }
	    return total;
	  }
  
  public static void closeQuietly(Closeable c) {
	    if (c != null) {
	      try {
	        c.close();
	      } catch (IOException ex) {
	        // Close failures are only logged, tagged with the closeable's class name.
	        Timber.tag(c.getClass().getSimpleName()).d("Closing failed");
	      }
	    }
	  }
  
  public static String[] intArrayToStringArray(int[] array) {
	  if (array == null)
		  return null;
	  
	  String[] result = new String[array.length];
	  
	  for (int i=0; i < array.length; i++) {
		  result[i] = String.valueOf(array[i]);
	  }
	  
	  return result;
  }
  
  public static int indexOf(int[] array, int key) {
	  // ret tracks i, so a match returns its position; a missing key also returns 0, the same as a
	  // match at slot 0.
	  int ret=0;
	  for (int i = 0; i < array.length; i++)
	      if (array[i] == key)
	          return ret;
	      else
	          ret++;
	  return 0;
	}
  
  public static int coerce(int min, int max, int value) {
    // coerce(0, 10, 15) gives 10; if min exceeds max the result is min.
    return Math.max(min, Math.min(value, max));
  }
  
  public static int getColorByIndex(int index) {	
	  	// Indexes 0 to 8 map to distinct colors and any other value gives dark gray; the order
	  	// differs from the float palette, where 0 is red.
	  	if (index == 0) {
	  		return Color.BLUE;
		} else if (index == 1) {
			return Color.CYAN;
		} else if (index == 2) {
			return Color.GRAY;
		} else if (index == 3) {
			return Color.GREEN;
		} else if (index == 4) {
			return Color.MAGENTA;
		} else if (index == 5) {
			return Color.RED;
		} else if (index == 6) {
			return Color.YELLOW;
		} else if (index == 7) {
			return Color.LTGRAY;
		} else if (index == 8) {
			return Color.WHITE;
		} else {
		return Color.DKGRAY;
		}
	}

  public static float[] getFloatColorByIndex(int index) {
		if (index == 0) {
			// Entries are RGBA floats in 0..1 with full alpha; indexes 0 to 9 are distinct and all
			// others fall back to mid gray.
			return new float[] { 1, 0, 0, 1 };
		} else if (index == 1) {
			return new float[] { 0, 1, 0, 1 };
		} else if (index == 2) {
			return new float[] { 0, 0, 1, 1 };
		} else if (index == 3) {
			return new float[] { 1, 1, 0, 1 };
		} else if (index == 4) {
			return new float[] { 1, 0, 1, 1 };
		} else if (index == 5) {
			return new float[] { 0, 1, 1, 1 };
		} else if (index == 6) {
			return new float[] { 1, 1, 1, 1 };
		} else if (index == 7) {
			return new float[] { 0.5f, 0.5f, 0.0f, 1 };
		} else if (index == 8) {
			return new float[] { 1.0f, 0.5f, 0.5f, 1 };
		} else if (index == 9) {
			return new float[] { 0.5f, 0.0f, 0.5f, 1 };
		} else {
			return new float[] { 0.5f, 0.5f, 0.5f, 1 };
		}
  }
  
}
