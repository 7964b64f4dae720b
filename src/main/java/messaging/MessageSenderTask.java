/*
 * Reads the slot's client when it runs, not when it is built, so a client that left or changed in
 * between is taken into account. When the slot has no handler, the message is dropped and only
 * logged under the source's name.
 */
package messaging;

import android.util.Log;

import mesh.ItemViewHolder;
import socketserver.ClientHandler;

/**
 * Sends one message to the client that holds a slot.
 */
public class MessageSenderTask implements Runnable {
    public final ItemViewHolder itemViewHolder;
    public final String message;
    public final String source;

    public MessageSenderTask(ItemViewHolder itemViewHolder, String message, String source) {
        this.itemViewHolder = itemViewHolder;
        this.message = message;
        this.source = source;
    }

    @Override
    public void run() {
        ClientHandler clientHandler = itemViewHolder.clientHandler;
        if (clientHandler != null) {
            clientHandler.sendMessage(message);
        } else {
            Log.d("MainActivity", "No client handler for " + source + ", message not sent: " + message);
        }
    }
}
