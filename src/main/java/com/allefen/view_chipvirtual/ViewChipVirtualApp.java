package com.allefen.view_chipvirtual;

import android.app.Application;

import com.allefen.core_chipvirtual.ioc.CCVServiceFactory;

/**
 * Entry point of the chip virtual-race view module, built by the app on its chip virtual factory.
 */
public class ViewChipVirtualApp {

    private final Application application;
    private final CCVServiceFactory serviceFactory;

    /**
     * Only keeps both references; nothing is built here.
     */
    public ViewChipVirtualApp(Application application, CCVServiceFactory serviceFactory) {
        this.application = application;
        this.serviceFactory = serviceFactory;
    }
}
