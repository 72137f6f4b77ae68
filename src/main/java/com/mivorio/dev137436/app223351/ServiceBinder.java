package com.mivorio.dev137436.app223351;

import android.app.Service;
import android.os.Binder;

/**
 * Hands a bound service to the screen that binds it.
 */
public class ServiceBinder extends Binder {
    private final Service service;

    public ServiceBinder(Service service) {
        super();
        this.service = service;
    }

    public Service getService() {
        return this.service;
    }
}
