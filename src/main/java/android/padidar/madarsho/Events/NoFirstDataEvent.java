package android.padidar.madarsho.Events;

/**
 * Has no payload; posted when the fetched profile lacks its first data (last period or height).
 */
public class NoFirstDataEvent {}
