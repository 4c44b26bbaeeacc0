// Stand-in for Google Play services tasks (not served here): only the members this app calls.
package com.google.android.gms.tasks;

/**
 * Called once the task it was added to has finished, successfully or not.
 */
public interface OnCompleteListener<TResult> {

    void onComplete(Task<TResult> task);
}
