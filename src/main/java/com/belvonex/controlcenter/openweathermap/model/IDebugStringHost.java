/*
 * Get and set pair for a text attached to a model for debugging.
 */
package com.belvonex.controlcenter.openweathermap.model;

public interface IDebugStringHost {
    String getDebugString();

    void setDebugString(String debugString);
}
