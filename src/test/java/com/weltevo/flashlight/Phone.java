/*
 * Fixtures for the tests and for Start. The nested shadows take effect only when a test class
 * names them in @Config(shadows = ...). The static helpers set up camera2 camera "0" with a flash,
 * launch MainActivity, fetch the bridge the activity registered under the name "Android", read the
 * javascript calls recorded by RecordingWebView, read the torch mode of camera "0", and advance
 * the main looper. The tests call addTorch before launch.
 */
package com.weltevo.flashlight;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Looper;
import android.webkit.WebView;

import com.weltevo.flashlight.core.WebBridge;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Test helper: the Robolectric phone, with a back camera that has a torch, and the page's side. */
public final class Phone {

    /** The legacy camera offers the torch flash mode. */
    @Implements(Camera.class)
    public static class TorchCamera extends ShadowCamera {
        @Implementation
        protected Camera.Parameters getParameters() {
            // super supplies the default parameters; "torch" is then added to the supported flash
            // modes, so any check for a legacy torch mode finds it.
            Camera.Parameters parameters = super.getParameters();
            ShadowCamera.ShadowParameters shadow = Shadow.extract(parameters);
            shadow.setSupportedFlashModes("auto", "on", "off", "torch");
            return parameters;
        }
    }

    /** The legacy camera as a phone has it: no torch mode, and one user at a time. */
    @Implements(Camera.class)
    public static class OneUserCamera extends ShadowCamera {
        /**
         * Static, so it is shared by every Camera and holds its value until release. Tests set it
         * to false before they rely on open succeeding.
         */
        static boolean inUse;

        @Implementation
        protected static Camera open(int cameraId) {
            if (inUse) {
                // A second open before release fails the way a camera held by another user does.
                throw new RuntimeException("Fail to connect to camera service");
            }
            inUse = true;
            return ShadowCamera.open(cameraId);
        }

        @Implementation
        protected void release() {
            inUse = false;
            super.release();
        }
    }

    /** Keeps every javascript: call the app sends the page. */
    @Implements(WebView.class)
    public static class RecordingWebView extends ShadowWebView {
        /**
         * Each entry is the URL with its "javascript:" prefix removed, so "javascript:js_back()"
         * is stored as "js_back()". Other URLs are not kept.
         */
        final List<String> calls = new ArrayList<>();

        @Implementation
        protected void loadUrl(String url) {
            if (url.startsWith("javascript:")) {
                calls.add(url.substring("javascript:".length()));
            }
            // ShadowWebView's own loadUrl still runs for every URL, recorded or not.
            super.loadUrl(url);
        }
    }

    /** Adds camera "0", a back camera with a flash, and the camera flash feature. */
    static void addTorch() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
        ShadowCameraCharacteristics shadow = Shadow.extract(characteristics);
        shadow.set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK);
        shadow.set(CameraCharacteristics.FLASH_INFO_AVAILABLE, true);
        CameraManager cameraManager = application.getSystemService(CameraManager.class);
        shadowOf(cameraManager).addCamera("0", characteristics);
        // Gives camera "0" a starting torch mode of off, which torchOn reads.
        cameraManager.setTorchMode("0", false);
        shadowOf(application.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
    }

    static ActivityController<MainActivity> launch() {
        // setup() takes the activity through create, start, postCreate, resume and visible before
        // returning.
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    static WebBridge page(MainActivity activity) {
        return (WebBridge) shadowOf(activity.mainWebView).getJavascriptInterface("Android");
    }

    static List<String> js(MainActivity activity) {
        // The cast holds only in test classes that list RecordingWebView in their @Config.
        return ((RecordingWebView) Shadow.extract(activity.mainWebView)).calls;
    }

    static boolean torchOn() {
        return shadowOf(RuntimeEnvironment.getApplication().getSystemService(CameraManager.class)).getTorchMode("0");
    }

    static void idle(long millis) {
        // Runs the main-looper tasks that fall due within millis of simulated time. idle(0) runs
        // only the tasks that are already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
