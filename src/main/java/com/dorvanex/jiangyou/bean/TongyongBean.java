package com.dorvanex.jiangyou.bean;

/**
 * A reply that carries no data.
 */
public class TongyongBean {
    private int errno;
    private String errmsg;

    public int getErrno() {
        return errno;
    }

    public String getErrmsg() {
        return errmsg;
    }
}
