// Stand-in for com.google.android.gms.tasks.OnCompleteListener (Google Play services Tasks),
// which no registry here serves. Not the real library.
package com.google.android.gms.tasks;

/** Called when a Task completes, successfully or not. */
public interface OnCompleteListener<TResult> {
    void onComplete(Task<TResult> task);
}
