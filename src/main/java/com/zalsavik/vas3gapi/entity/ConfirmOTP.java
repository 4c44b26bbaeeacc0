/*
 * Adds a referrer code string to the base Result. makeError copies the base error fields into a
 * ConfirmOTP, and null strings are then replaced with empty ones.
 */
package com.zalsavik.vas3gapi.entity;

public class ConfirmOTP extends Result {
    private String referrerCode;

    public String getReferrerCode() {
        return referrerCode;
    }

    public void setReferrerCode(String referrerCode) {
        this.referrerCode = referrerCode;
    }

    @Override
    public ConfirmOTP makeError(String errorMessage) {
        Result result = super.makeError(errorMessage);
        ConfirmOTP confirmOTP = new ConfirmOTP();
        confirmOTP.setSuccess(result.isSuccess());
        confirmOTP.setCode(result.getCode());
        confirmOTP.setMessage(result.getMessage());
        return confirmOTP.makeUnity2018_2Friendly();
    }

    @Override
    public ConfirmOTP makeUnity2018_2Friendly() {
        if (getMessage() == null) {
            setMessage("");
        }
        // After this, getReferrerCode returns "" instead of null when no code was set.
        if (referrerCode == null) {
            referrerCode = "";
        }
        return this;
    }
}
