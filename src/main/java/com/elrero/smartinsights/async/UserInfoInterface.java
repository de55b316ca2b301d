package com.elrero.smartinsights.async;

/**
 * Callback receiving the nombres string; it has no failure method.
 */
public interface UserInfoInterface {
    void onSuccess(String nombres);
}
