package com.tencent.klevin.listener;

/**
 * Result of {@link com.tencent.klevin.KlevinManager#init}.
 */
public interface InitializationListener {

    void onSuccess();

    void onError(int code, String msg);
}
