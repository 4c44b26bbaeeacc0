package android.padidar.madarsho.Events;

/**
 * Has no payload; posted when a weight's checkbox in the edit list is ticked or unticked.
 */
public class UserWeightCheckboxChanged {}
