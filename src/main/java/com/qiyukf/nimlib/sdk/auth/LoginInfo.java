package com.qiyukf.nimlib.sdk.auth;

import java.io.Serializable;

/**
 * 登录信息，由调用方传入
 */
public class LoginInfo implements Serializable {
}
