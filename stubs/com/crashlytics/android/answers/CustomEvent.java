// Stand-in for Answers' CustomEvent: not rebuilt here; a named event to log.
package com.crashlytics.android.answers;

public class CustomEvent extends AnswersEvent<CustomEvent> {

    private final String eventName;

    public CustomEvent(String eventName) {
        this.eventName = eventName;
    }

    public String getCustomType() {
        return eventName;
    }

    @Override
    public String toString() {
        return "CustomEvent " + eventName + " " + attributes;
    }
}
