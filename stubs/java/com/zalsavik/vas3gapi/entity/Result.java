// Stand-in for the carrier sign-in and billing SDK (vas3gapi), not served here: only the members this app calls.
package com.zalsavik.vas3gapi.entity;

/**
 * Base of the SDK's answers: a success flag, a code and a message.
 */
public class Result {
    private boolean success;
    private int code;
    private String message;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * A new failed Result carrying errorMessage, code -1. Subclasses copy its fields into an
     * instance of their own type.
     */
    public Result makeError(String errorMessage) {
        Result result = new Result();
        result.setSuccess(false);
        result.setCode(-1);
        result.setMessage(errorMessage);
        return result.makeUnity2018_2Friendly();
    }

    /**
     * Replaces a null message with "".
     */
    public Result makeUnity2018_2Friendly() {
        if (message == null) {
            message = "";
        }
        return this;
    }
}
