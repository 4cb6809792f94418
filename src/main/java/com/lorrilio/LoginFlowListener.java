package com.lorrilio;

/**
 * Told by AuthManager when a Facebook login flow ends, whatever its outcome.
 */
public interface LoginFlowListener {

    boolean onLoginDismissed();
}
