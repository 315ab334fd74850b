/*
 * Robolectric tests of the torch, the camera permission and the screen light, run with TorchCamera
 * (legacy torch mode offered) and RecordingWebView. The torch is read as the camera2 torch mode of
 * camera "0", which setUp adds before every test. launch(granted) grants CAMERA before start when
 * asked to, and clears the start-up javascript so that only calls made by the test are compared.
 */
package com.weltevo.flashlight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.hardware.camera2.CameraManager;
import android.view.WindowManager;

import com.weltevo.flashlight.core.WebBridge;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {Phone.TorchCamera.class, Phone.RecordingWebView.class})
public class TorchTest {
    private static final String[] CAMERA = {Manifest.permission.CAMERA};

    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private WebBridge page;
    private List<String> js;

    @Before
    public void setUp() throws Exception {
        Phone.addTorch();
    }

    private void launch(boolean granted) {
        if (granted) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(CAMERA);
        }
        controller = Phone.launch();
        activity = controller.get();
        page = Phone.page(activity);
        js = Phone.js(activity);
        js.clear();
    }

    @Test
    public void onOffAndOn2SwitchTheTorch() {
        launch(true);
        // "ce" sets up the camera first. Each change of the torch is reported to the page as
        // js_change with the new state.
        page.call("ce", 0);
        page.call("on", 0);
        assertTrue(Phone.torchOn());
        page.call("off", 0);
        assertFalse(Phone.torchOn());
        page.call("on2", 0);
        assertTrue(Phone.torchOn());
        assertEquals(List.of("js_change(true)", "js_change(false)", "js_change(true)"), js);
    }

    @Test
    public void aTorchRequestWithoutPermissionAsksAndAGrantLightsIt() {
        launch(false);
        // Without the permission, "on" requests CAMERA alone with code 1 and leaves the torch off.
        // The grant plus a result of 0 then lights it.
        page.call("on", 0);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(1, request.requestCode);
        assertEquals(List.of(CAMERA), List.of(request.requestedPermissions));
        assertFalse(Phone.torchOn());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(CAMERA);
        activity.onRequestPermissionsResult(1, CAMERA, new int[]{0});
        assertTrue(Phone.torchOn());
    }

    @Test
    public void aDeniedRequestTellsThePageWhichMayAskAgain() {
        launch(false);
        page.call("ce", 0);
        ShadowActivity.PermissionsRequest first = shadowOf(activity).getLastRequestedPermission();
        // A result of -1 (denied) sends js_pm. "pm_sd" then sends a new request, which is why the
        // last request is a different object.
        activity.onRequestPermissionsResult(1, CAMERA, new int[]{-1});
        assertEquals(List.of("js_pm()"), js);

        page.call("pm_sd", 0);
        assertNotSame(first, shadowOf(activity).getLastRequestedPermission());
        assertFalse(Phone.torchOn());
    }

    @Test
    public void theTorchStaysLitWhenTheScreenTurnsOffAndGoesOutOnDestroy() throws Exception {
        launch(true);
        page.call("on", 0);
        controller.pause();
        assertTrue(Phone.torchOn());

        // The system puts the torch out as the screen turns off.
        activity.getSystemService(CameraManager.class).setTorchMode("0", false);
        activity.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        Phone.idle(100);
        assertTrue(Phone.torchOn());

        controller.stop().destroy();
        assertFalse(Phone.torchOn());
    }

    @Test
    public void theScreenLightSetsTheBrightnessUntilItCloses() {
        launch(true);
        // Lets the splash go first, so that the back press below reaches the screen light.
        Phone.idle(500);
        // "80" becomes a window brightness of 0.8f and AppState.brightness 80.
        page.call4("bd2s", "ffffff", "80");
        assertEquals(0.8f, brightness(), 0.001f);
        assertEquals(80, activity.appState.brightness);

        // The light is closed three ways: by back, by "bd2sc" and by pause. Each one resets the
        // override and sends js_back, and none of them finishes the activity.
        activity.onBackPressed();
        assertEquals(WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE, brightness(), 0);
        page.call4("bd2s", "ffffff", "50");
        page.call("bd2sc", 0);
        assertEquals(WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE, brightness(), 0);
        page.call4("bd2s", "ffffff", "50");
        controller.pause();
        assertEquals(WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE, brightness(), 0);
        assertEquals(List.of("js_back()", "js_back()", "js_back()"), js);
        assertFalse(activity.isFinishing());
    }

    private float brightness() {
        return activity.getWindow().getAttributes().screenBrightness;
    }
}
