// Stand-in for com.google.android.gms.tasks.OnSuccessListener (Google Play services Tasks),
// which no registry here serves. Not the real library.
package com.google.android.gms.tasks;

/** Called with the result of a Task that succeeded. */
public interface OnSuccessListener<TResult> {
    void onSuccess(TResult result);
}
