/* Stand-in for the AdColony SDK's ad options: not the real SDK. */
package com.adcolony.sdk;

public class AdColonyAdOptions {
}
