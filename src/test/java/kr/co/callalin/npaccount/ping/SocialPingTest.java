package kr.co.callalin.npaccount.ping;

import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import example.ExampleHost;
import kr.co.callalin.npaccount.NPAccount;
import kr.co.callalin.npaccount.listener.NXPToyInitializeListener;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Network condition report: enterToy's sample rate starts it; each host's report goes out as NXLog_PingReport. */
@RunWith(RobolectricTestRunner.class)
public class SocialPingTest {
    private ExampleHost host;

    @Before
    public void setUp() {
        host = new ExampleHost().start();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    private List<String> pingReportsAfterStart(int sampleRate, String country, int expected) throws InterruptedException {
        host.server.serviceInfo().addProperty("networkCheckSampleRate", sampleRate);
        host.server.setCountry(country);
        int bodiesBefore = host.server.analytics().size();
        ExampleHost.await(done -> NPAccount.getInstance().enterToy((NXPToyInitializeListener) done::accept));
        List<String> reports = null;
        // the log sender posts what is queued every 5 s, a line a log
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            reports = host.server.analytics().stream().flatMap(body -> Arrays.stream(body.split("\n")))
                    .filter(line -> line.contains("\"type\":\"NXLog_PingReport\"")).collect(Collectors.toList());
            if (reports.size() >= expected && host.server.analytics().size() > bodiesBefore) break;
            Thread.sleep(20);
        }
        return reports;
    }

    @Test
    public void startReportsEachHostOfTheCountry() throws InterruptedException {
        List<String> reports = pingReportsAfterStart(100, "KR", 11);

        // one report a host of the country's list, keyed by service id, advertising id and npsn
        assertEquals(11, reports.size());
        assertTrue(reports.get(0), reports.get(0).contains("\"host\":\"203.0.113.1\""));
        assertTrue(reports.get(0), reports.get(0).contains("\"sample_rate\":100"));
        assertTrue(reports.get(0), reports.get(0).contains("\"all_succeeded\":0"));
        assertTrue(reports.get(0), !reports.get(0).contains("module_version"));
    }

    @Test
    public void noReportOutsideTheListedCountries() throws InterruptedException {
        // waits for the first logs the start sends, by which time a report would have been queued
        assertEquals(0, pingReportsAfterStart(100, "ZZ", 0).size());
    }
}
