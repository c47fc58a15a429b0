// Stand-in for the Facebook SDK's AccessToken (sign-in is not rebuilt): the signed-in user's
// token and id, and the profile that the Graph request stand-in answers from.
package com.facebook;

public class AccessToken {
    private final String token;
    private final String userId;
    final String name;
    final String pictureUrl;

    public AccessToken(String token, String userId, String name, String pictureUrl) {
        this.token = token;
        this.userId = userId;
        this.name = name;
        this.pictureUrl = pictureUrl;
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }
}
