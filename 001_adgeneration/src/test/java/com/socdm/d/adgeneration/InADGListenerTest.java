/*
 * Tests InADGListener, which wraps an app's ADGListener, passes each failure code on and then
 * calls the matching deprecated no-argument callback. It also counts failures against the limit
 * given to the app listener's constructor and replaces the code with EXCEED_LIMIT once that limit
 * is reached. The anonymous app listener appends one tag per callback to a shared list, so each
 * test can compare the exact order of calls.
 */
package com.socdm.d.adgeneration;

import static org.junit.Assert.assertEquals;

import com.socdm.d.adgeneration.ADGConsts.ADGErrorCode;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class InADGListenerTest {

    private final List<String> events = new ArrayList<>();

    /**
     * The 2 is the failure limit. The first failure reaches the app with its own code, and the
     * second arrives as EXCEED_LIMIT.
     */
    private final ADGListener app = new ADGListener(2) {
        @Override
        public void onReceiveAd() {
            events.add("receive");
        }

        @Override
        public void onFailedToReceiveAd(ADGErrorCode code) {
            events.add(code.name());
        }

        @Override
        public void onFailedToReceiveAd() {
            events.add("failed");
        }

        @Override
        public void onNeedConnection() {
            events.add("needConnection");
        }

        @Override
        public void onReceiveFiller() {
            events.add("filler");
        }
    };

    @Test
    public void eachCodeIsFollowedByItsDeprecatedCallbackAndTheLimitReplacesTheCode() {
        InADGListener listener = new InADGListener(app);
        listener.onFailedToReceiveAd(ADGErrorCode.RECEIVED_FILLER);
        listener.onFailedToReceiveAd(ADGErrorCode.NO_AD);
        // Trace: RECEIVED_FILLER is failure 1 of 2, so it keeps its code and is followed by
        // onReceiveFiller(). NO_AD is failure 2, so the app sees EXCEED_LIMIT followed by the
        // generic onFailedToReceiveAd().
        assertEquals(List.of("RECEIVED_FILLER", "filler", "EXCEED_LIMIT", "failed"), events);
    }

    @Test
    public void aReceivedAdResetsTheCount() {
        InADGListener listener = new InADGListener(app);
        listener.onFailedToReceiveAd(ADGErrorCode.NEED_CONNECTION);
        // The received ad resets the count, so the next COMMUNICATION_ERROR is failure 1 again and
        // keeps its code. Without the reset it would be failure 2 and become EXCEED_LIMIT.
        listener.onReceiveAd();
        listener.onFailedToReceiveAd(ADGErrorCode.COMMUNICATION_ERROR);
        assertEquals(List.of("NEED_CONNECTION", "needConnection", "receive",
                "COMMUNICATION_ERROR", "failed"), events);
    }

    @Test
    public void theCallbackIsSkippedAtTheLimitAndAlwaysRunsWithoutAListener() {
        InADGListener listener = new InADGListener(app);
        // The first call is below the limit and runs the callback. The second reaches the limit,
        // so the callback is skipped and the app gets EXCEED_LIMIT with no "failed" after it.
        listener.onFailedToReceiveAdIfNotExceedLimitCallback(() -> events.add("callback"));
        listener.onFailedToReceiveAdIfNotExceedLimitCallback(() -> events.add("callback"));
        assertEquals(List.of("callback", "EXCEED_LIMIT"), events);

        events.clear();
        // With a null app listener the failure is dropped without throwing, and the later callback
        // still runs.
        InADGListener none = new InADGListener(null);
        none.onFailedToReceiveAd(ADGErrorCode.NO_AD);
        none.onFailedToReceiveAdIfNotExceedLimitCallback(() -> events.add("callback"));
        assertEquals(List.of("callback"), events);
    }
}
