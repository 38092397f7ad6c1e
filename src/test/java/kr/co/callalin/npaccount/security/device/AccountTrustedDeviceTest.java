package kr.co.callalin.npaccount.security.device;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import example.AccountJobs;
import example.ExampleHost;
import kr.co.callalin.npaccount.security.device.result.NXPTrustedDeviceSettingsResult;
import kr.co.callalin.npaccount.security.device.result.NXPTrustedDeviceStatusResult;
import kr.co.callalin.npaccount.security.device.result.model.NXPTrustedDeviceStatus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Trusted devices through the game's facade NXPTrustedDevice, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
@SuppressWarnings("unchecked")
public class AccountTrustedDeviceTest {
    private ExampleHost host;

    @Before
    public void setUp() {
        host = new ExampleHost().start();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void settingsPageRegistersTheDeviceAndClosingReportsIt() {
        Map<String, Object> out = (Map<String, Object>) AccountJobs.trustedDevice(host,
                new String[] {"settings", "safetydevice://registration", "safetydevice://close"});

        NXPTrustedDeviceSettingsResult result = (NXPTrustedDeviceSettingsResult) out.get("result");
        assertEquals(0, result.errorCode);
        assertEquals(NXPTrustedDeviceStatus.REGISTERED, result.result.status);
        // a new device gets the registration page, signed in through the sign-in server
        assertTrue(((String) out.get("url")).contains("registration"));
    }

    @Test
    public void statusOfAnAccountWithoutDevicesComesFromTheServer() {
        NXPTrustedDeviceStatusResult result = (NXPTrustedDeviceStatusResult) AccountJobs.trustedDevice(host, new String[] {"status"});

        assertEquals(0, result.errorCode);
        assertEquals(NXPTrustedDeviceStatus.NOT_REGISTERED_ANY_DEVICE, result.result.status);
    }

    @Test
    public void aGuestIsToldTrustedDevicesAreNotForGuestsWithoutAServerCall() {
        NXPTrustedDeviceStatusResult status = (NXPTrustedDeviceStatusResult) AccountJobs.trustedDevice(host, new String[] {"guest", "status"});
        Map<String, Object> settings = (Map<String, Object>) AccountJobs.trustedDevice(host, new String[] {"guest", "settings", "OK"});

        assertEquals(9302, status.errorCode);
        assertEquals(NXPTrustedDeviceStatus.UNKNOWN, status.result.status);
        assertEquals(9302, ((NXPTrustedDeviceSettingsResult) settings.get("result")).errorCode);
        assertTrue(host.server.received("/sdk/validateTrustedDevice.nx").isEmpty());
    }
}
