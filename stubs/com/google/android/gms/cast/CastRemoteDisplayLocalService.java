// Stand-in for CastRemoteDisplayLocalService of Google Play services Cast (play-services-cast).
// Written from its one caller, src/main/java/com/google/android/gms/cast/zzaa.java; not the
// library's code. A plain stand-in: it only lets zzaa compile and does nothing of Cast's.
package com.google.android.gms.cast;

import android.util.Log;

import com.google.android.gms.common.api.Status;

import java.util.concurrent.atomic.AtomicReference;

public class CastRemoteDisplayLocalService {

    private static final String TAG = "CastRemoteDisplay";

    // The session's callbacks, if any.
    final AtomicReference<Callbacks> zzeuw = new AtomicReference<>();

    public interface Callbacks {
        void onRemoteDisplaySessionError(Status errorReason);
    }

    // Logs a message.
    void zzeb(String message) {
        Log.d(TAG, message);
    }

    // zzaa calls this with null when a stop has finished; this stand-in holds nothing to clear.
    static void access$3500(CastRemoteDisplayLocalService service, Object value) {
    }
}
