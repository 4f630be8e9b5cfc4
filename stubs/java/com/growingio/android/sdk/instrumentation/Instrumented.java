package com.growingio.android.sdk.instrumentation;

/** Stand-in for GrowingIO's marker of instrumented click handlers (analytics, not served). */
public @interface Instrumented {
}
