// Stand-in for the carrier sign-in and billing SDK (vas3gapi), not served here: only the members this app calls.
package com.zalsavik.vas3gapi.callback;

import com.zalsavik.vas3gapi.entity.ApplicationForceUpdate;

import retrofit2.Callback;

public interface ApplicationForceUpdateCallback extends Callback<ApplicationForceUpdate> {
}
