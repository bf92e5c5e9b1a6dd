/*
 * Writes byteCount bytes taken from a chunk.
 */
package unnamed;

public interface ChunkWriter {
    void write(DataChunk source, int byteCount);
}
