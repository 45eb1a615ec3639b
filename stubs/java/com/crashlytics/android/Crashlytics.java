// Stand-in for Crashlytics (com.crashlytics.android), a crash-reporting service that no registry
// serves any more and that is not rebuilt here: a kit that Fabric.with takes and that reports nothing.
package com.crashlytics.android;

public class Crashlytics {
}
