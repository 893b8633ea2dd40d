/*
 * Wires a CVServiceFactory to the server's storage, virtual and copernico base URLs, falling back
 * to one fixed refusing address for each when server is null.
 */
package com.allefen.core_virtual.ioc;

import android.content.Context;

import com.allefen.core_copernico.ioc.DefaultServiceFactory;
import com.allefen.core_virtual.service.analytics.CVAnalyticsService;
import com.allefen.stubs.server.StandInServer;

/** Builds the factory as App does, on the stand-in server (none: an address that refuses). */
public class CVServiceFactories {

    public static CVServiceFactory build(Context context, StandInServer server, CVAnalyticsService analytics) {
        String storage = server == null ? "http://127.0.0.1:9/" : server.baseUrl("storage");
        String virtual = server == null ? "http://127.0.0.1:9/" : server.baseUrl("virtual");
        String copernico = server == null ? "http://127.0.0.1:9/" : server.baseUrl("copernico");
        // The inner DefaultServiceFactory gets the copernico URL, the fixed address as its second
        // URL, and the virtual URL again.
        return new CVServiceFactory(context, storage, virtual,
                new DefaultServiceFactory(context, copernico, "http://127.0.0.1:9/", virtual, false), analytics);
    }
}
