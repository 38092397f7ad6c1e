package com.callalin.core.session;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.callalin.core.android.NXPApplicationManager;
import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.core.requestpostman.interfaces.NXPToyTokenUpdateEvent;
import com.callalin.core.requestpostman.request.NXPAuthRequestCredential;
import com.callalin.core_ktx.core.networking.NXPToyTokenEventPublisherImpl;
import com.callalin.platform.auth.NXPUpdatedUser;
import com.google.gson.Gson;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps the signed-in user's session, stored in the app's preferences so it survives a restart,
 * and tells the observers when it changes.
 */
public class NXToySessionManager {

    private static final String PREFERENCE_NAME = "NXToySessionPref";
    private static final String KEY_SESSION = "session";

    private static final NXToySessionManager instance = new NXToySessionManager();

    private final Gson gson = new Gson();
    private final CopyOnWriteArrayList<NXPToySessionObserver> observers = new CopyOnWriteArrayList<>();

    @Nullable
    private NXToySession session;

    /**
     * A credential set for a while (onUpdateCredential) that requests use instead of the session's.
     */
    @Nullable
    private NXPAuthRequestCredential temporaryCredential;

    private NXToySessionManager() {
        // A token the request postman refreshed replaces the signed-in user's.
        NXPToyTokenEventPublisherImpl.INSTANCE.addToyTokenUpdateEventListener(new NXPToyTokenUpdateEvent() {
            @Override
            public void onUpdateToken(@Nullable String guid, @NonNull String npToken) {
                NXToySession current = getValidSession();
                if (guid != null && current != null && guid.equals(current.getUserId())) {
                    onUpdateUser(new NXPUpdatedUser.Builder().setUserId(guid).setNpToken(npToken).build());
                }
            }

            @Override
            public void onDeleteToken(@Nullable String guid, @NonNull String npToken) {
            }
        });
    }

    public static NXToySessionManager getInstance() {
        return instance;
    }

    /**
     * The user who would be signed in automatically, as the Nexon OTP check sees it.
     */
    public static class OtpUserSession {
        private final int type;
        private final long memberSNForAutoSignIn;
        private final String platformUserIdForAutoSignIn;

        OtpUserSession(@NonNull NXToySession session) {
            type = session.getType();
            long memberSN = session.getNexonSn();
            if (memberSN == 0 && session.getNjUserInfo() != null) {
                memberSN = session.getNjUserInfo().memberSN;
            }
            memberSNForAutoSignIn = memberSN;
            platformUserIdForAutoSignIn = session.getUserId() == null ? "" : session.getUserId();
        }

        public int getType() {
            return type;
        }

        public long getMemberSNForAutoSignIn() {
            return memberSNForAutoSignIn;
        }

        public String getPlatformUserIdForAutoSignIn() {
            return platformUserIdForAutoSignIn;
        }
    }

    /**
     * @return the current session; a not-signed-in one (type LoginTypeNotLogined) when nobody is
     * signed in
     */
    @NonNull
    public synchronized NXToySession getSession() {
        if (session != null) {
            return session;
        }
        NXToySession loaded = load();
        // Kept only once it could be read from the preferences (the context is known).
        if (getPreferences() != null) {
            session = loaded;
        }
        return loaded;
    }

    /**
     * @return the current session when a user is signed in with a token, else null
     */
    @Nullable
    public NXToySession getValidSession() {
        NXToySession current = getSession();
        if (current.getType() == NXToyLoginType.LoginTypeNotLogined.getValue()
                || current.getUserId() == null || current.getUserId().isEmpty()
                || current.getNptoken() == null || current.getNptoken().isEmpty()) {
            return null;
        }
        return current;
    }

    @NonNull
    public OtpUserSession getOtpUserSession() {
        return new OtpUserSession(getSession());
    }

    /**
     * @return the credential requests are sent with: the temporary one while set, else the
     * session's guid and token (null when nobody is signed in)
     */
    @NonNull
    public synchronized NXPAuthRequestCredential getAuthRequestCredential() {
        if (temporaryCredential != null) {
            return temporaryCredential;
        }
        NXToySession valid = getValidSession();
        if (valid == null) {
            return new NXPAuthRequestCredential(null, null);
        }
        return new NXPAuthRequestCredential(valid.getUserId(), valid.getNptoken());
    }

    public synchronized void onUpdateCredential(@NonNull NXPAuthRequestCredential credential) {
        temporaryCredential = credential;
    }

    public synchronized void onDiscardCredential() {
        temporaryCredential = null;
    }

    /**
     * Signs the user out (null), signs another user in (a user id other than the current one), or
     * updates the current user's session. Stores the result and tells the observers.
     */
    public void onUpdateUser(@Nullable NXPUpdatedUser user) {
        NXToySession updated;
        boolean changed;
        synchronized (this) {
            NXToySession current = getSession();
            if (user == null) {
                updated = new NXToySession();
                changed = true;
            } else {
                boolean otherUser = user.getUserId() != null && !user.getUserId().equals(current.getUserId());
                updated = otherUser ? new NXToySession() : new NXToySession(current);
                if (user.getUserId() != null) {
                    updated.setUserId(user.getUserId());
                }
                if (user.getNpToken() != null) {
                    updated.setNptoken(user.getNpToken());
                }
                if (user.getLoginType() != null) {
                    updated.setType(user.getLoginType());
                }
                if (user.getLoginTermsList() != null) {
                    updated.setLoginTermsList(user.getLoginTermsList());
                }
                if (user.getUmKey() != null) {
                    updated.setUmKey(user.getUmKey());
                }
                if (user.getNpaCode() != null) {
                    updated.setNpaCode(user.getNpaCode());
                }
                if (user.getSessionToken() != null) {
                    updated.setSessionToken(user.getSessionToken());
                }
                if (user.getMember() != null) {
                    updated.setNexonMember(user.getMember().serialNumber, user.getMember().authLevel,
                            user.getMember().nickName);
                }
                changed = otherUser;
            }
            session = updated;
            save(updated);
        }

        NXToySession notified = getValidSession();
        for (NXPToySessionObserver observer : observers) {
            if (changed) {
                observer.onChange(notified);
            } else if (notified != null) {
                observer.onUpdate(notified);
            }
        }
    }

    public void addToySessionObserver(@NonNull NXPToySessionObserver observer) {
        if (!observers.contains(observer)) {
            observers.add(observer);
        }
    }

    public void removeToySessionObserver(@NonNull NXPToySessionObserver observer) {
        observers.remove(observer);
    }

    @Nullable
    private SharedPreferences getPreferences() {
        Context context = NXPApplicationManager.getInstance().getApplicationContext();
        return context == null ? null : context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    @NonNull
    private NXToySession load() {
        SharedPreferences preferences = getPreferences();
        String json = preferences == null ? null : preferences.getString(KEY_SESSION, null);
        if (json != null) {
            try {
                NXToySession stored = gson.fromJson(json, NXToySession.class);
                if (stored != null) {
                    return stored;
                }
            } catch (Exception ignored) {
            }
        }
        return new NXToySession();
    }

    private void save(@NonNull NXToySession toSave) {
        SharedPreferences preferences = getPreferences();
        if (preferences != null) {
            preferences.edit().putString(KEY_SESSION, gson.toJson(toSave)).apply();
        }
    }
}
