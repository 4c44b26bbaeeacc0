package android.padidar.madarsho.Events;

/**
 * Has no payload; asks the landing page to show the tips again.
 */
public class HandleTipsEvent {}
