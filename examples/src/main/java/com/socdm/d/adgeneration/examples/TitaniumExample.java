/*
 * Runs the module's JavaScript side through RhinoRuntime after initializing it with a fresh
 * activity. The location goes into the global scope before SCRIPT runs, because createView reads
 * it. SCRIPT counts every event from the listeners it registers in the global variable answers.
 * Before each step, run reads that counter, then evaluates the step and waits until the counter
 * goes past the value it read. After all steps it disposes the runtime and stops the server.
 */
package com.socdm.d.adgeneration.examples;

import android.app.Activity;

import org.appcelerator.kroll.runtime.rhino.RhinoRuntime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mozilla.javascript.ScriptableObject;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.adserver.AdServer;
import stubs.adserver.Loopers;

/**
 * The Titanium module's example: the runtime's part only. A short JavaScript, run by Rhino against
 * the stand-in Titanium runtime, creates the module's view for the location id -Dlocation (banner
 * and interstitial), calls its methods step by step and prints the events it receives.
 */
@RunWith(RobolectricTestRunner.class)
public class TitaniumExample {

    /**
     * answers is a script global, so answers() can read it back by evaluating its name. call()
     * prints each method name it is given and invokes that method in turn.
     */
    private static final String SCRIPT =
            "var adgni = require('com.socdm.d.adgeneration.plugin.ti.adgni.AdgniModule');\n"
            + "var answers = 0;\n"
            + "var view = adgni.createView({aosLocationId: location, aosInterLocationId: location, adType: 'SP'});\n"
            + "['ADGReceiveAd', 'ADGFailedToReceiveAd', 'ADGNeedConnection', 'ADGOpenUrl', 'ADGBrowserShow',\n"
            + " 'ADGVideoShow', 'ADGInterstitialClose'].forEach(function (type) {\n"
            + "  view.addEventListener(type, function (e) {\n"
            + "    answers++;\n"
            + "    java.lang.System.out.println('event ' + e.type + ': ' + e.message);\n"
            + "  });\n"
            + "});\n"
            + "function call() {\n"
            + "  for (var i = 0; i < arguments.length; i++) {\n"
            + "    java.lang.System.out.println('call ' + arguments[i]);\n"
            + "    view[arguments[i]]();\n"
            + "  }\n"
            + "}\n";

    /** Each step waits for the next event the script receives. */
    private static final String[] STEPS = {
            "call('hideADG', 'showADG', 'pauseADG', 'resumeADG');",
            "call('finishADG', 'initInterADG', 'loadInterADG');",
            "call('showInterADG', 'dismissInterADG', 'finishInterADG');",
    };

    @Test
    public void run() {
        AdServer server = AdServer.start(System.getProperty("data"));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RhinoRuntime.init(activity);
        ScriptableObject.putProperty(RhinoRuntime.getGlobalScope(), "location", System.getProperty("location", "10001"));
        RhinoRuntime.evaluate(SCRIPT, "app.js");
        // Waits for the first event that follows createView, which is a count above 0.
        waitForAnswer(0);
        for (String step : STEPS) {
            // The count is read before the step runs. For example, with 2 events seen so far, the
            // step's wait ends at 3 or more. Extra events from one step raise the next step's
            // starting count.
            int answers = answers();
            RhinoRuntime.evaluate(step, "app.js");
            waitForAnswer(answers);
        }
        RhinoRuntime.dispose();
        server.stop();
    }

    private static int answers() {
        // Casting to Number accepts whatever numeric type Rhino returns for the script's number,
        // whether an Integer or a Double.
        return ((Number) RhinoRuntime.evaluate("answers", "app.js")).intValue();
    }

    private static void waitForAnswer(int answers) {
        // A false result from runUntil means no new event came within the limit. A note is printed
        // and the remaining steps still run.
        if (!Loopers.runUntil(() -> answers() > answers, 30000)) {
            System.out.println("(no event)");
        }
    }
}
