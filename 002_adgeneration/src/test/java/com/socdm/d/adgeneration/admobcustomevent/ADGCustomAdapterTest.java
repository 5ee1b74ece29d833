/*
 * Checks ADGCustomAdapter's static surface: the debug switch, which also sets ADGLogger's level,
 * and the version string. It also checks that the adapter can be built by reflection and reports
 * initialization. Robolectric supplies the application context that initialize needs.
 */
package com.socdm.d.adgeneration.admobcustomevent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.google.android.gms.ads.mediation.Adapter;
import com.socdm.d.adgeneration.ADGLogger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import jp.supership.sscore.logger.SSCoreLogger;

@RunWith(RobolectricTestRunner.class)
public class ADGCustomAdapterTest {

    @Test
    public void debugLoggingSwitchesTheAdapterAndTheLibraryLogs() {
        ADGCustomAdapter.setDebugLogging(true);
        assertTrue(ADGCustomAdapter.isDebugLogging());
        // The adapter's switch also sets the shared ADGLogger level, so one call controls both
        // logs.
        assertEquals(SSCoreLogger.LogLevel.DEBUG, ADGLogger.getInstance().logger.level);

        ADGCustomAdapter.setDebugLogging(false);
        assertFalse(ADGCustomAdapter.isDebugLogging());
        // Turning it off only has to move the level away from DEBUG; which level results is not
        // fixed here.
        assertNotEquals(SSCoreLogger.LogLevel.DEBUG, ADGLogger.getInstance().logger.level);
    }

    @Test
    public void versionNamesTheAdapterAndTheLibrary() {
        // The format is the adapter's own version followed by the library's in parentheses.
        assertEquals("2.40.0 (ADG SDK 2.40.0)", ADGCustomAdapter.getVersion());
    }

    @Test
    public void theSdkCreatesTheAdapterByNameAndInitializesIt() throws Exception {
        Adapter adapter = (Adapter) Class.forName(ADGCustomAdapter.class.getName()).getConstructor().newInstance();
        List<String> events = new ArrayList<>();
        // Even with an empty configuration list, initialize completes before it returns and runs
        // the callback exactly once.
        adapter.initialize(RuntimeEnvironment.getApplication(), () -> events.add("initialized"), Collections.emptyList());
        assertEquals(Collections.singletonList("initialized"), events);
    }
}
