/*
 * Gives apps one entry point to the service calls, each sending a request whose outcome comes back
 * through a typed callback. Every method delegates straight to a single c instance built in the
 * constructor, so that instance holds all shared configuration and state. Each call has a short
 * overload that passes null as the subTrackingCode and a full overload that forwards the code
 * unchanged. Many full overloads call impl.a with the same argument shape, and Java picks the
 * matching c overload from the callback's static type, so the callback type alone routes the
 * request. setCellNumber is the only method that returns its result directly instead of through a
 * callback.
 */
package com.zalsavik.vas3gapi;

import android.app.Activity;
import android.content.Context;

import com.zalsavik.vas3gapi.b.a;
import com.zalsavik.vas3gapi.callback.ActivationByHeaderCallback;
import com.zalsavik.vas3gapi.callback.ActivationByPhoneCallback;
import com.zalsavik.vas3gapi.callback.ActivationCallback;
import com.zalsavik.vas3gapi.callback.AuthenticationCallback;
import com.zalsavik.vas3gapi.callback.BannerCallback;
import com.zalsavik.vas3gapi.callback.CheckInviteCallback;
import com.zalsavik.vas3gapi.callback.CheckUpdateCallback;
import com.zalsavik.vas3gapi.callback.ClaimRewardCallback;
import com.zalsavik.vas3gapi.callback.ConfirmOTPCallback;
import com.zalsavik.vas3gapi.callback.ConfirmOdChargingCallback;
import com.zalsavik.vas3gapi.callback.DeregisterCallback;
import com.zalsavik.vas3gapi.callback.GetPhoneCallback;
import com.zalsavik.vas3gapi.callback.GetReferrerCodeCallback;
import com.zalsavik.vas3gapi.callback.InAppCampaignStateCallback;
import com.zalsavik.vas3gapi.callback.InvitationCodeCallback;
import com.zalsavik.vas3gapi.callback.InvitationLinkCallback;
import com.zalsavik.vas3gapi.callback.LeaderBoardCallback;
import com.zalsavik.vas3gapi.callback.MessageCallback;
import com.zalsavik.vas3gapi.callback.OtpCodeCallback;
import com.zalsavik.vas3gapi.callback.RewardListCallback;
import com.zalsavik.vas3gapi.callback.SaveInviteCallback;
import com.zalsavik.vas3gapi.callback.SendOdChargingCallback;
import com.zalsavik.vas3gapi.callback.SetUsernameCallback;
import com.zalsavik.vas3gapi.util.Vas3gTimeType;

public class Vas3gServices {

    /**
     * Sole delegate for every method; it is assigned only in the constructor, so one instance
     * serves all calls made on this object.
     */
    private c impl;


    /**
     * Every setting, including both timeouts, is passed unchanged to the c constructor, so any
     * checking of the url, client id or timeout values happens there.
     */
    public Vas3gServices(Context context, a_2 method, String url, String kpc, a iab, String clientId, int connectionTimeout, int readTimeOut) {
        impl = new c(context, method, url, kpc, iab, clientId, connectionTimeout, readTimeOut);
    }

    public void checkUpdate(CheckUpdateCallback callback) {
        this.checkUpdate(callback, null);
    }

    /**
     * Resolves to c's (CheckUpdateCallback, String) overload; deregister, getBanner, checkInvite,
     * getRewardList, getInvitationLink, getPhone, getReferrerCode and getInAppCampaignState use
     * the same impl.a(callback, code) shape and differ only in callback type.
     */
    public void checkUpdate(CheckUpdateCallback callback, String subTrackingCode) {
        impl.a(callback, subTrackingCode);
    }

    public void authenticate(String mobile, AuthenticationCallback callback) {
        this.authenticate(mobile, callback, null);
    }

    /**
     * The (String, callback, String) shape is shared with getMessage, claimReward,
     * getInvitationCode, activateByHeader, saveInvite, setUsername and sendOdCharging, so swapping
     * a callback type would silently route the string to a different c method.
     */
    public void authenticate(String mobile, AuthenticationCallback callback, String subTrackingCode) {
        impl.a(mobile, callback, subTrackingCode);
    }

