/*
 * Callbacks fired when the app moves to the background or the foreground.
 */
package com.cyberia.ads;

public interface AppOpenLifeCycleChange {
    void onBackground();
    void onForeground();
}
