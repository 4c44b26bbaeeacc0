// Stand-in for Google Play services tasks (not served here): only the members this app calls.
package com.google.android.gms.tasks;

/**
 * The outcome of an operation that may finish later. Listeners added to a finished task are
 * called with it at once.
 */
public abstract class Task<TResult> {

    public abstract boolean isSuccessful();

    public abstract Task<TResult> addOnCompleteListener(OnCompleteListener<TResult> listener);
}
