/*
 * Identifies one generation of a work spec: its id plus the generation number.
 */
package unnamed;

public final class GenerationalId {
    public final String id;
    public final int generation;

    public GenerationalId(String id, int generation) {
        this.id = id;
        this.generation = generation;
    }
}
