/*
 * A flow that can merge a following context change and buffer into itself. capacity -3 means
 * "no buffer of its own"; overflow is the buffer overflow policy's number.
 */
package unnamed;

public interface FusibleFlow {
    FusedFlow fuse(ContextElements context, int capacity, int overflow);
}
