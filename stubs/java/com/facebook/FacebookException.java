/*
 * Stand-in for the Facebook SDK's error (the sign-in service is not rebuilt here; its stand-in
 * reports no errors).
 */
package com.facebook;

public class FacebookException extends RuntimeException {
}
