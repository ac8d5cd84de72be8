/*
 * Completion listener for a task on a CastRemoteDisplayLocalService. On success it passes zzeb a
 * stopped message. On failure it passes a failure message and, when zzeuw holds callbacks, reports
 * a session error with Status 2202. Either way it ends by calling access$3500 with the service and
 * null.
 */
package com.google.android.gms.cast;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

final class zzaa implements OnCompleteListener<Void> {
    private CastRemoteDisplayLocalService zzevk;

    zzaa(CastRemoteDisplayLocalService service) {
        this.zzevk = service;
    }

    @Override
    public final void onComplete(Task<Void> task) {
        if (task.isSuccessful()) {
            zzevk.zzeb("remote display stopped");
        } else {
            zzevk.zzeb("Unable to stop the remote display, result unsuccessful");
            if (zzevk.zzeuw.get() != null) {
                ((CastRemoteDisplayLocalService.Callbacks) zzevk.zzeuw.get()).onRemoteDisplaySessionError(new Status(2202));
            }
        }
        CastRemoteDisplayLocalService.access$3500(zzevk, null);
    }
}
