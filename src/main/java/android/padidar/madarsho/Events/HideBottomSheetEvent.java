/*
 * Field-less marker class; its type alone is the message.
 */
package android.padidar.madarsho.Events;

public class HideBottomSheetEvent {}
