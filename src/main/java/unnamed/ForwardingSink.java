/*
 * Passes every chunk write straight to the wrapped ChunkWriter, with no buffering or checks.
 */
package unnamed;

public final class ForwardingSink implements ChunkSink {
    public final ChunkWriter delegate;

    public ForwardingSink(ChunkWriter delegate) {
        this.delegate = delegate;
    }

    @Override
    public void write(DataChunk source, int byteCount) {
        this.delegate.write(source, byteCount);
    }
}
