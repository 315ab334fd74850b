/* Stand-in for the ad service (not the real SDK): an error that the service reports. */
package com.google.android.gms.ads;

/**
 * Empty in this stub, unlike the SDK's AdError, which carries a code, a message and a domain.
 */
public class AdError {
}
