/*
 * Connects the Kakao game SDK to the NPAuthPlugin contract. Each operation calls the SDK
 * asynchronously and reports to an NPAuthListener with an NXToyErrorCode value, a detail string
 * and an optional Bundle. Login, user info and friend queries first run refreshLocalPlayer, which
 * fails with KAKAO_NOT_CONNECTED unless the SDK session is logged in. A successful refresh also
 * stores a logged-in flag in SharedPreferences, which isConnectionSupported reads later. Invitable
 * friend profiles are cached in memory by member key as pages load, so sendInviteMessage can only
 * target friends from pages loaded since the last offset-0 load or logout.
 */
package kr.co.callalin.android.sns.kakao;

import static com.callalin.core.requestpostman.constants.NXToyErrorCode.SUCCESS;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.kakaogame.KGError;
import com.kakaogame.KGIdpProfile;
import com.kakaogame.KGKakaoAuthType;
import com.kakaogame.KGKakaoGuildChat;
import com.kakaogame.KGKakaoInvitation;
import com.kakaogame.KGKakaoProfile;
import com.kakaogame.KGKakaoTalkMessage;
import com.kakaogame.KGLocalPlayer;
import com.kakaogame.KGPlayer;
import com.kakaogame.KGResult;
import com.kakaogame.KGSession;
import com.kakaogame.KGSessionForCustomUI;
import com.callalin.core.locale.NXLocale;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.core.toylog.ToyLog;
import com.callalin.core.util.NXActivityUtil;
import com.callalin.core.util.NXStringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import kr.co.callalin.android.sns.NPAuthFriendsListener;
import kr.co.callalin.android.sns.NPAuthListener;
import kr.co.callalin.android.sns.NPAuthPlugin;
import kr.co.callalin.npaccount.NPAccount;
import kr.co.callalin.npaccount.NXToyLocaleManager;

/**
 * One instance owns the preferences and the invitable-friend cache, so the load and invite calls
 * that share the cache must use the same instance.
 */
public class NXPKakao extends NPAuthPlugin {
	/**
	 * Returned by getServiceName as the plugin's identifier.
	 */
	public static final String SERVICE_NAME = "kakao";

	/**
	 * Private preferences file that holds the logged-in flag and the set of nickname agreements;
	 * it is opened once in the constructor.
	 */
	private static final String KAKAO_PREF_NAME = "nxpKakaoPreferences";
	// Key for nickname agreement PlayerId Store
	private static final String PREF_KEY_NICKNAME_AGREEMENTS = "PREF_KEY_NICKNAME_AGREEMENTS";
	// If PlayerId exists, Store key of this flag
	private static final String PREF_KEY_HAS_LOGGED_IN = "PREF_KEY_HAS_LOGGED_IN";

	/**
	 * Public Bundle keys that callers use to read results; the member key is also the key of the
	 * invitable-friend cache and the argument sendInviteMessage expects.
	 */
	public static final String KEY_MEMBER_KEY = "KEY_MEMBER_KEY";
	public static final String KEY_PROFILE_IMAGE_URL = "KEY_PROFILE_IMAGE_URL";
	public static final String KEY_IS_ALLOWED_MESSAGE = "KEY_IS_ALLOWED_MESSAGE";
	public static final String KEY_REMAINING_INVITE_COUNT = "KEY_REMAINING_INVITE_COUNT";
	public static final String KEY_REMAINING_GROUP_MESSAGE_COUNT = "KEY_REMAINING_GROUP_MESSAGE_COUNT";
	public static final String KEY_INVITABLE_FRIENDS_COUNT = "KEY_INVITABLE_FRIENDS_COUNT";
	/**
	 * Holds an ArrayList of Bundles: getFriends entries carry only "KEY_ID", while
	 * invitable-friend entries carry member key, nickname and profile image URL.
	 */
	public static final String KEY_FRIEND_LIST = "KEY_FRIEND_LIST";

	/**
	 * Backs both the logged-in flag and the nickname agreement set; it is shared by every method
	 * that reads or writes them.
	 */
	private final SharedPreferences preferences;

	/**
	 * Set only after a successful session start and never reset in this class, not even by logout;
	 * a failed start leaves it false so the next initialize retries.
	 */
	private boolean initialized = false;

	/**
	 * Hash map for invitable friend list search.
	 */
	private final HashMap<String, KGKakaoProfile> invitableFriends;

