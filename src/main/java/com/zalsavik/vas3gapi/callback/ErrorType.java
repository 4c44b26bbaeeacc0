/*
 * Names the kinds of failure passed as the first argument of UnifiedCallback.error, so a caller
 * can branch on the cause instead of parsing the message text.
 */
package com.zalsavik.vas3gapi.callback;

public enum ErrorType {
    InvalidInput,
    PermissionDenied,
    UnknownService,
    NullResponse,
    ConnectionFailed,
    UnExpectedError,
    PaymentRequired,
    NotSubscribed,
    WrongCode,
    InvalidDeviceId,
    MessageNotDefined,
    InvalidPhoneIdentifier,
    CampaignFinished,
    InvalidReward,
    MultipleRequest,
    InsufficientBalance,
    TopUpFailed,
    SubscribedBefore,
    InvalidMsisdn,
    NoLeaderBoard,
    SubscriptionDoesNotExist
}
