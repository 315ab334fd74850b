/* Stand-in for the ad service (not the real SDK): an error that a load reports. */
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
}
