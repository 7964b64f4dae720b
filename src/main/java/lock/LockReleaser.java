/*
 * A single-method interface, so a lambda or method reference can implement it.
 */
package lock;

/**
 * Releases a lock that a task ran under.
 */
public interface LockReleaser {
    void release();
}
