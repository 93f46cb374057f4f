/* Stand-in for the AdColony SDK's app options: not the real SDK. */
package com.adcolony.sdk;

public class AdColonyAppOptions {
}
