/*
 * Field-less marker class; its type alone is the whole message.
 */
package android.padidar.madarsho.Events;

public class ChangedFontEvent {
}