    public void deregister(DeregisterCallback callback) {
        this.deregister(callback, null);
    }

    public void deregister(DeregisterCallback callback, String subTrackingCode) {
        impl.a(callback, subTrackingCode);
    }

    public void activate(Activity activity, String landingPage, ActivationCallback callback) {
        this.activate(activity, landingPage, callback, null);
    }

    /**
     * The caller's Activity is forwarded with the landing page; confirmOTP has the same
     * four-argument shape and is told apart from this call only by its ConfirmOTPCallback.
     */
    public void activate(Activity activity, String landingPage, ActivationCallback callback, String subTrackingCode) {
        impl.a(activity, landingPage, callback, subTrackingCode);
    }

    public void activateByPhone(Activity activity, String phoneNo, String landingPageId, String landingPageParameters, ActivationByPhoneCallback callback) {
        this.activateByPhone(activity, phoneNo, landingPageId, landingPageParameters, callback, null);
    }

    /**
     * The only six-argument call into c; phone number, landing page id and its parameters are
     * passed as plain strings without any checks here.
     */
    public void activateByPhone(Activity activity, String phoneNo, String landingPageId, String landingPageParameters, ActivationByPhoneCallback callback, String subTrackingCode) {
        impl.a(activity, phoneNo, landingPageId, landingPageParameters, callback, subTrackingCode);
    }


    public void getMessage(String id, MessageCallback callback) {
        this.getMessage(id, callback, null);
    }

    public void getMessage(String id, MessageCallback callback, String subTrackingCode) {
        impl.a(id, callback, subTrackingCode);
    }

    public void getBanner(BannerCallback callback) {
        this.getBanner(callback, null);
    }

    public void getBanner(BannerCallback callback, String subTrackingCode) {
        impl.a(callback, subTrackingCode);
    }

    public void checkInvite(CheckInviteCallback callback) {
        this.checkInvite(callback, null);
    }

    public void checkInvite(CheckInviteCallback callback, String subTrackingCode) {
        impl.a(callback, subTrackingCode);
    }

    public void getRewardList(RewardListCallback callback) {
        this.getRewardList(callback, null);
    }

    public void getRewardList(RewardListCallback callback, String subTrackingCode) {
        impl.a(callback, subTrackingCode);
    }

    public void claimReward(String id, ClaimRewardCallback callback) {
        this.claimReward(id, callback, null);
    }

    public void claimReward(String id, ClaimRewardCallback callback, String subTrackingCode) {
        impl.a(id, callback, subTrackingCode);
    }

    public void getInvitationCode(String phoneNo, InvitationCodeCallback callback) {
        this.getInvitationCode(phoneNo, callback, null);
    }

    public void getInvitationCode(String phoneNo, InvitationCodeCallback callback, String subTrackingCode) {
        impl.a(phoneNo, callback, subTrackingCode);
    }

    public void getInvitationLink(InvitationLinkCallback callback) {
        this.getInvitationLink(callback, null);
    }

    public void getInvitationLink(InvitationLinkCallback callback, String subTrackingCode) {
        impl.a(callback, subTrackingCode);
    }

    public void getOTPCode(String mobile, String landingPageId, OtpCodeCallback callback) {
        this.getOTPCode(mobile, landingPageId, callback, null);
    }

    /**
     * Shares the (String, String, callback, String) shape with confirmOdCharging, whose phone
     * number and pin code fill the two string slots.
     */
    public void getOTPCode(String mobile, String landingPageId, OtpCodeCallback callback, String subTrackingCode) {
        impl.a(mobile, landingPageId, callback, subTrackingCode);
    }

    public void confirmOTP(Activity activity, String otpCode, ConfirmOTPCallback callback) {
        this.confirmOTP(activity, otpCode, callback, null);
    }

