/*
 * Serves an in-memory byte array to Android media APIs as a random-access source, copying the
 * requested ranges into caller buffers.
 */
package unnamed;

import android.media.MediaDataSource;

public final class ByteArrayMediaDataSource extends MediaDataSource {
    public final byte[] data;

    public ByteArrayMediaDataSource(byte[] data) {
        this.data = data;
    }

    @Override
    public final void close() {
    }

    @Override
    public final long getSize() {
        return this.data.length;
    }

    @Override
    public final int readAt(long position, byte[] buffer, int offset, int size) {
        byte[] array = this.data;
        // A read at or past the end returns -1 to signal end of data.
        if (position >= array.length) {
            return -1;
        } else {
            // Clamps size so the copy stops at the array end; e.g. length 10, position 8, size 5
            // copies 2 bytes and returns 2.
            if (size + position > (long)array.length) {
                size = (int)((long)array.length - position);
            }

            System.arraycopy(array, (int)position, buffer, offset, size);
            return size;
        }
    }
}
