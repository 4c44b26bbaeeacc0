package android.padidar.madarsho.Events;

/**
 * Has no payload; posted when a bottom sheet dialog has been dismissed.
 */
public class DismissedBottomSheetEvent {}
