// Stand-in for com.google.android.gms.tasks.Task (Google Play services Tasks, play-services-tasks),
// which no registry here serves. Not the real library: only the members this project calls.
// Every Task here is already complete when it is returned (see Tasks); listeners are still
// called later, on the main thread, through a Handler on the main Looper, as the real ones are.
package com.google.android.gms.tasks;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * The completed result of an asynchronous operation: either a result or an exception.
 */
public abstract class Task<TResult> {

    private static Handler mainHandler;

    /** True once the task has a result or an exception; always true here. */
    public abstract boolean isComplete();

    /** True when the task completed with a result. */
    public abstract boolean isSuccessful();

    /** The result; throws (wrapping the exception) when the task failed. */
    public abstract TResult getResult();

    /** The exception the task failed with, or null. */
    public abstract Exception getException();

    /** Calls the listener on the main thread once the task is complete. */
    public Task<TResult> addOnCompleteListener(OnCompleteListener<TResult> listener) {
        post(null, () -> listener.onComplete(this));
        return this;
    }

    /** As addOnCompleteListener(listener), but the call is dropped once the activity is destroyed. */
    public Task<TResult> addOnCompleteListener(Activity activity, OnCompleteListener<TResult> listener) {
        post(activity, () -> listener.onComplete(this));
        return this;
    }

    /** Calls the listener on the main thread with the result, if the task succeeded. */
    public Task<TResult> addOnSuccessListener(OnSuccessListener<? super TResult> listener) {
        post(null, () -> {
            if (isSuccessful()) {
                listener.onSuccess(getResult());
            }
        });
        return this;
    }

    /** Calls the listener on the main thread with the exception, if the task failed. */
    public Task<TResult> addOnFailureListener(OnFailureListener listener) {
        post(null, () -> {
            if (!isSuccessful()) {
                listener.onFailure(getException());
            }
        });
        return this;
    }

    private static synchronized void post(Activity activity, Runnable call) {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        mainHandler.post(() -> {
            // The real Task removes activity-scoped listeners at onStop; this stub still calls
            // them until the activity is destroyed.
            if (activity == null || !activity.isDestroyed()) {
                call.run();
            }
        });
    }
}
