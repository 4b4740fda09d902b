/*
 * Stand-in for XSnow's ACallback (com.vise.xsnow.http.callback, not served here): the result callback
 * of ViseHttp, called on the main thread.
 */
package com.vise.xsnow.http.callback;

public abstract class ACallback<T> {

    public abstract void onSuccess(T data);

    public abstract void onFail(int errCode, String errMsg);
}
