// Stand-in for the carrier sign-in and billing SDK (vas3gapi), not served here: only the members this app calls.
package com.zalsavik.vas3gapi.entity;

public class ApplicationForceUpdate extends Result {
}
