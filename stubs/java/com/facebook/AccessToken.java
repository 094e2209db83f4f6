/*
 * Stand-in for the Facebook SDK's access token (the sign-in service is not rebuilt here): it names
 * the stand-in account it was given for.
 */
package com.facebook;

public class AccessToken {

    final String mUserId;
    final String mUserName;

    public AccessToken(String userId, String userName) {
        mUserId = userId;
        mUserName = userName;
    }
}
