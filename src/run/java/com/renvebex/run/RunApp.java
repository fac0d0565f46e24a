package com.renvebex.run;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

import stubserver.StubServer;

/**
 * The start: `mvn -q test-compile exec:exec@run-app`. Starts the stub recognition server, then the
 * app in Robolectric (AppSession, run through JUnitCore), and stops the server when the app has
 * started nothing more.
 */
public final class RunApp {
    private RunApp() {}

    public static void main(String[] args) throws Exception {
        StubServer stub = StubServer.start(StubServer.PORT);
        Result result = JUnitCore.runClasses(AppSession.class);
        stub.stop();
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.out.println("RunApp: " + (result.wasSuccessful() ? "OK" : "FAILED") + " in " + result.getRunTime() + " ms");
        // Robolectric leaves a non-daemon main thread behind: without exit() the JVM never ends.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
