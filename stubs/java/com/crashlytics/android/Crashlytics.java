// Stand-in for Crashlytics (Fabric Crashlytics): a kit that reports nothing.
package com.crashlytics.android;

public class Crashlytics {
}
