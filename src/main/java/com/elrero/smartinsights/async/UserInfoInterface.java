package com.elrero.smartinsights.async;

/**
 * Callback receiving the nombres string, or onError when the token or the request fails.
 */
public interface UserInfoInterface {
    void onSuccess(String nombres);
    default void onError() { }
}
