package app.bytes;

import java.util.Arrays;

import static java.lang.Math.min;
import static app.bytes.Util.arrayRangeEquals;
import static app.bytes.Util.checkOffsetAndCount;

/**
 * A ByteString whose bytes stay in the segment arrays of a Buffer, shared with it rather than
 * copied into one array.
 */
final class SegmentedByteString extends ByteString {
  final transient byte[][] segments;
  /**
   * Two halves of segments.length ints each: first each segment's end offset within this string
   * (ascending, the last equals size), then each segment's start position in its own array.
   * Segments of 3 and 5 bytes at pos 2 and 0 give {3, 8, 2, 0}.
   */
  final transient int[] directory;

  /**
   * The buffer must hold at least byteCount bytes, or checkOffsetAndCount throws
   * ArrayIndexOutOfBoundsException.
   */
  SegmentedByteString(Buffer buffer, int byteCount) {
    super(null); // The bytes live in the segments, not in a single array.

    checkOffsetAndCount(buffer.size, 0, byteCount);

    // Walk through the buffer to count how many segments we'll need.
    int offset = 0;
    int segmentCount = 0;
    // Stops once byteCount bytes are covered, so the last segment may be only partly used.
    for (Segment s = buffer.head; offset < byteCount; s = s.next) {
      if (s.limit == s.pos) {
        throw new AssertionError("s.limit == s.pos"); // Empty segment.
      }
      offset += s.limit - s.pos;
      segmentCount++;
    }

    // Walk through the buffer again to assign segments and build the directory.
    this.segments = new byte[segmentCount][];
    this.directory = new int[segmentCount * 2];
    offset = 0;
    segmentCount = 0;
    for (Segment s = buffer.head; offset < byteCount; s = s.next) {
      segments[segmentCount] = s.data;
      offset += s.limit - s.pos;
      // Despite sharing more bytes, only report having up to byteCount.
      directory[segmentCount] = offset > byteCount ? byteCount : offset;
      directory[segments.length + segmentCount] = s.pos;
      // The data array is now referenced from here too, so the segment is flagged as shared.
      s.shared = true;
      segmentCount++;
    }
  }

  /** Returns the segment that contains the byte at {@code pos}. */
  private int segmentIndex(int pos) {
    // Searching for pos + 1 finds the first segment whose end offset is greater than pos; a miss
    // returns ~insertionPoint. With ends {3, 8}, pos 2 finds index 0, and pos 3 misses with
    // insertion point 1.
    int i = Arrays.binarySearch(directory, 0, segments.length, pos + 1);
    return i >= 0 ? i : ~i;
  }

  /**
   * Operations with no segmented version copy into a single-array ByteString first.
   */
  private ByteString toByteString() {
    return new ByteString(toByteArray());
  }

  @Override public String base64() {
    return toByteString().base64();
  }

  @Override public boolean equals(Object o) {
    return o == this || o instanceof ByteString && ((ByteString) o).size() == size()
        && rangeEquals(0, (ByteString) o, 0, size());
  }

  @Override public int hashCode() {
    // Zero means not computed yet, so content that hashes to 0 is rehashed on every call.
    int result = hash;
    if (result != 0) return result;

    result = 1;
    int segmentOffset = 0;
    for (int s = 0, segmentsLength = segments.length; s < segmentsLength; s++) {
      byte[] segment = segments[s];
      int segmentPos = directory[segmentsLength + s];
      int nextSegmentOffset = directory[s];
      int segmentSize = nextSegmentOffset - segmentOffset;

      for (int i = segmentPos, limit = segmentPos + segmentSize; i < limit; i++) {
        result = 31 * result + segment[i];
      }

      segmentOffset = nextSegmentOffset;
    }
    hash = result;
    return result;
  }

  @Override public byte getByte(int pos) {
    checkOffsetAndCount(directory[segments.length - 1], pos, 1);
    int segment = segmentIndex(pos);
    // The array index is pos minus the segment's start offset plus the segment's pos in its array.
    int segmentOffset = segment == 0 ? 0 : directory[segment - 1];
    int segmentPos = directory[segments.length + segment];
    return segments[segment][(pos - segmentOffset) + segmentPos];
  }

  @Override public String hex() {
    return toByteString().hex();
  }

