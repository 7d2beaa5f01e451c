// Stand-in for Crashlytics (Fabric Crashlytics, ProGuard name): a kit that reports nothing.
package com.a.a;

public class a_2 {
}
