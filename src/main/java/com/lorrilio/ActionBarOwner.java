package com.lorrilio;

/**
 * Marks the app's components that share the Sherlock action bar frame.
 */
public interface ActionBarOwner {
}
