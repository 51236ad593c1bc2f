package com.torbenix.unisdk.apm;

import android.app.Application;

/**
 * Stand-in for the unisdk framework (host): its application base class, which sets the framework
 * up at process start. Nothing of the framework runs here.
 */
public class VendorApplication extends Application {
}
