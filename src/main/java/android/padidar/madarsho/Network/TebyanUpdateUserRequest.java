/*
 * Extends the activation request with an activation date, an expiry date and a state for the
 * updateUser endpoint.
 */
package android.padidar.madarsho.Network;

import android.padidar.madarsho.Dtos.TebyanActivationRequest;

public class TebyanUpdateUserRequest extends TebyanActivationRequest {
    public String activationDate;
    public String expiryDate;
    public String state;

    /**
     * Copies the five inherited field values from the given request instead of keeping a reference
     * to it; a null request throws NullPointerException at the first copy.
     */
    public TebyanUpdateUserRequest(TebyanActivationRequest request, String activationDate, String expiryDate, String state) {
        this.activationDate = activationDate;
        this.expiryDate = expiryDate;
        this.state = state;
        this.IMEI = request.IMEI;
        this.serviceId = request.serviceId;
        this.securityToken = request.securityToken;
        this.phoneNumber = request.phoneNumber;
        this.activationCode = request.activationCode;
    }
}
