/*
 * Job of a scoped block. It is transparent to flow context checks, which climb through its parent
 * handle to the job it runs under.
 */
package unnamed;

public final class ScopedJob extends JobNode {

    public ScopedJob(JobNode parent) {
        PARENT_HANDLE.set(this, new ParentHandle(parent));
    }
}
