package example;

import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiFunction;

import kr.co.callalin.android.sns.NPAuthListener;
import kr.co.callalin.npaccount.NPAccount;
import kr.co.callalin.npaccount.auth.result.NXToyBillingResult;
import kr.co.callalin.npaccount.listener.NXPBillingListener;
import kr.co.callalin.npaccount.nxads.NXPNXAds;
import kr.co.callalin.npaccount.auth.NXPProviderManager;
import kr.co.callalin.npaccount.listener.NXPCreateKakaoGuildChatListener;
import kr.co.callalin.npaccount.listener.NXPKakaoConnectionListener;
import kr.co.callalin.npaccount.listener.NXPKakaoConnectionStatusListener;
import kr.co.callalin.npaccount.listener.NXPKakaoFriendsListener;
import kr.co.callalin.npaccount.listener.NXPKakaoUserInfoListener;
import kr.co.callalin.npaccount.listener.NXPGetNgsmTokenListener;
import kr.co.callalin.npaccount.listener.NXPToyInitializeListener;
import kr.co.callalin.npaccount.livestream.result.NPLivestreamEventResult;
import kr.co.callalin.npaccount.security.NPNgsx;
import kr.co.callalin.npaccount.sns.NXPKakaoOptions;
import kr.co.callalin.npaccount.sns.NXPKakaoSocialManager;
import kr.co.callalin.toy.listener.NPListener;

import org.robolectric.shadows.ShadowDialog;

import static org.robolectric.Shadows.shadowOf;

/** The example game's jobs of the social area: Kakao social, livestream, game security, network report. */
final class SocialJobs {
    /** The example game's app id at the patch servers. */
    static final String PATCH_APP = "example-game";

    private SocialJobs() {
    }

