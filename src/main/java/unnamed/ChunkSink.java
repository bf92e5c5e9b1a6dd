/*
 * Receives chunks of data to write.
 */
package unnamed;

public interface ChunkSink {
    void write(DataChunk source, int byteCount);
}
