package com.allefen.stubs.server;

import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOServer;

import java.io.IOException;
import java.net.ServerSocket;

/**
 * Stand-in for the live-timing socket server (socket.io, Engine.IO 3, on netty-socketio): a
 * client emits "subscribe"/"unsubscribe" with a channel name and gets, on that channel, an event
 * of the same name whenever the channel is pushed.
 */
public class CopernicoSocket {

    private final SocketIOServer server;
    private final int port;

    /** port 0 takes a free one. */
    public CopernicoSocket(int port) throws IOException {
        if (port == 0) {
            try (ServerSocket probe = new ServerSocket(0)) {
                port = probe.getLocalPort();
            }
        }
        this.port = port;
        Configuration config = new Configuration();
        config.setHostname("127.0.0.1");
        config.setPort(port);
        server = new SocketIOServer(config);
        server.addEventListener("subscribe", String.class, (client, channel, ack) -> client.joinRoom(channel));
        server.addEventListener("unsubscribe", String.class, (client, channel, ack) -> client.leaveRoom(channel));
    }

    public CopernicoSocket start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop();
    }

    public String url() {
        return "http://127.0.0.1:" + port + "/";
    }

    /** How many clients listen on the channel. */
    public int listeners(String channel) {
        return server.getRoomOperations(channel).getClients().size();
    }

    public void push(String channel, String payload) {
        server.getRoomOperations(channel).sendEvent(channel, payload);
    }
}
