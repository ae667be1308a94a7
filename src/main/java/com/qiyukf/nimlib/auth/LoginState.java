/*
 * Holds a LoginInfo and a relogin flag as plain mutable state; the info stays null and the flag
 * false until their setters run.
 */
package com.qiyukf.nimlib.auth;

import com.qiyukf.nimlib.sdk.auth.LoginInfo;

public final class LoginState {

    private LoginInfo loginInfo = null;
    private boolean relogin = false;

    public final void setLoginInfo(LoginInfo loginInfo) {
        this.loginInfo = loginInfo;
    }

    public final void setRelogin(boolean relogin) {
        this.relogin = relogin;
    }

    public final boolean isRelogin() {
        return relogin;
    }

    public final LoginInfo getLoginInfo() {
        return loginInfo;
    }
}
