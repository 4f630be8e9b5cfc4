/*
 * Each setter only stores its value and returns this, so calls chain.
 */
package com.growingio.android.sdk.collection;

/** Stand-in for GrowingIO's start settings (analytics, not served). */
public class Configuration {
    public boolean testMode;
    public boolean debugMode;
    public String channel;

    public Configuration setTestMode(boolean testMode) {
        this.testMode = testMode;
        return this;
    }

    public Configuration setDebugMode(boolean debugMode) {
        this.debugMode = debugMode;
        return this;
    }

    public Configuration setChannel(String channel) {
        this.channel = channel;
        return this;
    }
}
