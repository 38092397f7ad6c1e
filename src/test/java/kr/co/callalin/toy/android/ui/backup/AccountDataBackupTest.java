package kr.co.callalin.toy.android.ui.backup;

import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.result.NXToyResult;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicReference;

import example.AccountJobs;
import example.AccountScreens;
import kr.co.callalin.npaccount.NPAccount;
import kr.co.callalin.toy.listener.NPListener;
import example.ExampleHost;
import kr.co.callalin.npaccount.auth.result.NXToyCreateMGTokenResult;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Game data backup and restore, from NPAccount.showDataBackup / showDataRestore against the stand-in. */
@RunWith(RobolectricTestRunner.class)
@SuppressWarnings("unchecked")
public class AccountDataBackupTest {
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
    public void backupShowsTheTokenInGroupsOfFourAndItsExpiry() {
        host.signIn();
        AtomicReference<Object> answer = new AtomicReference<>();
        NPAccount.getInstance().showDataBackup(host.activity, null, (NPListener) answer::set);
        AccountScreens.settle();
        List<String> texts = AccountScreens.texts(AccountScreens.topDialog());
        AccountScreens.press(AccountScreens.topDialog().getWindow().getDecorView(), "closeBtn");

        NXToyCreateMGTokenResult result = (NXToyCreateMGTokenResult) answer.get();
        String token = result.result.mgToken;
        String expiry = new SimpleDateFormat("yyyy.MM.dd HH:mm", Locale.US) {{ setTimeZone(TimeZone.getTimeZone("UTC")); }}
                .format(new Date(result.result.expirationDate));
        assertEquals(0, result.errorCode);
        assertTrue(texts.contains(token.substring(0, 4) + " " + token.substring(4, 8) + " " + token.substring(8, 12) + " " + token.substring(12)));
        assertTrue(texts.contains("Valid until. " + expiry + " (UTC+0)"));
    }

    @Test
    public void restoreSignsThisDeviceInToTheBackedUpAccount() {
        Map<String, Object> out = (Map<String, Object>) AccountJobs.dataRestore(host,
                new String[] {"type", "etMgToken=@token", "press", "btRestore", "press", "Restore", "press", "OK"});

        NXToyResult result = (NXToyResult) out.get("result");
        assertEquals(0, result.errorCode);
        assertEquals(out.get("backedUpGuid"), out.get("signedInGuid"));
        assertEquals(1, host.server.received("/sdk/migration.nx").size());
    }

    @Test
    public void anUnknownCodeShowsTheServersErrorAndRestoresNothing() {
        Map<String, Object> out = (Map<String, Object>) AccountJobs.dataRestore(host,
                new String[] {"type", "etMgToken=AAAA BBBB CCCC DDDD", "press", "btRestore"});

        assertEquals("NPDataRestoreDialog", out.get("screen"));
        assertTrue(((List<String>) out.get("texts")).contains("The code is not valid."));
        assertNull(out.get("result"));
        assertTrue(host.server.received("/sdk/migration.nx").isEmpty());
    }

    @Test
    public void cancellingTheConfirmationRestoresNothingAndClosingAnswersRestoreCancel() {
        Map<String, Object> out = (Map<String, Object>) AccountJobs.dataRestore(host,
                new String[] {"type", "etMgToken=@token", "press", "btRestore", "press", "Cancel", "press", "closeBtn"});

        assertEquals(NXToyErrorCode.RESTORE_CANCEL.getCode(), ((NXToyResult) out.get("result")).errorCode);
        assertTrue(host.server.received("/sdk/migration.nx").isEmpty());
    }
}
