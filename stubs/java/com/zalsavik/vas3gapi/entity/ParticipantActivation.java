// Stand-in for the carrier sign-in and billing SDK (vas3gapi), not served here: only the members this app calls.
package com.zalsavik.vas3gapi.entity;

/**
 * An activation answer. The phone number is null unless the service activated a phone.
 */
public class ParticipantActivation extends Result {
    private String phoneNumber;

    public String getPhoneNumber() {
        return phoneNumber;
    }
}
