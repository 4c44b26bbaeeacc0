// Stand-in for the carrier sign-in and billing SDK (vas3gapi), not served here: only the members this app calls.
package com.zalsavik.vas3gapi;

/**
 * Obfuscated name kept as written. Only passed through to c, which does not use it.
 */
public class a_2 {
}
