// Stand-in for the carrier sign-in and billing SDK (vas3gapi), not served here: only the members this app calls.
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
import com.zalsavik.vas3gapi.callback.ErrorType;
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
import com.zalsavik.vas3gapi.entity.CheckInvite;
import com.zalsavik.vas3gapi.entity.ConfirmOTP;
import com.zalsavik.vas3gapi.entity.LeaderBoard;
import com.zalsavik.vas3gapi.entity.ParticipantActivation;
import com.zalsavik.vas3gapi.entity.Result;
import com.zalsavik.vas3gapi.entity.RewardList;
import com.zalsavik.vas3gapi.entity.UpdateState;
import com.zalsavik.vas3gapi.entity.Vas3gService;
import com.zalsavik.vas3gapi.util.Vas3gTimeType;

/**
 * Obfuscated name kept as written. Reaches no service: it answers every call as for a user with
 * no subscription, at once and on the calling thread. Authentication succeeds with "not active";
 * every other call gets error NotSubscribed with a failed payload of the callback's type. Nothing
 * is activated, paid or stored.
 */
public class c {

    private static final String NOT_ACTIVATED = "not activated";

    public c(Context context, a_2 method, String url, String kpc, a iab, String clientId, int connectionTimeout, int readTimeOut) {
    }

    private static <T extends Result> T notActivated(T result) {
        result.setSuccess(false);
        result.setCode(-1);
        result.setMessage(NOT_ACTIVATED);
        result.makeUnity2018_2Friendly();
        return result;
    }

    public void a(CheckUpdateCallback callback, String subTrackingCode) {
        callback.error(ErrorType.NotSubscribed, NOT_ACTIVATED, notActivated(new UpdateState()));
    }

    public void a(DeregisterCallback callback, String subTrackingCode) {
        callback.error(ErrorType.NotSubscribed, NOT_ACTIVATED, notActivated(new Vas3gService()));
    }

    public void a(BannerCallback callback, String subTrackingCode) {
        callback.error(ErrorType.NotSubscribed, NOT_ACTIVATED, notActivated(new Result()));
    }

    public void a(CheckInviteCallback callback, String subTrackingCode) {
        callback.error(ErrorType.NotSubscribed, NOT_ACTIVATED, notActivated(new CheckInvite()));
    }

    public void a(RewardListCallback callback, String subTrackingCode) {
        callback.error(ErrorType.NotSubscribed, NOT_ACTIVATED, notActivated(new RewardList()));
    }

    public void a(InvitationLinkCallback callback, String subTrackingCode) {
        callback.error(ErrorType.NotSubscribed, NOT_ACTIVATED, notActivated(new Result()));
    }

    public void a(GetPhoneCallback callback, String subTrackingCode) {
        callback.error(ErrorType.NotSubscribed, NOT_ACTIVATED, notActivated(new Result()));
    }

    public void a(GetReferrerCodeCallback callback, String subTrackingCode) {
        callback.error(ErrorType.NotSubscribed, NOT_ACTIVATED, notActivated(new Result()));
    }

    public void a(InAppCampaignStateCallback callback, String subTrackingCode) {
        callback.error(ErrorType.NotSubscribed, NOT_ACTIVATED, notActivated(new Result()));
    }

    public void a(String mobile, AuthenticationCallback callback, String subTrackingCode) {
        callback.success(false, notActivated(new Vas3gService()));
    }

    public void a(String id, MessageCallback callback, String subTrackingCode) {
        callback.error(ErrorType.NotSubscribed, NOT_ACTIVATED, notActivated(new Result()));
    }

    public void a(String id, ClaimRewardCallback callback, String subTrackingCode) {
        callback.error(ErrorType.NotSubscribed, NOT_ACTIVATED, notActivated(new Result()));
    }

    public void a(String phoneNo, InvitationCodeCallback callback, String subTrackingCode) {
        callback.error(ErrorType.NotSubscribed, NOT_ACTIVATED, notActivated(new Result()));
    }

    public void a(String urlHeaderEnrichment, ActivationByHeaderCallback callback, String subTrackingCode) {
        callback.error(ErrorType.NotSubscribed, NOT_ACTIVATED, notActivated(new ParticipantActivation()));
    }

    public void a(String code, SaveInviteCallback callback, String subTrackingCode) {
        callback.error(ErrorType.NotSubscribed, NOT_ACTIVATED, notActivated(new Result()));
    }

    public void a(String username, SetUsernameCallback callback, String subTrackingCode) {
        callback.error(ErrorType.NotSubscribed, NOT_ACTIVATED, notActivated(new Result()));
    }

    public void a(String phoneNo, SendOdChargingCallback callback, String subTrackingCode) {
        callback.error(ErrorType.NotSubscribed, NOT_ACTIVATED, notActivated(new Result()));
    }

    public void a(Activity activity, String landingPage, ActivationCallback callback, String subTrackingCode) {
        callback.error(ErrorType.NotSubscribed, NOT_ACTIVATED, notActivated(new ParticipantActivation()));
    }

    public void a(String mobile, String landingPageId, OtpCodeCallback callback, String subTrackingCode) {
        callback.error(ErrorType.NotSubscribed, NOT_ACTIVATED, notActivated(new Result()));
    }

    public void a(Activity activity, String otpCode, ConfirmOTPCallback callback, String subTrackingCode) {
        callback.error(ErrorType.NotSubscribed, NOT_ACTIVATED, notActivated(new ConfirmOTP()));
    }

    public void a(String id, Vas3gTimeType type, LeaderBoardCallback callback, String subTrackingCode) {
        callback.error(ErrorType.NotSubscribed, NOT_ACTIVATED, notActivated(new LeaderBoard()));
    }

    public void a(String phoneNo, String pinCode, ConfirmOdChargingCallback callback, String subTrackingCode) {
        callback.error(ErrorType.NotSubscribed, NOT_ACTIVATED, notActivated(new Result()));
    }

    public void a(Activity activity, String phoneNo, String landingPageId, String landingPageParameters, ActivationByPhoneCallback callback, String subTrackingCode) {
        callback.error(ErrorType.NotSubscribed, NOT_ACTIVATED, notActivated(new ParticipantActivation()));
    }

    public void a(String id, String from, String to, LeaderBoardCallback callback, String subTrackingCode) {
        callback.error(ErrorType.NotSubscribed, NOT_ACTIVATED, notActivated(new LeaderBoard()));
    }

    /**
     * The number is not kept.
     */
    public boolean a(String number) {
        return false;
    }
}
