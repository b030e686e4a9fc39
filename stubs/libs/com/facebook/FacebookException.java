/*
 * Stand-in for the Facebook login SDK, a sign-in service that is not rebuilt here, written from
 * the app's calls in activity/LoginActivity.
 */
package com.facebook;

/** An error of a Facebook login. The stand-in login reports cancels only, never this. */
public class FacebookException extends RuntimeException {
}
