/*
 * Receives one operation's outcome: a value in onSuccess, or a message in onError.
 */
package com.valrivex.sdk.cipher.utils;

import androidx.annotation.Keep;

@Keep
public interface ResponseCallback<T> {

    void onSuccess(T data);

    void onError(String error);
}
