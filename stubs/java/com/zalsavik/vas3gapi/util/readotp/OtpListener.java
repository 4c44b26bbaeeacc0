// Stand-in for the carrier sign-in and billing SDK (vas3gapi), not served here: only the members this app calls.
package com.zalsavik.vas3gapi.util.readotp;

public interface OtpListener {
    void otpReceived(String otp);
}
