/*
 * Declares a closeable byte origin that reads a requested count of bytes into an okio Buffer and
 * reports a Timeout.
 */
package app.bytes;

import java.io.Closeable;
import java.io.IOException;
import okio.Buffer;
import okio.Timeout;

public interface BufferedSource extends Closeable {

  long read(Buffer sink, long byteCount) throws IOException;

  Timeout timeout();

  @Override void close() throws IOException;
}
