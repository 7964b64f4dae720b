package androidx.fragment.app;

/**
 * Wraps a startup failure (AppInitializer).
 */
public class q_2 extends RuntimeException {
    public q_2(Throwable cause) {
        super(cause);
    }
}
