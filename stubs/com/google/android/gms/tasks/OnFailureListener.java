// Stand-in for com.google.android.gms.tasks.OnFailureListener (Google Play services Tasks),
// which no registry here serves. Not the real library.
package com.google.android.gms.tasks;

/** Called with the exception of a Task that failed. */
public interface OnFailureListener {
    void onFailure(Exception e);
}