	/**
	 * The given context is used only to open preferences; later SDK-facing calls use
	 * applicationContext from the superclass.
	 */
	public NXPKakao(@NonNull Context context) {
		super(context);
        invitableFriends = new HashMap<>();
        preferences = context.getSharedPreferences(KAKAO_PREF_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * @return It returns the serviceCode of SNS.
	 */
	@Override
	public int getProviderCode() {
		// Provider code comes from the login type enum rather than a literal, so it stays in step
		// with the server-side type list.
		return NXToyLoginType.LoginTypeKakao.getValue();
	}

	/**
	 * @return It returns the service name of SNS.
	 */
	@Override
	public String getServiceName() {
		return SERVICE_NAME;
	}

	/**
	 * @return It returns availability of Kakao. Returns true if the selected locale or the device locale is Korean,
	 *         the country is Korea, or Kakao has been logged in before; otherwise false.
	 */
	public boolean isConnectionSupported() {
		// Any single condition enables Kakao, so a stored login keeps it available after a locale
		// change; e.g. device in English, selected locale English, country elsewhere, but
		// hasLoggedIn true gives true.
		NXLocale.LOCALE locale = NXToyLocaleManager.getInstance(applicationContext).getLocale();
		NXLocale.LOCALE deviceLocale = NXLocale.getLocaleCode(Locale.getDefault().toString());
		NXLocale.COUNTRY country = NXToyLocaleManager.getInstance(applicationContext).getCountry();

		// The flag is written by refreshLocalPlayer on success and is never cleared in this class,
		// logout included.
		boolean hasLoggedIn = preferences.getBoolean(PREF_KEY_HAS_LOGGED_IN, false);
		ToyLog.d("NXPKakao.isConnectionSupported, locale:" + locale.name()
				 + ", deviceLocale:" + deviceLocale.name()
				 + ", country:" + country.name()
				 + ", hasLoggedIn:" + hasLoggedIn);

		boolean result = (locale == NXLocale.LOCALE.KO_KR)
				|| (deviceLocale == NXLocale.LOCALE.KO_KR)
				|| (country == NXLocale.COUNTRY.Korea)
				|| (hasLoggedIn);

		return result;
	}

	/**
	 * initialize sdk.
	 */
	public void initialize(@NonNull Activity activity, final NPAuthListener npAuthListener) {
		// A second call reports success straight away on the caller's thread without starting the
		// SDK again.
		if (initialized) {
			ToyLog.d("NXPKakao.initialize - Already initialized");
			if (npAuthListener != null) {
				npAuthListener.onResult(SUCCESS.getCode(), "", null);
			}
		} else {
			// The flag is set inside the callback, so calls made before the callback arrives still
			// see initialized as false.
			KGSession.start(activity, result -> {
				if (result.isSuccess()) {
					initialized = true;
					ToyLog.d("NXPKakao.onSessionStart, result:" + result.isSuccess());
					if (npAuthListener != null) {
						npAuthListener.onResult(SUCCESS.getCode(), "", null);
					}
				} else {
					int errorCode = result.getResultCode();
					ToyLog.e("NXPKakao.onSessionStart, result:" + result.isSuccess()
							 + ", errorCode:" + errorCode);
					if (npAuthListener != null) {
						// Unlike the other methods, this failure passes the raw SDK result code
						// through rather than mapping it to an NXToyErrorCode.
						npAuthListener.onResult(errorCode, "initialize is failed, kakao result code is " + errorCode, null);
					}
				}
			});
		}
	}

	/**
	 * login kakao.
	 */
	@Override
	public void login(final Activity activity, final NPAuthListener npSnsAuthListener) {
		// Tries a silent refresh first. If the SDK session is already logged in and the profile
		// refresh works, success is reported with no UI. Any refresh failure, including
		// KAKAO_NOT_CONNECTED, falls through to the interactive login.
		NPAuthListener refreshListener = (int errorCode, String errorDetail, Bundle extraData) -> {
			if (errorCode == SUCCESS.getCode()) {
				// 카카오 세션 로그인 되어 있음
				String playerId = extraData.getString("KEY_ID");
	        	ToyLog.d("Kakao is already logged in, playerId:" + playerId);

				// refresh 성공, 카카오 로그인 성공
				if (npSnsAuthListener != null) {
					npSnsAuthListener.onResult(SUCCESS.getCode(), "", extraData);
				}
			} else {
				// 카카오 로그인 시작
				loginKakao(activity, npSnsAuthListener);
			}
		};

		// The application context is passed so the refresh does not hold on to the activity.
		refreshLocalPlayer(activity.getApplicationContext(), refreshListener);
	}

	/**
	 * After an interactive SDK login, refreshes the profile so the caller gets the same Bundle as
	 * the already-logged-in path and the logged-in flag is stored.
	 */
	private void loginKakao(@NonNull Activity activity, final NPAuthListener npSnsAuthListener) {
		KGSessionForCustomUI.loginKakao(activity, KGKakaoAuthType.KakaoAllType, loginResult -> {
			if (loginResult.isSuccess()) {
		 		// The member key is read here only for the log; the result Bundle's values come
		 		// from the refresh that follows.
		 		KGLocalPlayer localPlayer = KGLocalPlayer.getCurrentPlayer();
	        	String memberKey = localPlayer.getMemberKey();
	        	ToyLog.d("Kakao loginKakao is success, memberKey:" + memberKey);

				// Refresh errors are passed on unchanged, so a profile failure after a successful
				// login is reported as a login failure.
				refreshLocalPlayer(applicationContext, (int _errorCode, String _errorDetail, Bundle _extraData) -> {
					if (_errorCode == SUCCESS.getCode()) {
			        	String playerId = _extraData.getString("KEY_ID");
			        	ToyLog.d("Kakao login is success, playerId:" + playerId);

						// refresh 후 카카오 로그인 성공
						if (npSnsAuthListener != null) {
							npSnsAuthListener.onResult(SUCCESS.getCode(), "", _extraData);
						}
					} else {
						ToyLog.e("Kakao login is failed, errorCode:" + _errorCode + ", errorDetail:" + _errorDetail);

						// refresh 동작 실패, 카카오 로그인 실패
						if (npSnsAuthListener != null) {
							npSnsAuthListener.onResult(_errorCode, _errorDetail, null);
						}
					}
				});
			} else {
	        	// SDK codes are folded into two values: KGError.CANCELED becomes
	        	// KAKAO_LOGIN_CANCELED and every other code becomes KAKAO_LOGIN_FAILED; the detail
	        	// is fixed text, not the SDK message.
	        	KGResult<?> kgResult = loginResult;
				int errorCode = kgResult.getResultCode();
				if (errorCode == KGError.CANCELED) {
					errorCode = NXToyErrorCode.KAKAO_LOGIN_CANCELED.getCode();
				} else {
					errorCode = NXToyErrorCode.KAKAO_LOGIN_FAILED.getCode();
				}
				ToyLog.e("Kakao login is failed, errorCode: " + errorCode + ", errorDetail: loginKakao KGResultCallback.onSuccess() isFailure().");

				// 카카오 로그인 실패
				if (npSnsAuthListener != null) {
					npSnsAuthListener.onResult(errorCode, "loginKakao KGResultCallback.onSuccess() isFailure().", null);
				}
			}
		});
	}

	/**
	 * logout kakao.
	 */
	@Override
	public void logout(Context context, final NPAuthListener npSnsAuthListener) {
		// SDK logout needs a running Activity, which is taken from the NPAccount singleton; the
		// context parameter is not used.
		if (NPAccount.getInstance() == null) {
			int errorCode = NXToyErrorCode.KAKAO_LOGOUT_FAILED.getCode();
			ToyLog.e("Kakao logout is failed, errorCode: " + errorCode + ", errorDetail: NPAccount is null.");
			if (npSnsAuthListener != null) {
				npSnsAuthListener.onResult(errorCode, "NPAccount is null.", null);
			}
			return;
		}

		Activity activity = NPAccount.getInstance().getActivity();
		if (NXActivityUtil.isNotRunningActivity(activity)) {
			int errorCode = NXToyErrorCode.KAKAO_LOGOUT_FAILED.getCode();
			ToyLog.e("Kakao logout is failed, errorCode: " + errorCode + ", errorDetail: Activity is not running");
			if (npSnsAuthListener != null) {
				npSnsAuthListener.onResult(errorCode, "Activity is not running", null);
			}
			return;
		}

		// The cache is cleared before the SDK call and whatever its outcome, so after logout
		// sendInviteMessage fails until a page is loaded again.
		clearInvitableFriends();
		KGSessionForCustomUI.logout(activity, result -> {
			// Starts as success and only changes on an SDK failure; in both cases the listener
			// gets the SDK result message as detail.
			int errorCode = SUCCESS.getCode();
			if (result.isSuccess()) {
				ToyLog.d("Kakao logout is success.");
			} else {
				errorCode = NXToyErrorCode.KAKAO_LOGOUT_FAILED.getCode();
				ToyLog.e("Kakao logout is failed, errorCode: " + errorCode + ", errorDetail: " + result.getResultMessage());
			}

			if (npSnsAuthListener != null) {
				npSnsAuthListener.onResult(errorCode, result.getResultMessage(), null);
			}
		});
	}

	/**
	 * @return It returns currently logged PlayerId.
	 */
	@Nullable
	public String getCurrentPlayerId() {
		// Returns null when the SDK has no current player, for example before login.
		KGLocalPlayer localPlayer = KGLocalPlayer.getCurrentPlayer();
		if(localPlayer == null) {
			ToyLog.d("NXPKakao.getCurrentPlayerId - currentPlayer is null");
			return null;
		}

		String playerId = localPlayer.getPlayerId();
		// Logged at the dd level because the value identifies the user.
		ToyLog.dd("NXPKakao.getCurrentPlayerId, playerId:" + playerId);
		return playerId;
	}

	/**
	 * @return It returns currently MemberKey.
	 */
	@Nullable
	public String getCurrentMemberKey() {
		final KGLocalPlayer localPlayer = KGLocalPlayer.getCurrentPlayer();
		if(localPlayer == null) {
			ToyLog.d("NXPKakao.getCurrentMemberKey - currentPlayer is null");
			return null;
		}

		String memberKey = localPlayer.getMemberKey();
		ToyLog.dd("NXPKakao.getCurrentMemberKey, memberKey:" + memberKey);
		return memberKey;
	}

	/**
	 * refresh to get new scopes.
	 */
	public void refreshLocalPlayer(@NonNull final Context context, final NPAuthListener npSnsAuthListener) {
		// Guard: the listener gets KAKAO_NOT_CONNECTED synchronously and the SDK is not called.
		if (! isConnected()) {
            if (npSnsAuthListener != null) {
                npSnsAuthListener.onResult(NXToyErrorCode.KAKAO_NOT_CONNECTED.getCode(), "Kakao is not connected", null);
            }
			return;
		}

        KGIdpProfile.refreshLocalIdpProfile(result -> {
        	int errorCode = 0;
            if (result.isSuccess()) {
	        	KGLocalPlayer localPlayer = KGLocalPlayer.getCurrentPlayer();
	        	String playerId = localPlayer.getPlayerId();
	        	String memberKey = localPlayer.getMemberKey();
	        	ToyLog.d("refreshLocalPlayer is success, playerId: " + playerId + ", memberKey: " + memberKey);

	        	errorCode = SUCCESS.getCode();
                // commit writes synchronously, so the flag is stored before the listener runs and
                // before isConnectionSupported can next read it.
                preferences.edit().putBoolean(PREF_KEY_HAS_LOGGED_IN, true).commit();
	        	if (npSnsAuthListener != null) {
					// The Bundle is built only when a listener exists, but the flag above is
					// stored either way.
					Bundle bundle = new Bundle();
					bundle.putString("KEY_ID", playerId);
					bundle.putString(KEY_MEMBER_KEY, memberKey);
					npSnsAuthListener.onResult(errorCode, "", bundle);
        		}
	        } else {
	        	// Same cancel/failure folding as loginKakao, except that the SDK message is passed
	        	// on as detail.
	        	KGResult kgResult = (KGResult) result;
				errorCode = kgResult.getResultCode();
				if (errorCode == KGError.CANCELED) {
					errorCode = NXToyErrorCode.KAKAO_LOGIN_CANCELED.getCode();
				} else {
					errorCode = NXToyErrorCode.KAKAO_LOGIN_FAILED.getCode();
				}
				ToyLog.e("Kakao refreshLocalPlayer is failed, errorCode: " + errorCode + ", errorDetail: " + kgResult.getResultMessage());
				if (npSnsAuthListener != null) {
					npSnsAuthListener.onResult(errorCode, kgResult.getResultMessage(), null);
				}
	        }
        });
	}

	/**
	 * Passes user information to the listener.
	 */
	@Override
	public void getUserInfo(Context context, final NPAuthListener npSnsAuthListener) {
		// Failures from the refresh, including not connected, go to the caller unchanged.
		NPAuthListener authListener = (int errorCode, String errorDetail, Bundle extraData) -> {
			if (errorCode != SUCCESS.getCode()) {
				if (npSnsAuthListener != null) {
					npSnsAuthListener.onResult(errorCode, errorDetail, extraData);
				}
				return;
			}

			KGLocalPlayer localplayer = KGLocalPlayer.getCurrentPlayer();
			String playerId = localplayer.getPlayerId();
			String memberKey = localplayer.getMemberKey();
			ToyLog.d("Kakao getUserInfo is success, playerId: " + playerId + ", memberKey: " + memberKey);

			if (npSnsAuthListener != null) {
				// The IdP profile is cast to the Kakao profile type to read nickname, images,
				// message permission and remaining counts.
				KGKakaoProfile kakaoProfile = (KGKakaoProfile) localplayer.getIdpProfile();

				Bundle bundle = new Bundle();
				bundle.putString("KEY_ID", playerId);
				bundle.putString(KEY_MEMBER_KEY, memberKey);
				bundle.putString("KEY_PERSON_NAME", kakaoProfile.getNickname());
				bundle.putString(KEY_PROFILE_IMAGE_URL, kakaoProfile.getProfileImageUrl());
				bundle.putString("KEY_PICTURE_URL", kakaoProfile.getThumbnailImageUrl());
				bundle.putBoolean(KEY_IS_ALLOWED_MESSAGE, kakaoProfile.isAllowedMessage());
				bundle.putInt(KEY_REMAINING_INVITE_COUNT, kakaoProfile.getRemainingInviteCount());
				bundle.putInt(KEY_REMAINING_GROUP_MESSAGE_COUNT, kakaoProfile.getRemainingGroupMessageCount());
				// The token is read synchronously from the SDK session when the Bundle is built.
				bundle.putString("KEY_ACCESSTOKEN", getAccessToken());
				npSnsAuthListener.onResult(SUCCESS.getCode(), "", bundle);
			}
		};

		refreshLocalPlayer(context, authListener);
	}

	/**
	 * Does nothing and never calls the listener; the token is available synchronously from the
	 * no-argument getAccessToken.
	 */
	@Override
	public void getAccessToken(Context context, NPAuthListener npAuthListener) {
		// unsupported
	}

	/**
	 * @return It returns access token.
	 */
	public String getAccessToken() {
		return KGSession.getAccessToken();
	}

	@Override
	public boolean needToLinkMemIdToNpsn() {
		return true;
	}

	@Override
	public boolean supportSocialConnectWithGuest() { return false; }


	/**
	 * Check Is valid token.
	 */
	@Override
	public void isConnect(Context context, NPAuthListener npSnsAuthListener) {
		// The result is delivered only through the listener, so with no listener there is nothing
		// to do.
		if (npSnsAuthListener == null) {
			return;
		}

		if (isConnected()) {
			npSnsAuthListener.onResult(SUCCESS.getCode(), "", null);
		} else {
			npSnsAuthListener.onResult(NXToyErrorCode.KAKAO_NOT_CONNECTED.getCode(), "Kakao is not connected.", null);
		}
	}

	/**
	 * Check Is valid token.
	 */
	@Override
	public boolean isConnected() {
        // Depends only on the SDK session state; refreshLocalPlayer, and through it most
        // operations here, use this as their guard.
        boolean isLoggedIn = KGSession.isLoggedIn();
        ToyLog.d("NXPKakao.isConnected, isLoggedIn:" + isLoggedIn);
        return isLoggedIn;
	}

	/**
     * Get friends
	 */
	@Override
	public void getFriends(@NonNull Context context, boolean nextPage, NPAuthFriendsListener npAuthFriendsListener) {
		// unsupported
	}

	/**
	 * Two steps: refresh the local profile, then load friends; the listener is called once, from
	 * whichever step ends the chain.
	 */
	public void getFriends(@NonNull Context context, final NPAuthListener npSnsAuthListener) {
        refreshLocalPlayer(context, (int errorCode, String errorDetail, Bundle extraData) -> {
            if (errorCode != SUCCESS.getCode()) {
                if (npSnsAuthListener != null) {
                    npSnsAuthListener.onResult(errorCode, errorDetail, extraData);
                }
                return;
            }

            // 로컬 사용자 프로필 갱신 완료

            loadFriends(npSnsAuthListener);
        });
	}

	/**
	 * Each friend becomes a Bundle with only "KEY_ID"; failures are folded into cancel or failed
	 * codes.
	 */
	private void loadFriends(final NPAuthListener npSnsAuthListener) {
		KGPlayer.loadFriendPlayers(result -> {
			if (result.isSuccess()) {
				List<KGPlayer> friends = (List<KGPlayer>) result.getResultData();
				int errorCode = NXToyErrorCode.SUCCESS.getCode();
				if (npSnsAuthListener != null) {
					ArrayList<Bundle> friendList = new ArrayList<>();
					for (KGPlayer friend : friends) {
						Bundle friendBundle = new Bundle();
						friendBundle.putString("KEY_ID", friend.getPlayerId());
						friendList.add(friendBundle);
					}
					Bundle bundle = new Bundle();
					bundle.putParcelableArrayList(NXPKakao.KEY_FRIEND_LIST, friendList);
					ToyLog.d("Kakao getFriends is success, totalCount:" + friendList.size());
					npSnsAuthListener.onResult(errorCode, "", bundle);
				}
			} else {
				KGResult kgResult = (KGResult) result;
				int errorCode = kgResult.getResultCode();
				if (errorCode == KGError.CANCELED) {
					errorCode = NXToyErrorCode.KAKAO_LOGIN_CANCELED.getCode();
				} else {
					errorCode = NXToyErrorCode.KAKAO_LOGIN_FAILED.getCode();
				}
				ToyLog.e("Kakao getFriends is failed, errorCode: " + errorCode + ", errorDetail: " + kgResult.getResultMessage());
				if (npSnsAuthListener != null) {
					npSnsAuthListener.onResult(errorCode, kgResult.getResultMessage(), null);
				}
			}
		});
	}

	/**
	 * Get invitable friend list.
	 */
	public void getInvitableFriends(@NonNull Context context, final int offset, final int limit, final NPAuthListener npSnsAuthListener) {
		refreshLocalPlayer(context, (int errorCode, String errorDetail, Bundle extraData) -> {
			if (errorCode != SUCCESS.getCode()) {
				if (npSnsAuthListener != null) {
					npSnsAuthListener.onResult(errorCode, errorDetail, extraData);
				}
				return;
			}

			// 로컬 사용자 프로필 갱신 완료
			loadInvitableFriends(offset, limit, npSnsAuthListener);
		});
	}

	/**
	 * offset 0 starts a new listing and empties the cache; later pages add to it. E.g. offset 0
	 * limit 20 then offset 20 limit 20 leaves up to 40 profiles cached, and a repeated member key
	 * overwrites the earlier entry.
	 */
	private void loadInvitableFriends(final int offset, final int limit, final NPAuthListener npSnsAuthListener) {
		if (offset == 0) {
			clearInvitableFriends();
		}

		KGKakaoInvitation.loadInvitableFriendProfiles(0, offset, limit, result -> {
			if (result.isSuccess()) {
				List<KGKakaoProfile> profiles = (List<KGKakaoProfile>) result.getResultData();
				int errorCode = NXToyErrorCode.SUCCESS.getCode();
				ArrayList<Bundle> friendList = new ArrayList<>();
				for (KGKakaoProfile it : profiles) {
					// Cached before the Bundle is built, so the profile becomes invitable even
					// when no listener is given.
					saveInvitableFriend(it);
					Bundle friendBundle = new Bundle();
					friendBundle.putString(NXPKakao.KEY_MEMBER_KEY, it.getMemberKey());
					friendBundle.putString("KEY_PERSON_NAME", it.getNickname());
					friendBundle.putString(NXPKakao.KEY_PROFILE_IMAGE_URL, it.getProfileImageUrl());
					friendList.add(friendBundle);
				}
				if (npSnsAuthListener != null) {
					Bundle bundle = new Bundle();
					// The count is the size of this page only, not of the whole friend list.
					bundle.putInt(NXPKakao.KEY_INVITABLE_FRIENDS_COUNT, profiles.size());
					bundle.putParcelableArrayList(NXPKakao.KEY_FRIEND_LIST, friendList);
					npSnsAuthListener.onResult(errorCode, "", bundle);
				}
			} else {
				KGResult<?> kgResult = result;
				int errorCode = kgResult.getResultCode();
				if (errorCode == KGError.CANCELED) {
					errorCode = NXToyErrorCode.KAKAO_LOGIN_CANCELED.getCode();
				} else {
					errorCode = NXToyErrorCode.KAKAO_LOGIN_FAILED.getCode();
				}
				ToyLog.e("loadInvitableFriendProfiles is failed, errorCode: " + errorCode + ", errorDetail: " + kgResult.getResultMessage());
				if (npSnsAuthListener != null) {
					npSnsAuthListener.onResult(errorCode, kgResult.getResultMessage(), null);
				}
			}
		});
	}

	/**
	 * Show kakao setting screen which allow to send kakao message.
	 */
	public void showKakaoMessageSettings(@NonNull Activity activity, final NPAuthListener npSnsAuthListener) {
		KGKakaoTalkMessage.showAllowMessageSettingView(activity, result -> {
			if (result.isSuccess()) {
				int errorCode = NXToyErrorCode.SUCCESS.getCode();
				if (npSnsAuthListener != null) {
					// the setting the user left the screen with
					Bundle bundle = new Bundle();
					// Boolean.TRUE.equals treats a null or non-Boolean result as not allowed.
					bundle.putBoolean(KEY_IS_ALLOWED_MESSAGE, Boolean.TRUE.equals(result.getResultData()));
					npSnsAuthListener.onResult(errorCode, "", bundle);
				}
			} else {
				KGResult<?> kgResult = result;
				int errorCode = kgResult.getResultCode();
				if (errorCode == KGError.CANCELED) {
					errorCode = NXToyErrorCode.KAKAO_LOGIN_CANCELED.getCode();
				} else {
					errorCode = NXToyErrorCode.KAKAO_LOGIN_FAILED.getCode();
				}
				ToyLog.e("showAllowMessageSettingView is failed, errorCode: " + errorCode + ", errorDetail: " + kgResult.getResultMessage());
				if (npSnsAuthListener != null) {
					npSnsAuthListener.onResult(errorCode, kgResult.getResultMessage(), null);
				}
			}
		});
	}

	/**
	 * Works only on the cache: memberKey must come from an invitable-friend page loaded since the
	 * last offset-0 load or logout, or KAKAO_NOT_FOUND_INVITABLE_FRIEND is reported synchronously.
	 */
	public void sendInviteMessage(@NonNull String memberKey, @NonNull String templateId, @NonNull Map<String, String> templateArgs, final NPAuthListener npSnsAuthListener) {
		KGKakaoProfile invitableFriend = getInvitableFriend(memberKey);
		if (invitableFriend == null) {
			int errorCode = NXToyErrorCode.KAKAO_NOT_FOUND_INVITABLE_FRIEND.getCode();
			ToyLog.e("Kakao sendInviteMessage is failed, errorCode: " + errorCode + ", errorDetail: Failed getInvitableFriend with memberKey.");
			if (npSnsAuthListener != null) {
				npSnsAuthListener.onResult(errorCode, "Failed getInvitableFriend with memberKey.", null);
			}
			return;
		}

		KGKakaoInvitation.sendInviteMessage(0, invitableFriend, templateId, templateArgs, result -> {
			if (result.isSuccess()) {
				int errorCode = NXToyErrorCode.SUCCESS.getCode();
				if (npSnsAuthListener != null) {
					Bundle bundle = new Bundle();
					// On success the result repeats the cached profile's member key, nickname and
					// image so the caller can update its list.
					bundle.putString(NXPKakao.KEY_MEMBER_KEY, invitableFriend.getMemberKey());
					bundle.putString("KEY_PERSON_NAME", invitableFriend.getNickname());
					bundle.putString(NXPKakao.KEY_PROFILE_IMAGE_URL, invitableFriend.getProfileImageUrl());
					npSnsAuthListener.onResult(errorCode, "", bundle);
				}
			} else {
				KGResult<?> kgResult = result;
				int errorCode = kgResult.getResultCode();
				if (errorCode == KGError.CANCELED) {
					errorCode = NXToyErrorCode.KAKAO_LOGIN_CANCELED.getCode();
				} else {
					errorCode = NXToyErrorCode.KAKAO_LOGIN_FAILED.getCode();
				}
				ToyLog.e("Kakao sendInviteMessage is failed, errorCode: " + errorCode + ", errorDetail: " + kgResult.getResultMessage());
				if (npSnsAuthListener != null) {
					npSnsAuthListener.onResult(errorCode, kgResult.getResultMessage(), null);
				}
			}
		});
	}

	/**
	 * Check whether nickname usage is agreed before.
	 */
	public boolean isNicknameUsageAgreed(String guid, String playerId) {
		// Entries are stored as guid, a hyphen, then playerId; e.g. guid "g1" and player "p9" give
		// "g1-p9". A missing set means nothing has been agreed yet.
		Set<String> agreedIdSet = preferences.getStringSet(PREF_KEY_NICKNAME_AGREEMENTS, null);
		return (agreedIdSet != null) && agreedIdSet.contains(guid + '-' + playerId);
	}
	/**
	 * Set true agreement of nickname usage for playerId.
	 */
	public void setNicknameUsageAgreed(String guid, String playerId) {
		// Copy the stored set; the instance returned by SharedPreferences must not be modified.
		Set<String> agreedIdSet = new HashSet<>(preferences.getStringSet(PREF_KEY_NICKNAME_AGREEMENTS, new HashSet<>()));
		// Adding an entry that is already present leaves the set unchanged.
		agreedIdSet.add(guid + '-' + playerId);
		// apply writes in the background; the in-memory preferences already show the new set to
		// the next isNicknameUsageAgreed call.
		preferences.edit().putStringSet(PREF_KEY_NICKNAME_AGREEMENTS, agreedIdSet).apply();
	}

	/**
	 * Show Kakao agreement view for Guild integration.
	 */
	public void showGuildChatAgreement(@NonNull Activity activity, final NPAuthListener npSnsAuthListener) {
		// On success the listener gets no Bundle; only the code signals the outcome.
		KGKakaoGuildChat.showGuildChatAgreementView(activity, result -> {
			if (result.isSuccess()) {
				int errorCode = NXToyErrorCode.SUCCESS.getCode();
				if (npSnsAuthListener != null) {
					npSnsAuthListener.onResult(errorCode, "", null);
				}
			} else {
				KGResult<?> kgResult = result;
				int errorCode = kgResult.getResultCode();
				if (errorCode == KGError.CANCELED) {
					errorCode = NXToyErrorCode.KAKAO_LOGIN_CANCELED.getCode();
				} else {
					errorCode = NXToyErrorCode.KAKAO_LOGIN_FAILED.getCode();
				}
				ToyLog.e("showGuildChatAgreementView is failed, errorCode: " + errorCode + ", errorDetail: " + kgResult.getResultMessage());
				if (npSnsAuthListener != null) {
					npSnsAuthListener.onResult(errorCode, kgResult.getResultMessage(), null);
				}
			}
		});
	}

	/**
	 * Open Kakao talk chatting tab for Guild integration.
	 */
	public void openKakaoTalkChattingTab(@NonNull Activity activity, final NPAuthListener npSnsAuthListener) {
		// Same callback handling as showGuildChatAgreement, including the folding of failures into
		// cancel or failed codes.
		KGKakaoGuildChat.openKakaoTalkChattingTab(activity, result -> {
			if (result.isSuccess()) {
				int errorCode = NXToyErrorCode.SUCCESS.getCode();
				if (npSnsAuthListener != null) {
					npSnsAuthListener.onResult(errorCode, "", null);
				}
			} else {
				KGResult<?> kgResult = result;
				int errorCode = kgResult.getResultCode();
				if (errorCode == KGError.CANCELED) {
					errorCode = NXToyErrorCode.KAKAO_LOGIN_CANCELED.getCode();
				} else {
					errorCode = NXToyErrorCode.KAKAO_LOGIN_FAILED.getCode();
				}
				ToyLog.e("openKakaoTalkChattingTab is failed, errorCode: " + errorCode + ", errorDetail: " + kgResult.getResultMessage());
				if (npSnsAuthListener != null) {
					npSnsAuthListener.onResult(errorCode, kgResult.getResultMessage(), null);
				}
			}
		});
	}

	/**
	 * Called on offset-0 loads and on logout; these are the only places the cache is emptied.
	 */
	private void clearInvitableFriends() {
		invitableFriends.clear();
	}

	private void saveInvitableFriend(@NonNull KGKakaoProfile kakaoProfile) {
		String memberKey = kakaoProfile.getMemberKey();
		// Profiles without a member key are left out of the cache but still appear in the page
		// list, so inviting them later returns not-found.
		if (NXStringUtil.isNullOrEmpty(memberKey)) {
			return;
		}

		invitableFriends.put(memberKey, kakaoProfile);
	}

	@Nullable
	private KGKakaoProfile getInvitableFriend(@NonNull String memberKey) {
		// A null or empty key takes the not-found path in sendInviteMessage rather than calling
		// the map.
		if (NXStringUtil.isNullOrEmpty(memberKey)) {
			return null;
		}

		return invitableFriends.get(memberKey);
	}

}
