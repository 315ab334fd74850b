/* Stand-in for the consent service's client (not the real library): an error that it reports. */
package com.google.android.ump;

public class FormError {
}
