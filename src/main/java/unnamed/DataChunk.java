/*
 * A chunk of data passed between ChunkSink and ChunkWriter.
 */
package unnamed;

public final class DataChunk {
}
