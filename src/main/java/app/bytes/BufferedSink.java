/*
 * Declares a closeable, flushable destination that takes a given count of bytes from an okio
 * Buffer and reports its Timeout.
 */
package app.bytes;

import java.io.Closeable;
import java.io.Flushable;
import java.io.IOException;
import okio.Buffer;
import okio.Timeout;

public interface BufferedSink extends Closeable, Flushable {

  void write(Buffer source, long byteCount) throws IOException;

  Timeout timeout();

  @Override void flush() throws IOException;

  @Override void close() throws IOException;
}
