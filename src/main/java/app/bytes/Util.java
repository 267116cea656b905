/*
 * Static byte helpers: comparing ranges of two arrays, checking an offset and count against a
 * size, reversing byte order of ints and shorts, and rethrowing any Throwable without declaring
 * it.
 */
package app.bytes;

import java.nio.charset.Charset;

final class Util {

  public static final Charset UTF_8 = Charset.forName("UTF-8");

  /**
   * Callers must keep both ranges inside their arrays; a byteCount of zero returns true without
   * reading.
   */
  public static boolean arrayRangeEquals(
      byte[] a, int aOffset, byte[] b, int bOffset, int byteCount) {
    for (int i = 0; i < byteCount; i++) {
      if (a[i + aOffset] != b[i + bOffset]) return false;
    }
    return true;
  }

  public static void checkOffsetAndCount(long size, long offset, long byteCount) {
    // The OR is negative if either value is, and size - offset avoids overflow from offset +
    // byteCount: size 10, offset 8, count 3 fails because 2 < 3.
    if ((offset | byteCount) < 0 || offset > size || size - offset < byteCount) {
      throw new ArrayIndexOutOfBoundsException(
          String.format("size=%s offset=%s byteCount=%s", size, offset, byteCount));
    }
  }

  public static int reverseBytesInt(int i) {
    return (i & 0xff000000) >>> 24
        | (i & 0xff0000) >>> 8
        | (i & 0xff00) << 8
        | (i & 0xff) << 24;
  }

  public static short reverseBytesShort(short s) {
    int i = s & 0xffff;
    int reversed = (i & 0xff00) >>> 8
        | (i & 0xff) << 8;
    return (short) reversed;
  }

  public static void sneakyRethrow(final Throwable t) {
    // Binding T to RuntimeException lets a checked exception escape with no throws clause, since
    // the cast is erased at runtime.
    Util.<RuntimeException>throwUnchecked(t);
  }

  @SuppressWarnings("unchecked")
  private static <T extends Throwable> void throwUnchecked(Throwable t) throws T {
    throw (T) t;
  }
}
