/*
 * Drives the app by hand. main runs the single @Test through JUnitCore, so Robolectric sets up the
 * phone with TorchCamera and addTorch; it then prints any failure traces. run reads one command
 * per line from standard input: bridge calls, back, pause, screen off, a permission answer, taps
 * and waits. After each command it runs the looper and prints the new page calls, the activities
 * started and a status line for the torch, splash, exit panel and finishing. The loop ends on
 * "quit" or at the end of input.
 */
package com.weltevo.flashlight;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.List;

/**
 * Starts the app on a Robolectric phone with a torch, as a launcher would, and plays the host: it
 * reads lines from standard input and prints what the app did after each. Not a test.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {Phone.TorchCamera.class, Phone.RecordingWebView.class})
public class Start {

    public static void main(String[] args) {
        for (Failure failure : JUnitCore.runClasses(Start.class).getFailures()) {
            System.out.println(failure.getTrace());
        }
        // The exit code is always 0, whether or not the run failed.
        System.exit(0);
    }

    @Test
    public void run() throws Exception {
        Phone.addTorch();
        ActivityController<MainActivity> controller = Phone.launch();
        MainActivity activity = controller.get();
        ShadowActivity shadow = shadowOf(activity);
        List<String> js = Phone.js(activity);
        // Index of the next unprinted entry in js, so each page call is printed exactly once.
        int seen = 0;
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        // Starting with an empty line makes the first pass print the state after launch, before
        // any input is read.
        String line = "";
        do {
            // Splits on runs of spaces, so "call4  bd2s ffffff 80" gives the words call4, bd2s,
            // ffffff and 80.
            String[] w = line.trim().split(" +");
            switch (w[0]) {
                case "": break;
                case "call": Phone.page(activity).call(w[1], Integer.parseInt(w[2])); break;
                case "call2": Phone.page(activity).call2(w[1], Integer.parseInt(w[2])); break;
                case "call3": Phone.page(activity).call3(w[1], w[2]); break;
                case "call4": Phone.page(activity).call4(w[1], w[2], w[3]); break;
                case "back": activity.onBackPressed(); break;
                // A pause is always followed by a resume, so the activity keeps running.
                case "pause": controller.pause().resume(); break;
                case "screenoff": activity.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF)); break;
                case "grant":
                case "deny":
                    ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
                    if (request == null) {
                        System.out.println("no permission request");
                        break;
                    }
                    if (w[0].equals("grant")) {
                        // The grant is also made in the shadow application, so later permission
                        // checks see it. 0 and -1 are PERMISSION_GRANTED and PERMISSION_DENIED.
                        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
                    }
                    activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                            new int[]{w[0].equals("grant") ? 0 : -1});
                    break;
                // The view is looked up by its resource name, so "tap e_yes" clicks R.id.e_yes.
                case "tap": activity.findViewById(activity.getResources().getIdentifier(w[1], "id", activity.getPackageName())).performClick(); break;
                case "wait": Phone.idle(Long.parseLong(w[1])); break;
                default: System.out.println("unknown: " + line);
            }
            // Runs whatever the command posted to the looper before the results are printed.
            Phone.idle(0);
            for (; seen < js.size(); seen++) {
                System.out.println("page: " + js.get(seen));
            }
            for (Intent started; (started = shadow.getNextStartedActivity()) != null; ) {
                // A chooser is unwrapped so that the shared intent is printed. Its data URI is
                // shown if it has one; otherwise its EXTRA_TEXT is shown with newlines turned into
                // spaces, or "null" when there is no text.
                Intent shown = Intent.ACTION_CHOOSER.equals(started.getAction()) ? started.getParcelableExtra(Intent.EXTRA_INTENT) : started;
                System.out.println("started: " + started.getAction() + " " + (shown.getData() != null ? shown.getData() : String.valueOf(shown.getStringExtra(Intent.EXTRA_TEXT)).replace("\n", " ")));
            }
            System.out.println("torch " + (Phone.torchOn() ? "on" : "off")
                    + ", splash " + shows(activity, R.id.l) + ", exit panel " + shows(activity, R.id.e)
                    + (activity.isFinishing() ? ", finishing" : ""));
        } while ((line = in.readLine()) != null && !line.trim().equals("quit"));
    }

    private static String shows(MainActivity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE ? "shows" : "hidden";
    }
}
