// The program's start: plays the host's part. It launches com.evvinex.MainActivity under
// Robolectric (the Android host) through the Flutter stand-in, with the stub servers running,
// delivers the method-channel calls given on the command line as the Dart side would send them,
// and prints what the app shows and answers. No logic of the app is here.
//
// usage: Start CALLS_FILE    (one call a line: CHANNEL METHOD JSON-ARGUMENTS; see README)
package com.evvinex.start;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;


public class Start {
    public static void main(String[] args) {
        // JUnitCore builds StartScenario itself and passes it no arguments, so the calls file
        // travels as the system property start.calls; with no argument it is empty, and readCalls
        // then yields no calls.
        System.setProperty("start.calls", args.length > 0 ? args[0] : "");
        Result result = JUnitCore.runClasses(StartScenario.class);
        for (Failure failure : result.getFailures()) {
            System.out.println("FAILED: " + failure.getTrace());
        }
        // The exit status is 0 only when the scenario ran without failure, 1 otherwise, so a
        // calling script can check it.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
