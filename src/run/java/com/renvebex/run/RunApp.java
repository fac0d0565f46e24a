package com.renvebex.run;

import java.net.BindException;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

import stubserver.StubServer;

/**
 * The start: `mvn -q test-compile exec:exec@run-app`. Starts the stub recognition server (unless
 * one is running already), then the app in Robolectric (AppSession, run through JUnitCore), and
 * stops the server it started when the app has started nothing more.
 */
public final class RunApp {
    private RunApp() {}

    public static void main(String[] args) throws Exception {
        StubServer stub = null;
        try {
            stub = StubServer.start(StubServer.PORT);
        } catch (BindException e) {
            System.out.println("The stub server started by its own command is already running: the app uses that one.");
        }
        Result result = JUnitCore.runClasses(AppSession.class);
        if (stub != null) {
            stub.stop();
        }
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.out.println("RunApp: " + (result.wasSuccessful() ? "OK" : "FAILED") + " in " + result.getRunTime() + " ms");
        // Robolectric leaves a non-daemon main thread behind: without exit() the JVM never ends.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
