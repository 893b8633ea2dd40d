package com.allefen.view_live;

import android.app.Application;

import com.allefen.core_copernico.ioc.CCServiceFactory;
import com.allefen.core_sportmaniacs.ioc.CSServiceFactory;
import com.allefen.stubs.server.StandInServer;

/** Builds the view_commons module the live screens take their shared services from. */
class CommonsForTests {

    static void build(Application app, StandInServer server, CCServiceFactory copernico, CSServiceFactory sportmaniacs) {
    }
}
