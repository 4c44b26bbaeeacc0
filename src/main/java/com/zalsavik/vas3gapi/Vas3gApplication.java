/*
 * Lets the Application class supply the Vas3G that activities fetch.
 */
package com.zalsavik.vas3gapi;

public interface Vas3gApplication {

    Vas3G vas3G();
}
