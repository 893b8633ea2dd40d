/*
 * Keeps one shared socket.io connection and a map from each channel to its listeners, guarded by
 * the instance lock. The first listener on a channel registers a socket handler and subscribes on
 * the server; the last one to leave removes the handler and unsubscribes. The socket is created
 * lazily on the first subscription and resubscribes every known channel on each connect. It is
 * closed only by idleService, and only once the map is empty.
 */
package com.allefen.core_copernico.service.socket;

import android.os.Handler;
import android.os.Looper;

import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import io.socket.client.IO;
import io.socket.client.Socket;
import okhttp3.OkHttpClient;

/**
 * Live pushes over socket.io. A channel is a race slug, or "race/athleteId" for one athlete; the
 * client sends "subscribe"/"unsubscribe" with the channel and the server emits an event named after
 * the channel with a text payload. Listeners are called on the main thread.
 */
public class SocketService {

    public interface OnSubscriptionListener {
        void onSubscriptionResponse(String payload);
    }

    private final String url;
    private final OkHttpClient okHttpClient;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * A channel is present only while it has at least one listener; idleService and deliver both
     * rely on that.
     */
    private final Map<String, Set<OnSubscriptionListener>> channels = new HashMap<>();
    /**
     * This is null until the first subscribe and again after idleService. It is only read or set
     * while the instance lock is held.
     */
    private Socket socket;

    public SocketService(String url, OkHttpClient okHttpClient) {
        this.url = url;
        this.okHttpClient = okHttpClient;
    }

    public void subscribeRace(String race, OnSubscriptionListener listener) {
        subscribe(race, listener);
    }

    public void unsubscribeRace(String race, OnSubscriptionListener listener) {
        unsubscribe(race, listener);
    }

    public void subscribeAthlete(String race, String athleteId, OnSubscriptionListener listener) {
        subscribe(race + "/" + athleteId, listener);
    }

    public void unsubscribeAthlete(String race, String athleteId, OnSubscriptionListener listener) {
        unsubscribe(race + "/" + athleteId, listener);
    }

    /**
     * Closes the connection when no channel has a listener left.
     */
    public synchronized void idleService() {
        if (channels.isEmpty() && socket != null) {
            // off removes every handler, including the connect handler, so the dropped socket
            // cannot resubscribe; the next subscribe builds a new socket.
            socket.off();
            socket.disconnect();
            socket = null;
        }
    }

    private synchronized void subscribe(String channel, OnSubscriptionListener listener) {
        Set<OnSubscriptionListener> listeners = channels.get(channel);
        if (listeners == null) {
            // LinkedHashSet ignores a listener added twice and calls listeners in the order they
            // were added.
            listeners = new LinkedHashSet<>();
            channels.put(channel, listeners);
            Socket s = socket();
            // The payload is the first event argument as text, or null when the event carries no
            // arguments.
            s.on(channel, args -> deliver(channel, args.length > 0 ? String.valueOf(args[0]) : null));
            // While the socket is still connecting, the subscribe is left to the connect handler,
            // which sends every channel in the map, this one included; sending it here as well
            // would emit it twice.
            if (s.connected()) {
                s.emit("subscribe", channel);
            }
        }
        listeners.add(listener);
    }

    private synchronized void unsubscribe(String channel, OnSubscriptionListener listener) {
        Set<OnSubscriptionListener> listeners = channels.get(channel);
        // Removing a listener that was never added changes nothing. The server is told only when
        // the channel's last listener leaves.
        if (listeners != null && listeners.remove(listener) && listeners.isEmpty()) {
            channels.remove(channel);
            if (socket != null) {
                socket.off(channel);
                socket.emit("unsubscribe", channel);
            }
        }
    }

    /**
     * This is called only from subscribe, which holds the lock, so two threads cannot build two
     * sockets.
     */
    private Socket socket() {
        if (socket == null) {
            IO.Options options = new IO.Options();
            options.forceNew = true;
            options.callFactory = okHttpClient;
            options.webSocketFactory = okHttpClient;
            Socket s = IO.socket(URI.create(url), options);
            // on every (re)connection the server is told all channels again
            s.on(Socket.EVENT_CONNECT, args -> {
                synchronized (SocketService.this) {
                    for (String channel : channels.keySet()) {
                        s.emit("subscribe", channel);
                    }
                }
            });
            // connect returns before the socket is connected, which is why subscribe checks
            // connected() before emitting.
            s.connect();
            socket = s;
        }
        return socket;
    }

    private void deliver(String channel, String payload) {
        // Listeners are copied under the lock and called outside it, so a listener may unsubscribe
        // itself during the call. A channel removed before this post runs gets no delivery.
        handler.post(() -> {
            List<OnSubscriptionListener> listeners;
            synchronized (SocketService.this) {
                Set<OnSubscriptionListener> set = channels.get(channel);
                if (set == null) {
                    return;
                }
                listeners = new ArrayList<>(set);
            }
            for (OnSubscriptionListener listener : listeners) {
                listener.onSubscriptionResponse(payload);
            }
        });
    }
}
