package android.padidar.madarsho.Events;

/**
 * Has no payload; posted when the last period date has changed, so the landing page reloads.
 */
public class ResetLmpEvent {}
