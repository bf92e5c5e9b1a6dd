/*
 * Link from a job to the job it was started under.
 */
package unnamed;

public final class ParentHandle {
    private final JobNode parent;

    public ParentHandle(JobNode parent) {
        this.parent = parent;
    }

    public JobNode getParent() {
        return this.parent;
    }
}
