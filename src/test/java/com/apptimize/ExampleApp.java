/*
 * Application that starts the library in onCreate and then registers every listener, sets the
 * user, tracks events, puts an app value and reads a flag and a string, logging each outcome under
 * TAG. The calls come after start, so they act on the library it set up; ExampleAppTest checks the
 * logged lines and the queued events.
 */
package com.apptimize;

import android.app.Application;
import android.util.Log;

// The README's example: an app's Application that starts the library and makes each of its public calls.
public class ExampleApp extends Application {
    /**
     * Tests find this app's log lines by this tag.
     */
    static final String TAG = "ExampleApp";

    @Override
    public void onCreate() {
        super.onCreate();
        // Must precede the calls below: the listeners, tracking and values go to the library this
        // start set up.
        Apptimize.start(this, "example-app-key", new ApptimizeOptions());

        Apptimize.addEnrollmentListener(new Apptimize.OnTestEnrollmentChangedListener() {
            public void onEnrolledInTest(ApptimizeTestInfo test) {
                Log.i(TAG, "enrolled in test " + test.getTestId());
            }

            public void onUnenrolledInTest(ApptimizeTestInfo test, Apptimize.UnenrollmentReason reason) {
                Log.i(TAG, "left test " + test.getTestId() + ": " + reason);
            }
        });
        Apptimize.setExperimentRunListener((name, firstRun) -> Log.i(TAG, "experiment ran: " + name));
        Apptimize.setTestRunListener((test, firstRun) -> Log.i(TAG, "test ran: " + test.getTestId()));
        Apptimize.addProcessedListener(() -> Log.i(TAG, "experiments processed"));
        Apptimize.addForegroundListener(refresh -> Log.i(TAG, "foregrounded, refresh " + refresh));
        Apptimize.addPairingObserver(pairing -> Log.i(TAG, "pairing code " + pairing.getPairingCode()));

        Apptimize.setUserId("user-7");
        Apptimize.trackEvent("purchase", 2.5);
        Apptimize.trackGoal("signup");
        Apptimize.trackMetric("latency");
        Apptimize.putAppValue("color", "red");
        // lookUpFlag falls back to false when no value exists; ExampleAppTest compares this logged
        // line word for word.
        Log.i(TAG, "new-checkout " + Apptimize.lookUpFlag("new-checkout", false)
                + ", banner " + Apptimize.lookUpString("Welcome"));
    }
}
