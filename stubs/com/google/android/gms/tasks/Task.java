// Stand-in for Play services' Task (the Play-services host cannot run here): an answer that is
// already known; a success listener gets it on the main looper unless the activity has stopped.
package com.google.android.gms.tasks;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class Task<T> {
    private final T result;

    public Task(T result) {
        this.result = result;
    }

    public Task<T> addOnSuccessListener(final Activity activity, final OnSuccessListener<? super T> listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            // Skipped only when finishing or destroyed; Play services unregisters at onStop.
            if (!activity.isFinishing() && !activity.isDestroyed()) listener.onSuccess(result);
        });
        return this;
    }
}
