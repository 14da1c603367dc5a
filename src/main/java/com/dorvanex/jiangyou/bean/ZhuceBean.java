/*
 * Adds to TongyongBean's errno and errmsg a data object holding the session token and its
 * tokentime; PasswordLoginActivity.denglu stores both.
 */
package com.dorvanex.jiangyou.bean;

/**
 * The reply to register and login.
 */
public class ZhuceBean extends TongyongBean {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String token;
        private long tokentime;

        public String getToken() {
            return token;
        }

        public long getTokentime() {
            return tokentime;
        }
    }
}
