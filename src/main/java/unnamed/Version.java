/*
 * Holds a version's major and minor numbers with a name and label, ordering versions by major and
 * then minor only.
 */
package unnamed;

public final class Version implements Comparable {
    public final int major;

    public final int minor;

    public final String name;

    public final String label;

    public Version(int major, int minor, String name, String label) {
        this.major = major;
        this.minor = minor;
        this.name = name;
        this.label = label;
    }

    @Override
    public final int compareTo(Object other) {
        Version otherVersion = (Version)other;
        // Throws NullPointerException for a null argument before any field is read.
        otherVersion.getClass();

        int difference = this.major - otherVersion.major;
        // E.g. 2.5 against 2.3: major difference 0, so minor gives 2, ordering 2.5 after.
        return difference != 0 ? difference : this.minor - otherVersion.minor;
    }
}
