/*
 * Connects the page to one TorchController. Torch on, off, camera setup and release are passed on
 * to it. The camera permission is requested with request code 1, and a grant clears the
 * controller's awaitingPermission flag and toggles the torch. The class answers the page through
 * javascript: calls on activity.mainWebView: js_init with the saved AppState, js_pm on a denial
 * and js_back when the screen light closes. For the screen light it overrides the window
 * brightness and records this in linkManager.screenDialogOpen, which pause reads.
 */
package com.weltevo.flashlight.control;

import android.Manifest;
import android.os.Build;
import android.view.WindowManager;

import com.weltevo.flashlight.MainActivity;
import com.weltevo.flashlight.core.AppState;

/**
 * The page's flashlight: owns the one TorchController, answers the camera permission and drives
 * the page's screen light.
 */
public class PermissionCallback {
    private final MainActivity activity;
    private final TorchController torch;

    public PermissionCallback(MainActivity activity) {
        this.activity = activity;
        this.torch = new TorchController(activity);
    }

    public void turnOn() {
        torch.toggleTorch();
    }

    public void turnOnAlternate() {
        turnOn();
    }

    public void turnOff() {
        torch.turnOffTorch();
    }

    public void checkCamera() {
        torch.setupCamera();
    }

    public void requestCameraPermission() {
        // The flag is set before the request is sent and cleared again in onPermissionGranted.
        torch.awaitingPermission = true;
        requestPermission();
    }

    public void requestPermission() {
        // Request code 1 is read by MainActivity.onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Below API 23 nothing is requested, because there the camera permission is granted at
            // install.
            activity.requestPermissions(new String[]{Manifest.permission.CAMERA}, 1);
        }
    }

    public void onPermissionGranted() {
        torch.awaitingPermission = false;
        torch.toggleTorch();
    }

    public void onPermissionDenied() {
        activity.mainWebView.loadUrl("javascript:js_pm()");
    }

    public void initialize() {
        AppState state = activity.appState;
        // Numbers are written bare and colours in single quotes, for example js_init(3, 40,
        // 'ff0000', '00ff00', '0000ff', '111111', '222222').
        activity.mainWebView.loadUrl("javascript:js_init(" + state.timerPosition + ", " + state.brightness + ", '" + state.colorMain + "', '"
                + state.colorSecondary + "', '" + state.colorSecondaryAlt + "', '" + state.colorBlue + "', '" + state.colorRed + "')");
    }

    public void applyScreenDialog(String color, String percent) {
        // The page paints the colour itself; percent is the brightness.
        try {
            // "80" gives 0.8f below. A non-number throws here, before anything is set, so the
            // brightness, the state and the flag all keep their old values.
            int brightness = Integer.parseInt(percent);
            setWindowBrightness(brightness / 100f);
            activity.appState.brightness = brightness;
            activity.linkManager.screenDialogOpen = true;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void closeScreenDialog() {
        activity.linkManager.screenDialogOpen = false;
        // This override value gives the screen back to the system brightness setting.
        setWindowBrightness(WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE);
        activity.mainWebView.loadUrl("javascript:js_back()");
    }

    private void setWindowBrightness(float brightness) {
        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        params.screenBrightness = brightness;
        activity.getWindow().setAttributes(params);
    }

    public void pause() {
        // The torch stays as it is; TorchController.screenOffReceiver keeps it lit.
        if (activity.linkManager.screenDialogOpen) {
            closeScreenDialog();
        }
    }

    public void release() {
        torch.releaseCamera();
    }
}
