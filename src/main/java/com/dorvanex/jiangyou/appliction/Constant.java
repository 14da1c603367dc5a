/*
 * String key names used for stored values, plus a shared Point for screen size. For example,
 * DailiFragment reads the value stored under TOKEN through SpUtil.getString.
 */
package com.dorvanex.jiangyou.appliction;

import android.graphics.Point;

/**
 * 所有字段的对应
 */

public class Constant {
    public static String BINDINGBKCODE = "bindingBkCode";
    public static String BACKURL = "backUrl";
    public static Point point;//获取手机宽高
    /**
     * DailiFragment reads the value under this key and passes it to the web page through
     * sdk.setAuthorization.
     */
    public static String TOKEN = "token";
    public static String ISLOGIN = "isLogin";
    public static String UNIONID = "unionId";
    public static String USERPHONENUM = "userPhoneNum";
    public static String REALNAMESTATE = "realNameState";
    public static String FRONTURL = "frontUrl";
    public static String USERNAME = "userName";
    public static String EMAIL = "email";
    public static String USERCODE = "userCode";
    public static String ICONURL = "iconUrl";
    public static String TOKENTIME = "tokenTime";
    public static String ISBUSINESSPWD = "isBusinessPwd";
    public static String ISBAOKU = "isBaoku";
    public static String LOGINTIME = "loginTime";//登录时间
    public static String ZHUCETIME = "zhuceTime";//注册时间
    public static String LASTLOGINDATE = "lastLoginDate";

}
