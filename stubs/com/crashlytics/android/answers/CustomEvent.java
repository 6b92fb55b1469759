/*
 * Stand-in for com.crashlytics.android.answers.CustomEvent (a named event for Answers.logCustom).
 * putCustomAttribute records what it is given, for the log.
 * Only the members the built code calls.
 */
package com.crashlytics.android.answers;

import java.util.LinkedHashMap;
import java.util.Map;

public class CustomEvent {
    final String eventName;
    final Map<String, Object> attributes = new LinkedHashMap<>();

    public CustomEvent(String eventName) {
        this.eventName = eventName;
    }

    public CustomEvent putCustomAttribute(String key, String value) {
        attributes.put(key, value);
        return this;
    }
}
