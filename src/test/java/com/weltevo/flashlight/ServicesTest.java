/*
 * Robolectric tests of the store, share and policy links, the ads and the consent flow, driven
 * through the page bridge with javascript calls recorded by RecordingWebView. The banner counts as
 * started when R.id.a holds exactly one AdView. The native ad arrives only after the main looper
 * runs. The tests steer the consent information returned for the application by setting its
 * status, updateError and formAvailable fields before launch or before a "cs" call.
 */
package com.weltevo.flashlight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdView;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentInformation.ConsentStatus;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;
import com.weltevo.flashlight.core.WebBridge;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Phone.RecordingWebView.class)
public class ServicesTest {
    /**
     * The https store page: it ends the share text and is the page opened when no store app
     * resolves the market link.
     */
    private static final String STORE = "https://play.google.com/store/apps/details?id=com.weltevo.flashlight";

    private MainActivity activity;
    private WebBridge page;
    private List<String> js;

    private void launch() {
        activity = Phone.launch().get();
        page = Phone.page(activity);
        js = Phone.js(activity);
    }

    private String started() {
        return shadowOf(activity).getNextStartedActivity().getDataString();
    }

    private boolean adsStarted() {
        ViewGroup banner = activity.findViewById(R.id.a);
        return banner.getChildCount() == 1 && banner.getChildAt(0) instanceof AdView;
    }

    @Test
    public void theLinksOpenTheStoreTheDeveloperAndThePrivacyPolicy() {
        launch();
        js.clear();
        page.call("sh", 0);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // "sh" starts a chooser that wraps an ACTION_SEND intent, whose text ends in a newline
        // followed by STORE.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("\n" + STORE));

        page.call("pro", 0);
        assertEquals("market://details?id=com.weltevo.flashlightpro", started());
        page.call2("do", 0);
        // "ma" first closes the back dialog opened by "do", sending a single js_back, and then
        // opens the developer page.
        page.call("ma", 0);
        assertFalse(activity.linkManager.backDialogOpen);
        assertEquals(List.of("js_back()"), js);
        assertEquals("market://apps/developer?id=ExampleDeveloper", started());
        page.call("pp", 0);
        assertTrue(started().endsWith("/privacy-policy/?l=en"));
    }

    @Test
    public void withoutAStoreAppTheStoreLinksOpenTheirHttpsPage() {
        launch();
        // With checkActivities on, an intent that resolves to no activity cannot be started. The
        // market link then fails, and only the https page, registered here with the activity's own
        // info, resolves; the test shows that "ra" falls back to it.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = activity.getPackageManager().resolveActivity(activity.getIntent(), 0).activityInfo;
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(STORE)), browser);
        page.call("ra", 0);
        assertEquals(STORE, started());
        // rated is set even when the fallback page is the one opened.
        assertTrue(activity.appState.rated);
    }

    @Test
    public void consentStartsTheBannerOnceTheInterstitialAndTheNativeAd() {
        launch();
        assertTrue(adsStarted());
        page.call("as", 0);
        assertTrue(activity.adManager.interstitialShown);

        ViewGroup nativeAd = activity.findViewById(R.id.native_f);
        assertEquals(0, nativeAd.getChildCount());
        // The native ad container stays empty until the looper runs the posted load, after which
        // it holds one view and exitPanelReady is true.
        Phone.idle(2000);
        assertEquals(1, nativeAd.getChildCount());
        assertTrue(activity.adManager.exitPanelReady);
    }

    @Test
    public void anInterstitialLoadsAtMostOnceAMinute() {
        launch();
        // The second launch loads the preferences the first one saved, so a load ("al") right away
        // is refused and "as" shows nothing.
        activity.appState.savePreferences();
        launch();
        page.call("al", 0);
        Phone.idle(0);
        page.call("as", 0);
        assertFalse(activity.adManager.interstitialShown);

        // Backing lastInterstitialTime off by 61, one more than the seconds in a minute, lets the
        // next load go ahead. idle(0) runs the posted load before "as".
        activity.appState.lastInterstitialTime -= 61;
        page.call("al", 0);
        Phone.idle(0);
        page.call("as", 0);
        assertTrue(activity.adManager.interstitialShown);
    }

    @Test
    public void theConsentFormShowsWhenRequiredAndAgainOnCs() {
        launch();
        ConsentInformation consent = UserMessagingPlatform.getConsentInformation(activity);
        assertEquals(ConsentStatus.OBTAINED, consent.getConsentStatus());
        assertTrue(js.contains("js_cs()"));
        assertTrue(adsStarted());

        // With the status forced back to REQUIRED, "cs" shows the form again, and after the looper
        // runs the status is OBTAINED.
        consent.status = ConsentStatus.REQUIRED;
        page.call("cs", 0);
        Phone.idle(0);
        assertEquals(ConsentStatus.OBTAINED, consent.getConsentStatus());
    }

    @Test
    public void anUpdateErrorOrNoFormStillStartsAds() {
        ConsentInformation consent = UserMessagingPlatform.getConsentInformation(RuntimeEnvironment.getApplication());
        // The consent information is shared through the application, so values set before launch()
        // apply to that launch. An update error still starts the banner.
        consent.updateError = new FormError();
        launch();
        assertTrue(adsStarted());

        consent.updateError = null;
        // With no form available, ads still start, js_cs is never sent and the status stays
        // REQUIRED.
        consent.formAvailable = false;
        launch();
        assertTrue(adsStarted());
        assertFalse(js.contains("js_cs()"));
        assertEquals(ConsentStatus.REQUIRED, consent.getConsentStatus());
    }
}
