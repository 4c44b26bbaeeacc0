/*
 * Holds an integer status and a text description.
 */
package android.padidar.madarsho.Dtos;

public class TebyanActivationResponse {
    public int Status;
    public String Description;
}