    public void confirmOTP(Activity activity, String otpCode, ConfirmOTPCallback callback, String subTrackingCode) {
        impl.a(activity, otpCode, callback, subTrackingCode);
    }

    public void getPhone(GetPhoneCallback callback) {
        this.getPhone(callback, null);
    }

    public void getPhone(GetPhoneCallback callback, String subTrackingCode) {
        impl.a(callback, subTrackingCode);
    }

    public void activateByHeader(String urlHeaderEnrichment, ActivationByHeaderCallback callback) {
        this.activateByHeader(urlHeaderEnrichment, callback, null);
    }

    public void activateByHeader(String urlHeaderEnrichment, ActivationByHeaderCallback callback, String subTrackingCode) {
        impl.a(urlHeaderEnrichment, callback, subTrackingCode);
    }

    public void getLeaderBoard(String id, String from, String to, LeaderBoardCallback callback) {
        this.getLeaderBoard(id, from, to, callback, null);
    }

    /**
     * from and to are passed as raw strings, so their format is whatever c expects;
     * getLeaderBoardByTime is the alternative that takes a Vas3gTimeType instead of explicit
     * bounds.
     */
    public void getLeaderBoard(String id, String from, String to, LeaderBoardCallback callback, String subTrackingCode) {
        impl.a(id, from, to, callback, subTrackingCode);
    }

    public void getLeaderBoardByTime(String id, Vas3gTimeType type, LeaderBoardCallback callback) {
        this.getLeaderBoardByTime(id, type, callback, null);
    }

    public void getLeaderBoardByTime(String id, Vas3gTimeType type, LeaderBoardCallback callback, String subTrackingCode) {
        // A Vas3gTimeType replaces the from/to pair, which selects c's (String, Vas3gTimeType,
        // LeaderBoardCallback, String) overload.
        impl.a(id, type, callback, subTrackingCode);
    }

    public void saveInvite(String code, SaveInviteCallback callback) {
        this.saveInvite(code, callback, null);
    }

    public void saveInvite(String code, SaveInviteCallback callback, String subTrackingCode) {
        impl.a(code, callback, subTrackingCode);
    }

    public void setUsername(String username, SetUsernameCallback callback) {
        this.setUsername(username, callback, null);
    }

    public void setUsername(String username, SetUsernameCallback callback, String subTrackingCode) {
        impl.a(username, callback, subTrackingCode);
    }

    public void getReferrerCode(GetReferrerCodeCallback callback) {
        this.getReferrerCode(callback, null);
    }

    public void getReferrerCode(GetReferrerCodeCallback callback, String subTrackingCode) {
        impl.a(callback, subTrackingCode);
    }

    public void getInAppCampaignState(InAppCampaignStateCallback callback) {
        this.getInAppCampaignState(callback, null);
    }

    public void getInAppCampaignState(InAppCampaignStateCallback callback, String subTrackingCode) {
        impl.a(callback, subTrackingCode);
    }

    public void sendOdCharging(String phoneNo, SendOdChargingCallback callback) {
        this.sendOdCharging(phoneNo, callback, null);
    }

    public void sendOdCharging(String phoneNo, SendOdChargingCallback callback, String subTrackingCode) {
        impl.a(phoneNo, callback, subTrackingCode);
    }

    public void confirmOdCharging(String phoneNo, String pinCode, ConfirmOdChargingCallback callback) {
        this.confirmOdCharging(phoneNo, pinCode, callback, null);
    }

    /**
     * Nothing here ties this call to an earlier sendOdCharging; the phone number and pin code are
     * simply forwarded, so any ordering check lives outside this class.
     */
    public void confirmOdCharging(String phoneNo, String pinCode, ConfirmOdChargingCallback callback, String subTrackingCode) {
        impl.a(phoneNo, pinCode, callback, subTrackingCode);
    }

    /**
     * Synchronous, unlike every other method here: returns c's boolean for the number directly,
     * with no callback or subTrackingCode.
     */
    public boolean setCellNumber(String number) {
        return impl.a(number);
    }

}
