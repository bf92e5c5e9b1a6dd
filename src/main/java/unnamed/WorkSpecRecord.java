/*
 * Stored work spec, reduced to its id and generation.
 */
package unnamed;

public final class WorkSpecRecord {
    public final String id;
    public final int generation;

    public WorkSpecRecord(String id, int generation) {
        this.id = id;
        this.generation = generation;
    }
}
