package server;

/**
 * Marks who hears the server's events; callers cast it to MainActivity.
 */
public interface ServerListener {
}
