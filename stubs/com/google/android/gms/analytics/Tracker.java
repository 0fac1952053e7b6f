/*
 * Stand-in for the analytics service's SDK tracker: it sends nothing.
 */
package com.google.android.gms.analytics;

/**
 * Empty, unlike the SDK tracker.
 */
public class Tracker {
}
