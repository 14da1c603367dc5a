package com.dorvanex.jiangyou.retrofit;

/**
 * A request's result, delivered on the main thread: the reply body, or the failure's message.
 */
public interface MyInterfaces {
    void chenggong(String s);

    void shibai(String s);
}
