package kr.co.callalin.npaccount.auth.inappaccount;

import android.content.Context;

import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.session.NXToySessionManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import example.ExampleHost;
import example.TermsJobs;
import kr.co.callalin.npaccount.auth.account.NPInAppAccountInfo;
import kr.co.callalin.npaccount.auth.result.internal.ToyLoginResult;
import standin.TermsPaths;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * In-app accounts: two users of this device are kept; the game changes to the other, lists, removes one and all, and
 * its observer hears each change.
 */
@RunWith(RobolectricTestRunner.class)
public class InAppAccountTest {
    private ExampleHost host;
    private NPInAppAccount inApp;
    private final List<List<String>> heard = new ArrayList<>();
    private final NPInAppAccountObserver observer = list -> heard.add(guids(list));
    private ToyLoginResult first;
    private ToyLoginResult second;

    @Before
    public void setUp() {
        host = new ExampleHost().start();
        inApp = NPInAppAccount.getInstance();
        inApp.removeAllInAppAccountInfo();
        assertTrue(inApp.addInAppAccountChangeObserver(observer));
        first = signInNewGuest();
        inApp.saveInAppAccountCache();
        inApp.clearCurrentUser();
        second = signInNewGuest();
        inApp.saveInAppAccountCache();
    }

    @After
    public void tearDown() {
        inApp.removeInAppAccountChangeObserver(observer);
        inApp.removeAllInAppAccountInfo();
        NXToySessionManager.getInstance().onUpdateUser(null);
        host.stop();
    }

    /** A guest of a new device id: another user of this device. */
    private ToyLoginResult signInNewGuest() {
        RuntimeEnvironment.getApplication().getSharedPreferences("NXToyCommonPreference", Context.MODE_PRIVATE).edit()
                .remove("uuid").commit();
        return host.signIn();
    }

    private static List<String> guids(List<NPInAppAccountInfo> list) {
        List<String> out = new ArrayList<>();
        for (NPInAppAccountInfo info : list) out.add(info.getGuid());
        return out;
    }

    @Test
    public void changeListRemoveOneAndAllWithObserversTold() {
        assertNotEquals(first.result.guid, second.result.guid);
        assertEquals(Arrays.asList(second.result.guid, first.result.guid), guids(inApp.getInAppAccountInfoList()));
        TermsPaths.of(host.server).addTerm(1, "Terms of Service", false, false, 0);

        ToyLoginResult changed = ExampleHost.await(done -> inApp.changeInAppAccount(host.activity, first.result.guid,
                (result, info) -> {
                    done.accept(result);
                    return kotlin.Unit.INSTANCE;
                }));
        assertEquals(0, changed.errorCode);
        assertEquals(first.result.guid, changed.result.guid);
        assertEquals(first.result.npToken, changed.result.npToken);
        // the other account's terms, as the stand-in keeps them for it
        assertEquals(Collections.singletonMap(1, 0), TermsJobs.answers(changed.result.termsAgree));
        // the signed-in account stays until the game signs the other one in
        assertEquals(second.result.guid, NXToySessionManager.getInstance().getValidSession().getUserId());

        assertFalse(inApp.removeInAppAccountInfo(second.result.guid));
        assertTrue(inApp.removeInAppAccountInfo(first.result.guid));
        assertEquals(Collections.singletonList(second.result.guid), guids(inApp.getInAppAccountInfoList()));
        // observers read the list when they are told, on the main thread
        TermsJobs.settle();
        inApp.removeAllInAppAccountInfo();
        assertEquals(Collections.emptyList(), inApp.getInAppAccountInfoList());
        TermsJobs.settle();

        List<List<String>> expected = Arrays.asList(
                Collections.singletonList(first.result.guid),
                Arrays.asList(second.result.guid, first.result.guid),
                Collections.singletonList(second.result.guid),
                Collections.<String>emptyList());
        assertEquals(expected, heard.subList(heard.size() - 4, heard.size()));
        // a removed account's session ends at the server: its token no longer works
        assertNotEquals(first.result.npToken, host.server.account(first.result.npSN).npToken);
    }

    @Test
    public void changeToAnUnknownOrTheSignedInAccountIsRefused() {
        Object[] unknown = ExampleHost.await(done -> inApp.changeInAppAccount(host.activity, "404",
                (result, info) -> {
                    done.accept(new Object[]{result, info});
                    return kotlin.Unit.INSTANCE;
                }));
        assertEquals(NXToyErrorCode.INVALID_NPSN.getCode(), ((ToyLoginResult) unknown[0]).errorCode);
        assertNull(unknown[1]);

        ToyLoginResult same = ExampleHost.await(done -> inApp.changeInAppAccount(host.activity, second.result.guid,
                (result, info) -> {
                    done.accept(result);
                    return kotlin.Unit.INSTANCE;
                }));
        assertEquals(NXToyErrorCode.ALREADY_LOGIN.getCode(), same.errorCode);
    }
}
