/* Stand-in for the AdColony SDK's zone, handed to onRequestNotFilled: not the real SDK. */
package com.adcolony.sdk;

public class AdColonyZone {
}
