package com.mivorio.dev137436.app223351;

import android.app.Service;
import android.os.Binder;

/**
 * The binder a local service returns from onBind: it hands the service itself to the client.
 */
public class ServiceBinder extends Binder {
    private final Service service;

    public ServiceBinder(Service service) {
        this.service = service;
    }

    public Service getService() {
        return service;
    }
}
