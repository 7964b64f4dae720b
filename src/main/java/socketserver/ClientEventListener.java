package socketserver;

import server.ServerListener;

/**
 * Marks who hears the clients' events; callers cast it to MainActivity.
 */
public interface ClientEventListener extends ServerListener {
}
