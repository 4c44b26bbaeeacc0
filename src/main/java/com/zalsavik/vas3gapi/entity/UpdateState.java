/*
 * Describes an update check on top of Result: a version code, a force-update version, message
 * title, icon, image, URL and notification text, plus a force flag. makeError builds an
 * UpdateState from the base error fields. makeUnity2018_2Friendly turns the message and each of
 * its five string fields into "" when null, and it leaves the numbers and the flag alone.
 */
package com.zalsavik.vas3gapi.entity;

public class UpdateState extends Result {
    private int versionCode;
    /**
     * Starts at -1 instead of Java's default 0, so an instance whose setter is never called
     * reports -1 here.
     */
    private int forceUpdateVersion = -1;
    private String messageTitle;
    private String messageIconPath;
    private String messageImagePath;
    private boolean force;
    private String url;
    private String notificationMessage;


    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public int getForceUpdateVersion() {
        return forceUpdateVersion;
    }

    public void setForceUpdateVersion(int forceUpdateVersion) {
        this.forceUpdateVersion = forceUpdateVersion;
    }

    public String getMessageTitle() {
        return messageTitle;
    }

    public void setMessageTitle(String messageTitle) {
        this.messageTitle = messageTitle;
    }

    public String getMessageIconPath() {
        return messageIconPath;
    }

    public void setMessageIconPath(String messageIconPath) {
        this.messageIconPath = messageIconPath;
    }

    public String getMessageImagePath() {
        return messageImagePath;
    }

    public void setMessageImagePath(String messageImagePath) {
        this.messageImagePath = messageImagePath;
    }

    public boolean isForce() {
        return force;
    }

    public void setForce(boolean force) {
        this.force = force;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getNotificationMessage() {
        return notificationMessage;
    }

    public void setNotificationMessage(String notificationMessage) {
        this.notificationMessage = notificationMessage;
    }

    @Override
    public UpdateState makeError(String errorMessage) {
        // Only success, code and message are copied. The rest keep their defaults, so versionCode
        // is 0, forceUpdateVersion is -1, force is false, and the strings become "" after the
        // final call.
        Result result = super.makeError(errorMessage);
        UpdateState updateState = new UpdateState();
        updateState.setSuccess(result.isSuccess());
        updateState.setCode(result.getCode());
        updateState.setMessage(result.getMessage());
        return updateState.makeUnity2018_2Friendly();
    }

    @Override
    public UpdateState makeUnity2018_2Friendly() {
        // Works in place and returns this. The numeric fields and the flag are not touched.
        if (getMessage() == null) {
            setMessage("");
        }
        if (messageTitle == null) {
            messageTitle = "";
        }
        if (messageIconPath == null) {
            messageIconPath = "";
        }
        if (messageImagePath == null) {
            messageImagePath = "";
        }
        if (url == null) {
            url = "";
        }
        if (notificationMessage == null) {
            notificationMessage = "";
        }
        return this;
    }
}
