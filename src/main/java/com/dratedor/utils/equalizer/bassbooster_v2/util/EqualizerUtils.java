/*
 * Wraps Context.bindService for MusicEffectService in a token that the caller keeps and later
 * passes to unbindFromService. That method calls unbindService on the same context and connection
 * that did the binding. A failed bind yields null, and unbinding a null token is a no-op, so
 * callers can pass the result straight through.
 */
package com.dratedor.utils.equalizer.bassbooster_v2.util;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;

import com.dratedor.utils.equalizer.bassbooster_v2.MusicEffectService;

/**
 * Binds to and unbinds from MusicEffectService. A ServiceToken remembers the context and
 * connection used, so the same pair can be unbound later.
 */
public class EqualizerUtils {

    /**
     * Only code in this package can create a token; callers elsewhere just hold it and hand it
     * back.
     */
    public static class ServiceToken {
        private final Context mContext;
        private final ServiceConnection mConnection;

        ServiceToken(Context context, ServiceConnection connection) {
            mContext = context;
            mConnection = connection;
        }
    }

    /**
     * Binds with BIND_AUTO_CREATE. Returns null when the service cannot be bound.
     */
    public static ServiceToken bindToService(Context context, ServiceConnection connection) {
        Intent intent = new Intent(context, MusicEffectService.class);
        // BIND_AUTO_CREATE creates the service if it is not running, so the service does not need
        // to be started before this call.
        if (context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
            return new ServiceToken(context, connection);
        }
        return null;
    }

    /**
     * Does nothing for a null token.
     */
    public static void unbindFromService(ServiceToken token) {
        if (token == null) {
            return;
        }
        token.mContext.unbindService(token.mConnection);
    }
}
