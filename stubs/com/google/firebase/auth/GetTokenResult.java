// Stand-in for Firebase Auth's GetTokenResult (an ID token of the local auth stand-in and the user's claims).
package com.google.firebase.auth;

import androidx.annotation.Nullable;

import java.util.Map;

public class GetTokenResult {
    private final String token;
    private final Map<String, Object> claims;

    GetTokenResult(String token, Map<String, Object> claims) {
        this.token = token;
        this.claims = claims;
    }

    @Nullable
    public String getToken() {
        return token;
    }

    public Map<String, Object> getClaims() {
        return claims;
    }
}
