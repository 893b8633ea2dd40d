package com.allefen.view_selector.ioc.scope;

/**
 * Whoever can rebuild the app's modules on other endpoints (the application); the selector's
 * settings call it. Null or empty endpoints mean the defaults.
 */
public interface BaseUrlUpgradeable {

    /**
     * Rebuilds the modules, so instances fetched before this call are replaced, not updated.
     */
    void updateBaseUrl(String copernico_api, String copernico_socket, String sportmaniacs_api, String privacy_url);
}
