/* Stand-in for the consent service's client (not the real library): the parameters of a consent update, made by its Builder. */
package com.google.android.ump;

public class ConsentRequestParameters {
    public static class Builder {
        /**
         * Flag ignored; the library stores it.
         */
        public void setTagForUnderAgeOfConsent(boolean underAgeOfConsent) {
        }

        public ConsentRequestParameters build() {
            return new ConsentRequestParameters();
        }
    }
}
