package com.welrilia.facebook;

import com.facebook.FacebookCallback;
import com.facebook.login.LoginResult;

/**
 * Receives the outcome of a Facebook login started with logInWithReadPermissions.
 */
public interface LoginCallback extends FacebookCallback<LoginResult> {
}
