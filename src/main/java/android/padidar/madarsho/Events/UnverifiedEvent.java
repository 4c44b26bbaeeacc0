package android.padidar.madarsho.Events;

/**
 * Has no payload; posted when the user's phone is not verified yet.
 */
public class UnverifiedEvent {}
