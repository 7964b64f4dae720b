/*
 * server is null until assigned; CompatActivity clears the store only on a real finish.
 */
package model;

import androidx.lifecycle.ViewModel;

import socketserver.SocketServer;

/**
 * Keeps the server across activity recreation, such as a rotation.
 */
public class MainViewModel extends ViewModel {
    public SocketServer server;
}
