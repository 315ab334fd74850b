/*
 * Robolectric tests that drive MainActivity the way the page and the user would: through the
 * WebBridge call, call2, call3 and call4 methods and through back presses. They assert on the
 * javascript calls recorded by Phone.RecordingWebView, on view visibility, on linkManager and
 * AppState fields, and on started intents. Every test calls launch() to get a freshly set-up
 * activity, so each one starts from a known state. The OneUserCamera shadow is active here, so the
 * legacy camera offers no torch mode and can be opened only once until it is released.
 */
package com.weltevo.flashlight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.view.View;

import com.weltevo.flashlight.core.AppState;
import com.weltevo.flashlight.core.WebBridge;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {Phone.RecordingWebView.class, Phone.OneUserCamera.class})
public class AppTest {
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private WebBridge page;
    private List<String> js;

    private void launch() {
        controller = Phone.launch();
        activity = controller.get();
        page = Phone.page(activity);
        js = Phone.js(activity);
        // Drops the calls made during start-up (such as js_cs from consent), so that each
        // assertion compares only what happened after launch.
        js.clear();
    }

    private boolean shows(int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void theSplashCoversThePageUntilConsentResolvesAndSwallowsBack() {
        // The scale is set to 2 before launch, and the activity then reports 1, which shows that
        // the app pins the font scale.
        RuntimeEnvironment.setFontScale(2f);
        launch();
        assertEquals(1f, activity.getResources().getConfiguration().fontScale, 0);
        assertTrue(shows(R.id.l));
        // While the splash (R.id.l) covers the page, back neither finishes the activity nor opens
        // the exit panel (R.id.e). The splash hides within 500 ms of looper time.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        assertFalse(shows(R.id.e));
        Phone.idle(500);
        assertFalse(shows(R.id.l));
    }

    @Test
    public void aCameraWithoutTorchModeTellsThePageEachTime() {
        // inUse is static and outlives earlier tests, so it is reset here to let the first open
        // succeed.
        Phone.OneUserCamera.inUse = false;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        launch();
        page.call("on", 0);
        page.call("on", 0);
        // Permission and the flash feature are both present, yet each "on" still gives
        // js_nosupport, because OneUserCamera's parameters list no torch mode.
        assertEquals(List.of("js_nosupport()", "js_nosupport()"), js);
    }

    @Test
    public void thePageSettingsAreSavedAtPauseAndHandedBackAtTheNextStart() {
        launch();
        page.call2("tp", 3);
        page.call3("sc1", "ff0000");
        page.call3("sc2a", "00ff00");
        page.call3("sc2b", "0000ff");
        page.call3("sc3a", "111111");
        page.call3("sc3b", "222222");
        page.call4("bd2s", "ff0000", "40");
        // Pause saves AppState to preferences. The second launch reads those values back, so "i"
        // returns tp 3, the brightness 40 from bd2s, and the colours in the order sc1, sc2a, sc2b,
        // sc3a, sc3b.
        controller.pause().stop().destroy();

        launch();
        page.call("i", 0);
        assertEquals(List.of("js_init(3, 40, 'ff0000', '00ff00', '0000ff', '111111', '222222')"), js);
    }

    @Test
    public void everyAppStateKeySurvivesASaveAndALoad() {
        AppState saved = new AppState(RuntimeEnvironment.getApplication());
        saved.lastInterstitialTime = 11;
        saved.rateCount = 12;
        saved.lastRateTime = 13;
        saved.rated = true;
        saved.adTime = 14;
        saved.anonymousKey = "k";
        saved.savePreferences();

        // A second AppState over the same application reads what the first one saved. The expected
        // list mixes 11L and 12 because lastInterstitialTime, lastRateTime and adTime are compared
        // as Long while rateCount is an Integer, and List.equals would fail on a mismatched box
        // type.
        AppState loaded = new AppState(RuntimeEnvironment.getApplication());
        assertEquals(List.of(11L, 12, 13L, true, 14L, "k"),
                List.of(loaded.lastInterstitialTime, loaded.rateCount, loaded.lastRateTime, loaded.rated, loaded.adTime, loaded.anonymousKey));
    }

    @Test
    public void theRatePromptComesOnResumeSwallowsBackAndRaOpensTheStore() {
        launch();
        Phone.idle(500);
        controller.pause().resume();
        assertEquals(List.of("js_rate()"), js);
        activity.onBackPressed();
        assertFalse(activity.isFinishing());

        page.call("ra", 0);
        // "ra" opens the store link and sets rated. The second pause and resume leave js with a
        // single js_rate, because the list is not cleared and a rated app is not prompted again.
        assertEquals("market://details?id=com.weltevo.flashlight", shadowOf(activity).getNextStartedActivity().getDataString());
        assertTrue(activity.appState.rated);
        controller.pause().resume();
        assertEquals(List.of("js_rate()"), js);
    }

    @Test
    public void theRatePromptComesAtMostOnceADay() {
        launch();
        controller.pause().resume();
        for (int i = 0; i < 5; i++) {
            controller.pause().resume();
        }
        assertEquals(List.of("js_rate()"), js);

        // Moving lastRateTime back by 86401, one more than the number of seconds in a day, makes
        // the next resume prompt once more, and only once.
        activity.appState.lastRateTime -= 86401;
        for (int i = 0; i < 5; i++) {
            controller.pause().resume();
        }
        assertEquals(List.of("js_rate()", "js_rate()"), js);
    }

    @Test
    public void rateLaterClearsTheRateAndBackDialogs() {
        launch();
        Phone.idle(2000);
        controller.pause().resume();
        page.call2("do", 0);
        // "do" opens the back dialog and "rla" (rate later) clears it along with the rate prompt,
        // so the next back goes straight to the exit panel.
        page.call("rla", 0);
        activity.onBackPressed();
        assertEquals(List.of("js_rate()"), js);
        assertTrue(shows(R.id.e));
    }

    @Test
    public void backClosesTheOpenLayersInOrderThenOpensTheExitPanelThenFinishes() {
        launch();
        Phone.idle(2000);
        // Opens three layers: the screen light at 80, the back dialog ("do"), and the layer that
        // sets exitDialogOpen ("po"). Each back closes one layer in that order and sends js_back.
        // Only after all three are closed does back open R.id.e, and one more back finishes.
        page.call4("bd2s", "ffffff", "80");
        page.call2("do", 0);
        page.call2("po", 0);

        activity.onBackPressed();
        assertFalse(activity.linkManager.screenDialogOpen);
        assertTrue(activity.linkManager.backDialogOpen);
        activity.onBackPressed();
        assertFalse(activity.linkManager.backDialogOpen);
        assertTrue(activity.linkManager.exitDialogOpen);
        activity.onBackPressed();
        assertFalse(activity.linkManager.exitDialogOpen);
        assertEquals(List.of("js_back()", "js_back()", "js_back()"), js);
        assertFalse(shows(R.id.e));

        activity.onBackPressed();
        assertTrue(shows(R.id.e));
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void thePageClosesItsOwnDialogsAndDrcClosesTheApp() {
        launch();
        Phone.idle(2000);
        page.call2("do", 0);
        page.call2("dc", 0);
        page.call2("po", 0);
        page.call2("pc", 0);
        activity.onBackPressed();
        assertTrue(shows(R.id.e));
        // "dc" and "pc" close the dialogs the page opened itself, so no js_back is sent and back
        // goes straight to the exit panel.
        assertEquals(List.of(), js);

        page.call("drc", 0);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theExitPanelBackgroundClosesItAndItsButtonFinishes() {
        launch();
        Phone.idle(2000);
        activity.onBackPressed();
        // A click on the panel background (e_bg) hides the panel without finishing. A click on
        // e_yes finishes the activity.
        activity.findViewById(R.id.e_bg).performClick();
        assertFalse(shows(R.id.e));
        activity.onBackPressed();
        assertTrue(shows(R.id.e));
        activity.findViewById(R.id.e_yes).performClick();
        assertTrue(activity.isFinishing());
    }
}
