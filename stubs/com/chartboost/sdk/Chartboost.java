/* Stand-in for the Chartboost SDK, which is not served here: not the real SDK. */
package com.chartboost.sdk;

public class Chartboost {

    public static String getSDKVersion() {
        // Fixed text, unlike the Chartboost SDK, which returns its version.
        return "stand-in";
    }
}
