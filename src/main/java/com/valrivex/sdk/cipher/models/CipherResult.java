/*
 * Pair of strings returned by GCipher.cipher. @Keep stops both getters from being removed or
 * renamed during code shrinking.
 */
package com.valrivex.sdk.cipher.models;

import androidx.annotation.Keep;

public class CipherResult {
    public String key;

    public String data;

    public CipherResult(String key, String data) {
        this.key = key;
        this.data = data;
    }

    @Keep
    public String getData() {
        return data;
    }

    @Keep
    public String getKey() { return key; }
}
