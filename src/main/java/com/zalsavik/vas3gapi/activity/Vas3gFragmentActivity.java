/*
 * FragmentActivity base class that binds a screen to the shared Vas3G object and can catch an OTP
 * from incoming SMS. onCreate demands an Application implementing Vas3gApplication, reads its
 * Vas3G and calls inject for any page but ActivationPage; touches reach Vas3G before the normal
 * dispatch. listenForOtp records the caller's listener, makes this activity SMSListener's
 * delegate, swaps in a newly built receiver and registers it once RECEIVE_SMS and READ_SMS are
 * granted. otpReceived hands over one OTP and clears the listener, and onDestroy unregisters the
 * receiver and clears both delegates.
 */
package com.zalsavik.vas3gapi.activity;

import android.Manifest;
import android.app.Application;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.view.MotionEvent;

import com.zalsavik.vas3gapi.Vas3G;
import com.zalsavik.vas3gapi.Vas3gApplication;
import com.zalsavik.vas3gapi.util.readotp.OtpListener;
import com.zalsavik.vas3gapi.util.readotp.SMSListener;

public class Vas3gFragmentActivity extends FragmentActivity implements OtpListener {

    private final static int PERMISSION_SMS_ID = 16423;
    /**
     * Static, so every instance of this class shares one pending listener; whichever instance
     * called listenForOtp last owns it.
     */
    private static OtpListener otpListener;
    public Vas3G vas3G;
    protected Vas3G.Page page;
    private SMSListener smsListener;

    /**
     * With only this constructor, each subclass must pass its page via super(page).
     */
    public Vas3gFragmentActivity(Vas3G.Page page) {
        this.page = page;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Application application = this.getApplication();
        if (application instanceof Vas3gApplication) {
            vas3G = ((Vas3gApplication) application).vas3G();
        } else {
            throw new RuntimeException("Your app must implement Vas3gApplication");
        }

        if (page != Vas3G.Page.ActivationPage)
            vas3G.inject(this, page);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        vas3G.handleMotion(this, ev);
        return super.dispatchTouchEvent(ev);
    }

    protected void refreshActivity() {
        vas3G = ((Vas3gApplication) this.getApplication()).vas3G();
    }

     /**
     * @param smsListener The class you implemented for {@link SMSListener}
     * @param otpListener The {@link OtpListener} you implemented
     */
    public void listenForOtp(Class<? extends SMSListener> smsListener, OtpListener otpListener) {
        // A null listener means nothing happens, so earlier listener and receiver stay active.
        if (otpListener == null) {
            return;
        }
        Vas3gFragmentActivity.otpListener = otpListener;
        SMSListener.setOtpListener(this);
        // Any earlier receiver is unregistered first so repeated calls keep a single registration;
        // errors from a receiver that was never registered are ignored.
        if (this.smsListener != null) {
            try {
                unregisterReceiver(this.smsListener);
            } catch (Exception e) {
                // do nothing
            }
        }
        try {
            // Instantiated by reflection, so the class needs a public no-argument constructor; a
            // failure clears the listener and delegate and skips the permission request.
            this.smsListener = smsListener.getConstructor().newInstance();
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("****** listenForOtp: error<" + e.getMessage() + ">");
            Vas3gFragmentActivity.otpListener = null;
            SMSListener.clearDelegate();
            return;
        }
        requestSmsPermission();
    }

    private void requestSmsPermission() {
        // Both permissions must already be held for immediate registration; otherwise registration
        // waits for the result with request code 16423.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECEIVE_SMS) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(this, Manifest.permission.READ_SMS) == PackageManager.PERMISSION_GRANTED)
            registerSmsListener();
        else
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECEIVE_SMS, Manifest.permission.READ_SMS}, PERMISSION_SMS_ID);
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Registration depends only on grantResults[0], which is the RECEIVE_SMS result given the
        // request order.
        if (requestCode == PERMISSION_SMS_ID && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            registerSmsListener();
        }
        // true makes the hook below call the FragmentActivity superclass, so its own result
        // handling still runs.
        onRequestPermissionsResult(requestCode, permissions, grantResults, true);
    }

    protected void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults, boolean isSubClassesAllowed) {
        if (isSubClassesAllowed)
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    private void registerSmsListener() {
        IntentFilter smsFilter = new IntentFilter("SMS_DELIVERED");
        smsFilter.addAction("android.provider.Telephony.SMS_RECEIVED");
        registerReceiver(smsListener, smsFilter);
    }

    @Override
    public void otpReceived(String otp) {
        // Cleared after forwarding, so each listenForOtp call yields at most one delivered OTP.
        otpListener.otpReceived(otp);
        otpListener = null;
    }

    @Override
    protected void onDestroy() {
        try {
            // A null or unregistered receiver makes this throw, for example when permission was
            // denied; the catch keeps onDestroy going.
            unregisterReceiver(smsListener);
        } catch (Exception e) {
            // do nothing
        }
        SMSListener.clearDelegate();
        otpListener = null;
        super.onDestroy();
    }
}
