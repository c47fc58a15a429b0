// Stand-in for Google Sign-In's GoogleSignInOptions, a bare type (GooglePlayManager only declares a field of it).
package com.google.android.gms.auth.api.signin;

public class GoogleSignInOptions {
}
