package com.fenvetro.manjia;

import android.app.Service;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

import java.util.HashMap;
import java.util.Map;

/**
 * The host's part of binding a service: as on a phone, the service is created, bound with the
 * caller's intent, and its binder handed to the caller; unbinding unbinds and destroys it.
 * (Robolectric alone hands a null binder.) Named in robolectric.properties.
 */
@Implements(className = ShadowContextImpl.CLASS_NAME, isInAndroidSdk = false)
public class ServiceHost extends ShadowContextImpl {

    private static final Map<ServiceConnection, ServiceController<? extends Service>> bound = new HashMap<>();

    @Implementation
    @Override
    protected boolean bindService(Intent intent, ServiceConnection connection, int flags) {
        ServiceController<? extends Service> controller;
        try {
            controller = Robolectric.buildService(
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class), intent).create();
        } catch (ClassNotFoundException e) {
            return false;
        }
        bound.put(connection, controller);
        IBinder binder = controller.get().onBind(intent);
        new Handler(Looper.getMainLooper()).post(() -> connection.onServiceConnected(intent.getComponent(), binder));
        return true;
    }

    @Implementation
    @Override
    protected void unbindService(ServiceConnection connection) {
        ServiceController<? extends Service> controller = bound.remove(connection);
        if (controller != null) {
            controller.unbind().destroy();
        }
    }
}