  @Override
  public boolean rangeEquals(int offset, ByteString other, int otherOffset, int byteCount) {
    // An out-of-range request returns false instead of throwing; the other string's bounds are
    // left to its own rangeEquals.
    if (offset < 0 || offset > size() - byteCount) return false;

    // Go segment-by-segment until we've read 'byteCount' bytes.
    int segmentIndex = segmentIndex(offset);
    while (byteCount > 0) {
      int segmentOffset = segmentIndex == 0 ? 0 : directory[segmentIndex - 1];
      int segmentSize = directory[segmentIndex] - segmentOffset;
      int segmentPos = directory[segments.length + segmentIndex];

      // Compare no further than the end of the current segment, then carry on at the start of the
      // next one.
      int stepSize = min(byteCount, segmentOffset + segmentSize - offset);
      if (!other.rangeEquals(otherOffset,
          segments[segmentIndex], segmentPos + offset - segmentOffset, stepSize)) {
        return false;
      }

      offset += stepSize;
      otherOffset += stepSize;
      byteCount -= stepSize;
      segmentIndex++;
    }
    return true;
  }

  @Override
  public boolean rangeEquals(int offset, byte[] other, int otherOffset, int byteCount) {
    if (offset < 0 || offset > size() - byteCount
        || otherOffset < 0 || otherOffset > other.length - byteCount) {
      return false;
    }

    // Go segment-by-segment until we've read 'byteCount' bytes.
    int segmentIndex = segmentIndex(offset);
    while (byteCount > 0) {
      int segmentOffset = segmentIndex == 0 ? 0 : directory[segmentIndex - 1];
      int segmentSize = directory[segmentIndex] - segmentOffset;
      int segmentPos = directory[segments.length + segmentIndex];

      int stepSize = min(byteCount, segmentOffset + segmentSize - offset);
      if (!arrayRangeEquals(
          segments[segmentIndex], segmentPos + offset - segmentOffset,
          other, otherOffset, stepSize)) {
        return false;
      }

      offset += stepSize;
      otherOffset += stepSize;
      byteCount -= stepSize;
      segmentIndex++;
    }
    return true;
  }

  @Override public ByteString toAsciiLowercase() {
    return toByteString().toAsciiLowercase();
  }

  @Override public ByteString toAsciiUppercase() {
    return toByteString().toAsciiUppercase();
  }

  @Override public int size() {
    return directory[segments.length - 1];
  }

  @Override public ByteString substring(int beginIndex, int endIndex) {
    return toByteString().substring(beginIndex, endIndex);
  }

  @Override public ByteString reverse() {
    return toByteString().reverse();
  }

  @Override public String toString() {
    return toByteString().toString();
  }

  @Override public byte[] toByteArray() {
    byte[] result = new byte[directory[segments.length - 1]];

    int segmentOffset = 0;
    for (int s = 0, segmentsLength = segments.length; s < segmentsLength; s++) {
      int segmentPos = directory[segmentsLength + s];
      int nextSegmentOffset = directory[s];
      System.arraycopy(
          segments[s], segmentPos, result, segmentOffset, nextSegmentOffset - segmentOffset);
      segmentOffset = nextSegmentOffset;
    }

    return result;
  }

  @Override public String utf8() {
    return toByteString().utf8();
  }

  @Override void write(Buffer buffer) {
    // Walk through the segments and copy references into the new buffer.
    int segmentOffset = 0;
    for (int s = 0, segmentsLength = segments.length; s < segmentsLength; s++) {
      int segmentPos = directory[segmentsLength + s];
      int nextSegmentOffset = directory[s];

      // New segments wrap the same arrays without copying, and the limit covers only this string's
      // bytes in each one.
      Segment segment = new Segment(segments[s],
          segmentPos, segmentPos + (nextSegmentOffset - segmentOffset),
          true, false);
      if (buffer.head == null) {
        // The first segment forms a one-element circular list; later ones are pushed after the
        // tail, head.prev.
        buffer.head = segment.prev = segment.next = segment;
      } else {
        buffer.head.prev.push(segment);
      }

      segmentOffset = nextSegmentOffset;
    }

    // segmentOffset now equals the total byte count.
    buffer.size += segmentOffset;
  }
}
