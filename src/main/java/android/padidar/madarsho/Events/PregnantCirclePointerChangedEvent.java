package android.padidar.madarsho.Events;

/**
 * Has no payload; posted when the pointer on the pregnancy circle moves to another week.
 */
public class PregnantCirclePointerChangedEvent {}