    static void register(Map<String, BiFunction<ExampleHost, String[], Object>> jobs) {
        // livestream [stream [body]]: turns livestream on in the service, starts, subscribes and waits for the event
        jobs.put("livestream", (host, in) -> {
            host.server.serviceInfo().getAsJsonObject("livestreamUsage").addProperty("useIM", 1);
            enterToy();
            NPAccount account = NPAccount.getInstance();
            String stream = in.length > 0 ? in[0] : "guild-1";
            String body = in.length > 1 ? String.join(" ", Arrays.copyOfRange(in, 1, in.length)) : "{}";
            Map<String, Object> answer = new LinkedHashMap<>();
            answer.put("notifyConnectGame", account.notifyConnectGameLivestream("world-1", "channel-1"));
            NPLivestreamEventResult event = ExampleHost.await(done -> {
                account.registerLivestreamEvent("example", result -> {
                    answer.put("eventOnMainThread", Looper.myLooper() == Looper.getMainLooper());
                    done.accept(result);
                });
                answer.put("subscribe", account.subscribeLivestream(stream, body));
            });
            answer.put("event", event.getResult().getEventName());
            answer.put("eventBody", event.getResult().getBody());
            answer.put("unsubscribe", account.unsubscribeLivestream(stream, body));
            NPLivestreamEventResult target = ExampleHost.await(done -> {
                account.registerLivestreamSdkTargetEvent("lorralor", done::accept);
                answer.put("subscribeSdkTarget", account.subscribeLivestreamSdkTarget("lorralor"));
            });
            answer.put("sdkTargetEvent", target.getResult().getEventName());
            return answer;
        });
        // gameSecurity [contentId [nickName]]: starts (which starts the module), signs in as a guest, runs the module
        // and asks for the token
        jobs.put("gameSecurity", (host, in) -> {
            enterToy();
            host.signIn();
            NPAccount account = NPAccount.getInstance();
            Map<String, Object> answer = new LinkedHashMap<>();
            answer.put("run", ExampleHost.<List<Object>>await(done -> account.runGameSecurity(
                    in.length > 0 ? in[0] : "content-1", in.length > 1 ? in[1] : "player",
                    (ok, response, message) -> done.accept(Arrays.asList(ok, response, message)))));
            account.onPauseGameSecurity();
            account.onResumeGameSecurity();
            answer.put("token", ExampleHost.<Object>await(done -> account.getNgsmToken((NXPGetNgsmTokenListener) done::accept)));
            return answer;
        });
        // ngsx [gameCode]: the NGS-X module: initialize, run, a detection from its native side, token
        jobs.put("ngsx", (host, in) -> {
            NPNgsx ngsx = new NPNgsx();
            int gameCode = in.length > 0 ? Integer.parseInt(in[0]) : 1000;
            Map<String, Object> answer = new LinkedHashMap<>();
            answer.put("initialize", ExampleHost.<List<Object>>await(done -> ngsx.initialize(host.activity, gameCode,
                    (ok, response, message) -> done.accept(Arrays.asList(ok, response, message)))));
            answer.put("run", ExampleHost.<List<Object>>await(done -> ngsx.run("npa-code", "guid-1",
                    (ok, response, message) -> done.accept(Arrays.asList(ok, response, message)))));
            answer.put("detected", ExampleHost.<Object>await(done -> {
                ngsx.setNgsDetect(done::accept);
                com.callalin.ngsx.NgsX.getInst().onDetectCallback("detected by the example", false);
            }));
            answer.put("token", ExampleHost.<Object>await(done -> ngsx.getNgsToken(host.activity, done::accept)));
            return answer;
        });
        // kakao [guildId [message]]: a guest in Korea whose player signs in to Kakao: connection status, user info,
        // friends, options, the guild chat calls (agreeing to the nickname use on screen) and the KakaoTalk tab
        jobs.put("kakao", (host, in) -> {
            host.server.setCountry("KR");
            enterToy();
            host.signIn();
            NXPKakaoSocialManager kakao = NXPKakaoSocialManager.getInstance();
            String guild = in.length > 0 ? in[0] : "guild-1";
            String message = in.length > 1 ? String.join(" ", Arrays.copyOfRange(in, 1, in.length)) : "hello";
            Map<String, Object> answer = new LinkedHashMap<>();
            call(answer, "connectAsGuest", done -> kakao.connect(host.activity, (NXPKakaoConnectionListener) done::accept));
            call(answer, "kakaoLogin", done -> NXPProviderManager.getInstance().getKakaoProvider()
                    .login(host.activity, (NPAuthListener) (code, text, data) -> done.accept(code)));
            call(answer, "connectionStatus", done -> kakao.getConnectionStatus(host.activity, (NXPKakaoConnectionStatusListener) done::accept));
            call(answer, "userInfo", done -> kakao.getUserInfo(host.activity, (NXPKakaoUserInfoListener) done::accept));
            call(answer, "friends", done -> kakao.getFriends(host.activity, (NXPKakaoFriendsListener) done::accept));
            call(answer, "invitableFriends", done -> kakao.getInvitableFriends(host.activity, 0, 10, (NXPKakaoFriendsListener) done::accept));
            NXPKakaoOptions options = kakao.getOptions();
            options.getConnectPopupOptions().setEnabled(false);
            kakao.setOptions(options);
            answer.put("options", kakao.getOptions());
            call(answer, "createGuildChat", done -> {
                kakao.createGuildChat(host.activity, guild, "Guild " + guild, "nick", "world-1", null, null, null,
                        (NXPCreateKakaoGuildChatListener) done::accept);
                pressInDialog(host.activity.getString(com.callalin.npaccount.R.string.npres_kakao_nickname_agreement_confirm));
            });
            call(answer, "updateGuildChatProfile", done -> kakao.updateGuildChatProfile(host.activity, guild, "nick-2", "world-1", null, (NPListener) done::accept));
            call(answer, "sendGuildChatFeedMessage", done -> kakao.sendGuildChatFeedMessage(host.activity, guild, message, null, "world-1", (NPListener) done::accept));
            call(answer, "sendGuildChatTemplateMessage", done -> kakao.sendGuildChatTemplateMessage(host.activity, guild, "template-1", null, "world-1", (NPListener) done::accept));
            call(answer, "deleteGuildChat", done -> kakao.deleteGuildChat(host.activity, guild, "world-1", (NPListener) done::accept));
            call(answer, "openKakaoTalkChattingTab", done -> kakao.openKakaoTalkChattingTab(host.activity, (NPListener) done::accept));
            return answer;
        });
        // ads [userId [productId]]: ad attribution through the wrapper the example game bundles: the user id, an event,
        // and a payment's answer (nobody pays in the example, so no purchase is tracked); prints what the wrapper was told
        jobs.put("ads", (host, in) -> {
            StoreJobs.openStore(host);
            com.callalin.platform.nxads.NXAdsWrapper.takeCalls();
            NXPNXAds.setUserId(in.length > 0 ? in[0] : "player-1");
            NXPNXAds.trackingAdsEvent(host.activity, NXPNXAds.NXADS_EVENT_NAME_NPSN_COMPLETE);
            NXToyBillingResult paid = ExampleHost.await(done -> StoreJobs.pay(new String[] {in.length > 1 ? in[1] : "gem100"},
                    (NXPBillingListener) done::accept));
            NXPNXAds.trackingAdsPurchase(host.activity, paid);
            Map<String, Object> answer = new LinkedHashMap<>();
            answer.put("payment", paid.errorCode + " " + paid.errorText);
            answer.put("wrapper", com.callalin.platform.nxads.NXAdsWrapper.takeCalls());
            return answer;
        });
        // patcher [group [latestBuild]]: the patch servers hold the example's resource patch (files in the default group
        // and in the group "hd"); the engine's bridge sets the config, initialises, checks the version (first API), the
        // build and the resources of the group, starts a download and stops it, resumes it, and checks again; prints
        // the results as the engine's native side got them (the stop comes while the first file is on its way)
        jobs.put("patcher", (host, in) -> {
            String group = in.length > 0 ? in[0] : "hd";
            host.server.putPatchFile(PATCH_APP, "default", "config.json", "{\"level\":1}".getBytes(java.nio.charset.StandardCharsets.UTF_8));
            host.server.putPatchFile(PATCH_APP, "default", "intro.txt", "Welcome to the example game".getBytes(java.nio.charset.StandardCharsets.UTF_8));
            host.server.putPatchFile(PATCH_APP, "hd", "hd-textures.bin", new byte[20000]);
            host.server.setLatestBuild(PATCH_APP, in.length > 1 ? Integer.parseInt(in[1]) : 0);
            com.callalin.patcher.JavaNXPatcher patcher = new com.callalin.patcher.JavaNXPatcher();
            patcher.setConfig(false, PATCH_APP, true, "", "", "", new java.io.File(host.activity.getFilesDir(), "patches").getPath(),
                    false, "", "", 0, 1f, true, "");
            Map<String, Object> answer = new LinkedHashMap<>();
            answer.put("config", patcher.getConfig());
            patcher.init(host.activity);
            answer.put("init", PatcherEngine.until("PatcherInitResult"));
            patcher.checkVersion(host.activity, group);
            answer.put("checkVersion", PatcherEngine.until("CheckVersionOnResult"));
            patcher.checkBuild(host.activity);
            answer.put("checkBuild", PatcherEngine.until("CheckBuildResult"));
            patcher.checkResource(host.activity, new String[] {group}, false);
            answer.put("checkResource", PatcherEngine.until("CheckResourceResult"));
            PatcherEngine.startAndStopAtTheFirstFile(host, () -> patcher.startDownload(host.activity),
                    () -> patcher.stopDownload(host.activity));
            answer.put("startAndStop", PatcherEngine.until("NewOnComplete"));
            patcher.resumeDownload(host.activity);
            answer.put("resume", PatcherEngine.until("NewOnComplete"));
            patcher.checkResource(host.activity, new String[] {group}, true);
            answer.put("checkAgain", PatcherEngine.until("CheckResourceResult"));
            return answer;
        });
        // kakaoSocial [disconnect-cancel]: the player signs in with Kakao (NPAccount.loginWithType) in Korea; Kakao
        // starts, is connected to the account as its social link (confirming the popup), then status, user info,
        // friends, invitable friends, an invite to a friend not on the list, the message settings, disconnect
        // (confirmed, or cancelled) and logout
        jobs.put("kakaoSocial", (host, in) -> {
            host.server.setCountry("KR");
            enterToy();
            NXPKakaoSocialManager kakao = NXPKakaoSocialManager.getInstance();
            Map<String, Object> answer = new LinkedHashMap<>();
            call(answer, "loginWithType", done -> NPAccount.getInstance().loginWithType(
                    com.callalin.core.requestpostman.constants.NXToyLoginType.LoginTypeKakao.getValue(), (NPListener) done::accept));
            kakao.startKakao(host.activity);
            String confirm = host.activity.getString(com.callalin.npaccount.R.string.confirm);
            String cancel = host.activity.getString(com.callalin.npaccount.R.string.npres_cancel);
            call(answer, "connect", done -> {
                kakao.connect(host.activity, (NXPKakaoConnectionListener) done::accept);
                pressInDialog(confirm);
            });
            call(answer, "connectionStatus", done -> kakao.getConnectionStatus(host.activity, (NXPKakaoConnectionStatusListener) done::accept));
            call(answer, "userInfo", done -> kakao.getUserInfo(host.activity, (NXPKakaoUserInfoListener) done::accept));
            call(answer, "friends", done -> kakao.getFriends(host.activity, (NXPKakaoFriendsListener) done::accept));
            call(answer, "invitableFriends", done -> kakao.getInvitableFriends(host.activity, 0, 10, (NXPKakaoFriendsListener) done::accept));
            call(answer, "sendInviteMessage", done -> {
                kakao.sendInviteMessage(host.activity, "mk-nobody", "template-1", new java.util.HashMap<>(), (NPListener) done::accept);
                pressInDialog(confirm);
            });
            call(answer, "messageSettings", done -> kakao.showKakaoMessageSettings(host.activity,
                    (kr.co.callalin.npaccount.listener.NXPKakaoMessageSettingsListener) done::accept));
            boolean cancelDisconnect = in.length > 0 && in[0].equals("disconnect-cancel");
            call(answer, "disconnect", done -> {
                kakao.disconnect(host.activity, (NPListener) done::accept);
                pressInDialog(cancelDisconnect ? cancel : confirm);
            });
            call(answer, "statusAfterDisconnect", done -> kakao.getConnectionStatus(host.activity, (NXPKakaoConnectionStatusListener) done::accept));
            call(answer, "logout", done -> NPAccount.getInstance().logout((NPListener) done::accept));
            answer.put("kakaoPlayerAfterLogout", NXPProviderManager.getInstance().getKakaoProvider().getCurrentPlayerId());
            return answer;
        });
        // ping [country [sampleRate]]: starts with the sample rate and prints the NXLog_PingReport logs sent
        jobs.put("ping", (host, in) -> {
            host.server.setCountry(in.length > 0 ? in[0] : "KR");
            host.server.serviceInfo().addProperty("networkCheckSampleRate", in.length > 1 ? Integer.parseInt(in[1]) : 100);
            enterToy();
            List<String> reports = new ArrayList<>();
            for (int i = 0; i < 1000 && reports.size() < 11; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                reports.clear();
                for (String body : host.server.analytics()) {
                    for (String line : body.split("\n")) if (line.contains("\"type\":\"NXLog_PingReport\"")) reports.add(line);
                }
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    throw new IllegalStateException(e);
                }
            }
            return reports;
        });
    }

    /** Runs one call of a job; a call whose listener does not answer is reported as such. */
    private static void call(Map<String, Object> answer, String name, java.util.function.Consumer<java.util.function.Consumer<Object>> call) {
        try {
            answer.put(name, ExampleHost.<Object>await(call));
        } catch (IllegalStateException e) {
            answer.put(name, e.getMessage());
        }
    }

    /** Presses the control with the text in the dialog on screen, as the player does. */
    static void pressInDialog(String text) {
        // a dialog shown before and closed since is not the one to press
        for (int i = 0; i < 500 && (ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing()); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null) return;
        // the SDK's dialog buttons swallow clicks closer together than 600 ms
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        android.view.View button = find(dialog.getWindow().getDecorView(), text);
        if (button != null) button.performClick();
    }

    private static android.view.View find(android.view.View view, String text) {
        if (view instanceof android.widget.TextView && text.contentEquals(((android.widget.TextView) view).getText())
                && view.hasOnClickListeners()) return view;
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                android.view.View found = find(group.getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static Object enterToy() {
        return ExampleHost.<Object>await(done -> NPAccount.getInstance().enterToy((NXPToyInitializeListener) done::accept));
    }
}
