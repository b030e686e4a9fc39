package com.quavidor.musicstore;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The README's start command: starts the stand-in backend, then the app under Robolectric the way
 * Android does (the manifest's launcher activity with the MAIN intent), follows each activity the
 * app starts and prints which screen shows and its visible texts.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(StartApp.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() {
        System.out.println("stand-in backend: " + TestHost.backend().url());
        Application app = RuntimeEnvironment.getApplication();
        Intent next = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        while (next != null) {
            Activity screen = TestHost.start(next);
            TestHost.settle(3000);
            System.out.println("screen: " + screen.getClass().getSimpleName());
            for (String text : TestHost.texts(screen.getWindow().getDecorView())) {
                System.out.println("    " + text.replace("\n", " "));
            }
            next = TestHost.nextStarted();
        }
    }
}
