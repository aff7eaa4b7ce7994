// Stand-in for WeChat open SDK (sign-in / share / payment): the base of a request sent to WeChat.
package com.tencent.mm.opensdk.modelbase;

public abstract class BaseReq {
    public String transaction;
}
