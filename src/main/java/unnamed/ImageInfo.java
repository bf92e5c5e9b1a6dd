/*
 * Size of a decoded image: rawWidth and rawHeight as stored, width and height after applying
 * rotation (degrees), which CleanupUtils.readImageMetadata fills in.
 */
package unnamed;

public final class ImageInfo {
    public final int rawWidth;
    public final int rawHeight;
    public int width;
    public int height;
    public int rotation;

    public ImageInfo(int rawWidth, int rawHeight) {
        this.rawWidth = rawWidth;
        this.rawHeight = rawHeight;
    }
}
