/*
 * Switches a device flashlight on and off for MainActivity, using CameraManager torch mode on API
 * 23 and later and legacy Camera flash-mode parameters below that. toggleTorch first runs
 * setupCamera, which checks the camera permission and probes the flash once, then lights the
 * torch. turnOffTorch switches it off, and releaseCamera gives it up. After each change the web
 * page in mainWebView is told the new state through a JavaScript call. flashStatus, torchOn and
 * awaitingPermission carry state between calls, and a screen-off receiver, registered when a torch
 * is found, relights the torch after the screen goes dark.
 */
package com.weltevo.flashlight.control;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Build;
import android.os.Handler;

import com.weltevo.flashlight.MainActivity;

import java.util.List;

public class TorchController {
    private Camera camera = null;
    private MainActivity activity = null;
    /**
     * Read once when the camera is opened, then reused by the legacy path to set the flash mode.
     */
    private Camera.Parameters cameraParams = null;
    /**
     * cameraManager and cameraId are filled only on API 23+; cameraId stays null when no
     * back-facing camera reports a flash, and then both torch methods return early.
     */
    CameraManager cameraManager = null;
    String cameraId = null;
    // -1 until a torch-capable flash has been found, then 1; -1 again once releaseCamera lets the
    // legacy camera go
    public int flashStatus = -1;
    public boolean torchOn = false;
    /**
     * While true, setupCamera skips the permission check, and toggleTorch clears the flag and only
     * reruns setup without lighting the torch.
     */
    public boolean awaitingPermission = false;

    public TorchController(MainActivity activity) {
        this.activity = activity;
    }

    /**
     * Returns false only when it asks for permission or the probe throws. It returns true when
     * there is no flash feature or the flash was already found, without probing again.
     */
    public boolean setupCamera() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && (activity.checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED && awaitingPermission==false)) {
            if (activity.flashlight != null) {
                activity.flashlight.requestCameraPermission();
            }
            return false;
        }
        // Probing happens only while flashStatus is -1, so once a torch is found later calls do no
        // camera work.
        if (flashStatus == -1 && activity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
            try {
                camera = Camera.open(0);
                cameraParams = camera.getParameters();
                List<String> flashModes = cameraParams.getSupportedFlashModes();
                if (flashModes.contains(Camera.Parameters.FLASH_MODE_TORCH)) {
                    flashStatus = 1;
                    // The receiver is registered at the moment torch support is found;
                    // releaseCamera unregisters it.
                    activity.registerReceiver(screenOffReceiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));
                }
                // On API 23+ the torch is driven through CameraManager, so the legacy camera is released
                if (flashStatus == 1 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    cameraManager = (CameraManager) activity.getSystemService(Context.CAMERA_SERVICE);
                    if (cameraManager != null) {
                        for (String cid : cameraManager.getCameraIdList()) {
                            CameraCharacteristics cc = cameraManager.getCameraCharacteristics(cid);
                            if (cc.get(CameraCharacteristics.LENS_FACING) == CameraCharacteristics.LENS_FACING_BACK &&
                                    cc.get(CameraCharacteristics.FLASH_INFO_AVAILABLE) == true) {
                                cameraId = cid;
                                break;
                            }
                        }
                    }
                    // The camera field keeps the released object, so releaseCamera still passes
                    // its null check and takes its API 23+ branch.
                    camera.stopPreview();
                    camera.release();
                } else if (flashStatus == -1) {
                    // Without the torch mode the camera is let go, so the next probe can open it.
                    camera.release();
                }

            } catch (Exception ex) {
                // Any failure while opening or querying the camera lets it go and returns false, so
                // toggleTorch leaves the torch untouched.
                if (camera != null) {
                    camera.release();
                }
                return false;
            }
        }
        return true;
    }

    public void turnOffTorch() {
        if (flashStatus == 1 && torchOn == true) {
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // Returning here leaves torchOn true and the page unchanged.
                    if (cameraManager == null) return;
                    if (cameraId == null) return;
                    cameraManager.setTorchMode(cameraId, false);
                    torchOn = false;
                    activity.mainWebView.loadUrl("javascript:js_change(false)");

                } else {
                    if (camera == null) return;
                    cameraParams.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                    camera.setParameters(cameraParams);
                    torchOn = false;
                    activity.mainWebView.loadUrl("javascript:js_change(false)");
                }
            } catch (Exception ex) {
                // Any failure while switching off gives the camera up, which also clears torchOn.
                releaseCamera();
            }

        }
    }

    /**
     * Only lights the torch: when it is already on nothing happens, and switching off goes through
     * turnOffTorch.
     */
    public void toggleTorch() {
        if (awaitingPermission) {
            awaitingPermission = false;
            setupCamera();
        } else {
            // A false result, from a permission request or a failed probe, leaves both the torch
            // and the page as they were.
            if (setupCamera()) {
                if (flashStatus == 1 && torchOn == false) {
                    try {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            if (cameraManager == null) return;
                            if (cameraId == null) return;
                            cameraManager.setTorchMode(cameraId, true);
                            torchOn = true;
                            activity.mainWebView.loadUrl("javascript:js_change(true)");

                        } else {
                            if (camera == null) return;
                            cameraParams.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                            camera.setParameters(cameraParams);
                            // The preview started here keeps running after turnOffTorch; only
                            // releaseCamera stops it.
                            camera.startPreview();
                            torchOn = true;
                            activity.mainWebView.loadUrl("javascript:js_change(true)");
                        }

                    } catch (Exception ex) {
                    }
                } else if (flashStatus == -1 && torchOn == false) {
                    // Also reached when the device lacks the flash feature, since flashStatus then
                    // never leaves -1 while setupCamera still returns true.
                    activity.mainWebView.loadUrl("javascript:js_nosupport()");
                }
            }
        }
    }

    /**
     * Does nothing until a camera was opened; the page is not notified of the torch going off.
     */
    public void releaseCamera() {
        if (camera != null) {
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (cameraManager != null && cameraId != null) {
                        cameraManager.setTorchMode(cameraId, false);
                    }
                } else {
                    camera.stopPreview();
                    camera.release();
                    // The next toggle probes and opens the camera again.
                    camera = null;
                    flashStatus = -1;
                }
                torchOn = false;
                // If the receiver was never registered this throws, and the empty catch below
                // ignores it.
                activity.unregisterReceiver(screenOffReceiver);
            } catch (Exception ex) {
            }
        }
    }

    // When the screen turns off, the torch is switched off and on again shortly after to keep it lit
    public BroadcastReceiver screenOffReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                    // The delayed runnable uses the looper of the thread running onReceive and
                    // fires after 100 ms.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // State is checked again after the delay, because the torch may have
                            // been switched off meanwhile.
                            if (flashStatus == 1 && torchOn == true) {
                                // turnOffTorch clears torchOn, so the following toggleTorch passes
                                // its check and lights the torch again, skipping the probe because
                                // flashStatus is already 1.
                                turnOffTorch();
                                toggleTorch();
                            }
                        }
                    }, 100);
                }
            } catch (Exception ex) {
            }
        }
    };



}
