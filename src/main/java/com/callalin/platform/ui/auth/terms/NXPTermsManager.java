/*
 * Singleton entry point for terms-of-service work: it delegates fetching, agreeing and showing
 * terms to an NXPTerms implementation and provides helpers over NXToyTerm lists. createTermsImpl
 * builds a fresh implementation per call, NXPTermsV2 wrapped in NUIGDPRTerms when any given term
 * has GDPR exposure. Other members check whether a list is fully answered, merge titles into login
 * terms, mark terms as agreed, show push-consent toasts and open term pages built from the page
 * server URL. The TermsManagerDelegate overrides adapt legacy listener results into NUIError
 * callbacks. The class keeps no per-call state; only the singleton instance is stored.
 */
package com.callalin.platform.ui.auth.terms;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.callalin.core.android.NXPApplicationConfigInterface;
import com.callalin.core.android.NXPApplicationConfigManager;
import com.callalin.core.auth.AuthErrorCode;
import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.request.NXPAuthRequestCredential;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.session.NXToySession;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.core.session.model.NXToyTerm;
import com.callalin.core.toylog.ToyLog;
import com.callalin.core.util.NXCollectionsUtil;
import com.callalin.core.util.NXDateUtil;
import com.callalin.core.util.NXStringUtil;
import com.callalin.core.util.NXToastUtil;
import com.callalin.core_ktx.auth.NXPAuthenticationEnvironment;
import com.callalin.core_ktx.service.NXPService;
import com.callalin.platform.auth.model.NXPProviderAuthenticationInfo;
import com.callalin.platform.ui.R;
import com.callalin.platform.ui.analytics.eventkeys.NUIEventKeys;
import com.callalin.platform.ui.auth.terms.impl.NUIGDPRTerms;
import com.callalin.platform.ui.auth.terms.impl.NXPTermsV2;
import com.callalin.platform.ui.auth.terms.interfaces.NXPTerms;
import com.callalin.platform.ui.board.NUIWeb;
import com.callalin.platform.ui.legacy.compatible.NUILegacyListener;
import com.callalin.platform.ui.model.NUIError;
import com.callalin.platform.ui.push.TermsManagerDelegate;
import com.callalin.platform.ui.util.NUILocaleManager;
import com.callalin.platform.ui.util.NUIThemeUtils;
import com.callalin.platform.ui.web.NUIWebInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import kr.co.callalin.npaccount.auth.result.NXToyTermsListResult;

public class NXPTermsManager implements TermsManagerDelegate {

	/**
	 * Values compared with NXToyTerm.optional (required/optional) and NXToyTerm.isAgree
	 * (unanswered/agreed/disagreed) in the checks below.
	 */
	public static final int TERMS_TYPE_REQUIRED = 0;
	public static final int TERMS_TYPE_OPTIONAL = 1;
	public static final int TERMS_NONE = 0;
	public static final int TERMS_AGREE = 1;
	public static final int TERMS_DISAGREE = 2;

	/**
	 * volatile so the double-checked locking in getInstance publishes a fully built instance.
	 */
	private static volatile NXPTermsManager instance;

	private NXPTermsManager() {}

	/**
	 * Copies each fetched term's title onto the login term with the same termID, modifying the
	 * login entries in place, and returns the login list. For example, fetched [{3,"A"}] and login
	 * [{3,"old"},{5,…}] give the login list with id 3 titled "A" and id 5 unchanged. A null login
	 * list yields an empty list, and when fetched IDs repeat, the last title wins.
	 */
	private List<NXToyTerm> compareCurrentTermsListToLoginTermsList(List<NXToyTerm> originalTermsList, List<NXToyTerm> loginTermsList) {
		List<NXToyTerm> compareResultTermsList = loginTermsList;

		if (originalTermsList == null) {
			originalTermsList = new ArrayList<>();
		}

		if (compareResultTermsList == null) {
			compareResultTermsList = new ArrayList<>();
		}

		HashMap<Integer, NXToyTerm> originalTermsMap = new HashMap<>();

		for (NXToyTerm originTerm : originalTermsList) {
			originalTermsMap.put(originTerm.termID, originTerm);
		}

		for (NXToyTerm compareTerm : compareResultTermsList) {
			NXToyTerm originTerm = originalTermsMap.get(compareTerm.termID);
			if (originTerm != null) {
				compareTerm.title = originTerm.title;
			}
		}
		return compareResultTermsList;
	}

	/**
	 * Null or empty input, as from the fetch methods, gives a plain NXPTermsV2. A single
	 * GDPR-exposed term is enough to wrap it, and the loop stops at the first one.
	 */
	private NXPTerms createTermsImpl(@Nullable List<NXToyTerm> termsList) {
		NXPTerms terms = new NXPTermsV2();

		if (NXCollectionsUtil.isNullOrEmpty(termsList)) {
			return terms;
		}

		for (NXToyTerm term : termsList) {
			if (term.getExposureType() == NXToyTerm.ExposureType.GDPR) {
				terms = new NUIGDPRTerms(terms);
				break;
			}
		}

		return terms;
	}

	/**
	 * Double-checked locking: the lock is taken only while no instance exists, and the second null
	 * check stops two threads from both creating one.
	 */
	public static NXPTermsManager getInstance() {
		if (instance == null) {
			synchronized (NXPTermsManager.class) {
				if (instance == null) {
					instance = new NXPTermsManager();
				}
			}
		}
		return instance;
	}

	private String getPageServerURL() {
		return NXPApplicationConfigManager.getInstance().getServerURL(NXPApplicationConfigInterface.ServerType.Page);
	}

	/**
	 * Sends a "TermsAgree" tracking event carrying a formatted time string; goTermsAgree calls it
	 * every time, before the terms UI is shown.
	 */
	private void sendRegistrationCompleteNXLog(Activity activity) {
		String compliantTime = NXDateUtil.changeHour(null, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", 0);

		HashMap<String, Object> eventParameter = new HashMap<>();
		eventParameter.put("time", compliantTime);

		NUIEventKeys.INSTANCE.trackingEvent(activity.getApplicationContext(), "TermsAgree", eventParameter);
	}

	public void agree(List<NXToyTerm> agreedTerms, String npToken, String locale, NXPTerms.NXPAgreeTermsListener nxpAgreeTermsListener) {
		NXPTerms terms = createTermsImpl(agreedTerms);
		terms.agree(agreedTerms, npToken, locale, nxpAgreeTermsListener);
	}

	public void agreeTermsWithoutUpdateToyToken(List<NXToyTerm> agreedTerms, final NUILegacyListener nuiLegacyListener) {
		NXPTerms terms = createTermsImpl(agreedTerms);
		terms.agreeTermsWithoutUpdateToyToken(agreedTerms, nuiLegacyListener);
	}

	/**
	 * Marks every new term whose termID appears in oldTerms as agreed, whatever its old isAgree
	 * value was. It modifies and returns newTerms, so a null newTerms throws.
	 */
	public List<NXToyTerm> changeTermsAgreementStatus(List<NXToyTerm> newTerms, List<NXToyTerm> oldTerms) {
		HashMap<Integer, NXToyTerm> oldTermsMap = termsListToTermsMap(oldTerms);

		for (NXToyTerm term : newTerms) {
			if (oldTermsMap.containsKey(term.termID)) {
				term.isAgree = TERMS_AGREE;
			}
		}
		return newTerms;
	}

	/**
	 * A fully answered list skips the UI and returns a fresh result tagged EnterToy. Otherwise the
	 * agreement UI opens in enter-toy mode with no ticket.
	 */
	public void checkAdditionalTermsFromEnterToy(Activity activity, List<NXToyTerm> enterToyTermsList, int enterToyCall, NUILegacyListener listener, NXPTerms.NXPUpdateNpTokenCallback updateNpTokenCallback) {
		if (didCheckAllTerms(enterToyTermsList)) {
			NXToyResult result = new NXToyResult();
			result.requestTag = NXToyRequestTag.EnterToy.getValue();
			listener.onResult(result);
		} else {
			goTermsAgree(activity, enterToyTermsList, true, null, listener, updateNpTokenCallback);
		}
	}

	/**
	 * Stricter than isAgreeAllRequiredTerms: required terms must be agreed, and optional terms
	 * only need an answer. For example, a required term agreed plus an optional one at
	 * TERMS_DISAGREE gives true, while an optional one at TERMS_NONE gives false. A null or empty
	 * list gives true.
	 */
	public boolean didCheckAllTerms(List<NXToyTerm> termsList) {
		boolean result = true;

		if (termsList == null || termsList.isEmpty()) {
			return result;
		}

		for (NXToyTerm term : termsList) {
			if (term.optional == TERMS_TYPE_REQUIRED && term.isAgree != TERMS_AGREE ) {
				result = false;
				break;
			}

			if (term.optional == TERMS_TYPE_OPTIONAL && term.isAgree == TERMS_NONE ) {
				result = false;
				break;
			}
		}
		return result;
	}

	/**
	 * Returns an empty list when there is no session.
	 */
	public List<NXToyTerm> getLoginTermsList() {
		NXToySession session = NXToySessionManager.getInstance().getSession();

		if (session != null) {
			return session.getLoginTermsList();
		}

		return Collections.emptyList();
	}

	public void getTermsList(NUILegacyListener nuiLegacyListener) {
		NXPTerms terms = createTermsImpl(null);
		terms.getTermsList(nuiLegacyListener);
	}

	public void getTermsListByGameToken(@NonNull NXPAuthRequestCredential credential, NUILegacyListener nuiLegacyListener) {
		NXPTerms terms = createTermsImpl(null);
		terms.getTermsListByGameToken(credential, nuiLegacyListener);
	}

	public void goTermsAgree(Activity activity, List<NXToyTerm> showedTerms, boolean isEnterToyTerms, NXPProviderAuthenticationInfo ticket, NUILegacyListener listener, NXPTerms.NXPUpdateNpTokenCallback updateNpTokenCallback) {
		sendRegistrationCompleteNXLog(activity);
		// The ticket is forwarded only when it is non-null and reports a valid ticket; otherwise
		// show() receives null.
		boolean hasValidPatchedTicket = ((ticket != null) && (ticket.hasValidTicket()));

		NXPTerms terms = createTermsImpl(showedTerms);
		terms.show(activity,
			showedTerms,
			isEnterToyTerms,
			(hasValidPatchedTicket ? ticket.getTicket() : null),
			listener,
			updateNpTokenCallback);
	}

	/**
	 * Ignores optional terms entirely; a null or empty list gives true.
	 */
	public boolean isAgreeAllRequiredTerms(List<NXToyTerm> termsList) {
		boolean result = true;

		if (termsList == null || termsList.isEmpty()) {
			return result;
		}

		for (NXToyTerm term : termsList) {
			if (term.optional == TERMS_TYPE_REQUIRED && term.isAgree != TERMS_AGREE) {
				result = false;
				break;
			}
		}
		return result;
	}

	/**
	 * Scans agreed terms for the "adToast" and "nightToast" type tags and picks at most one
	 * message of each kind, the first agreed match. Each chosen message is formatted with the
	 * company name and today's date (yyyy.MM.dd) and shown as a short toast.
	 */
	public void showPushAgreementToastIfNeeded(Activity activity, List<NXToyTerm> agreementTermsList) {
		if (agreementTermsList == null || agreementTermsList.isEmpty()) {
			return;
		}

		String pushAdAgreementPolicyAgreeToast = null;
		String pushNightAgreementPolicyAgreeToast = null;
		Context context = NUILocaleManager.localizedContext(activity);

		loop:
		for (NXToyTerm term : agreementTermsList) {
			List<String> termType = term.type;

			if (termType == null || termType.isEmpty()) {
				continue;
			}

			for (String type : term.type) {
				if (type.equals("adToast")) {
					// 1 is TERMS_AGREE, so disagreed or unanswered terms produce no toast.
					if (pushAdAgreementPolicyAgreeToast == null && term.isAgree == 1) {
						pushAdAgreementPolicyAgreeToast = context.getString(R.string.npres_ad_information_toast_on);
					}
				} else if (type.equals("nightToast")) {
					if (pushNightAgreementPolicyAgreeToast == null && term.isAgree == 1) {
						pushNightAgreementPolicyAgreeToast = context.getString(R.string.npres_night_push_receive_on);
					}
				}
			}

			// Stops scanning once both messages are found, since later terms cannot change either
			// one.
			if (NXStringUtil.isNotEmpty(pushAdAgreementPolicyAgreeToast) && NXStringUtil.isNotEmpty(pushNightAgreementPolicyAgreeToast)) {
				break loop;
			}
		}

		String timestamp = NXDateUtil.getCurrentTimeFormat("yyyy.MM.dd");
		String defaultCompanyName = context.getString(R.string.npres_default_company_name);
		String ncCompanyName = NXPApplicationConfigManager.getInstance().getCompanyName(defaultCompanyName);

		// In the MIMETOR environment the configured company name is replaced by a fixed name.
		if (NXPAuthenticationEnvironment.MIMETOR == NXPService.INSTANCE.getAuthenticationEnvironment()) {
			ncCompanyName = "Sample Publisher";
		}

		if (NXStringUtil.isNotEmpty(pushAdAgreementPolicyAgreeToast)) {
			String message = NXStringUtil.formatString(pushAdAgreementPolicyAgreeToast, ncCompanyName, timestamp);
			NXToastUtil.show(activity.getApplicationContext(), message, Toast.LENGTH_SHORT);
		}

		if (NXStringUtil.isNotEmpty(pushNightAgreementPolicyAgreeToast)) {
			String message = NXStringUtil.formatString(pushNightAgreementPolicyAgreeToast, ncCompanyName, timestamp);
			NXToastUtil.show(activity.getApplicationContext(), message, Toast.LENGTH_SHORT);
		}
	}

	public void showTermsAgreementFromPolicyDialog(Activity activity,
												   List<NXToyTerm> notAgreementTerms,
												   List<NXToyTerm> agreementTerms,
												   NUILegacyListener nuiLegacyListener) {
		NXPTerms terms = createTermsImpl(agreementTerms);
		terms.showTermsAgreementDialogForPolicy(activity, notAgreementTerms, agreementTerms, nuiLegacyListener);
	}

	/**
	 * Opens <page server>/term/<id>, adjusted for the current color theme, with no title bar; the
	 * overload below uses /term/text/<id> with a title instead.
	 */
	public void showTermsDetail(Activity activity, int termID) {
		String termsBaseURL = getPageServerURL() + "/term/" + termID;
		termsBaseURL = NUIThemeUtils.toCurrentColorSystemUrl(termsBaseURL, activity);
		NUIWebInfo webInfo = new NUIWebInfo(termsBaseURL);
        webInfo.setHasTitleBar(false);
		NUIWeb.showWeb(activity, webInfo, true, null);
	}

	/**
	 * Never returns null; when termIDs repeat, the last term wins.
	 */
	public HashMap<Integer, NXToyTerm> termsListToTermsMap(List<NXToyTerm> agreementTerms) {
		HashMap<Integer, NXToyTerm> termsMap = new HashMap<Integer, NXToyTerm>();

		if (agreementTerms == null || agreementTerms.isEmpty()) {
			return termsMap;
		}

		for (NXToyTerm term : agreementTerms) {
			termsMap.put(term.termID, term);
		}

		return termsMap;
	}

	/**
	 * Converts the legacy result's code, text and detail into an NUIError; with a null function1
	 * the result is dropped.
	 */
	@Override
	public void agreeTermsWithoutUpdateToyToken(@NonNull Context context, @Nullable List<NXToyTerm> list, @Nullable Function1<? super NUIError, Unit> function1) {
		agreeTermsWithoutUpdateToyToken(list, (result) -> {
			if (function1 != null) {
				function1.invoke(new NUIError(result.errorCode, result.errorText, result.errorDetail));
			}
		});
	}

	@Override
	public void showTermsAgreementFromPolicyDialog(@NonNull Activity activity, @Nullable List<NXToyTerm> list, @Nullable List<NXToyTerm> list1, @NonNull Function1<? super NUIError, Unit> function1) {
		showTermsAgreementFromPolicyDialog(activity, list, list1, (result) -> {
			function1.invoke(new NUIError(result.errorCode, result.errorText, result.errorDetail));
		});
	}

	/**
	 * Fetches the current terms and then, on success, replaces resultSet.terms with loginTermsList
	 * with fetched titles copied in. Fetched terms absent from the login list are therefore
	 * dropped. Errors are logged and passed on unchanged, and a null listener drops the result
	 * after a log line.
	 */
	public void getTermsList(List<NXToyTerm> loginTermsList, NUILegacyListener nuiLegacyListener) {
		getTermsList((result) -> {
			if (nuiLegacyListener == null) {
				ToyLog.d("NUILegacyListener is null");
				return;
			}

			if (result.errorCode != AuthErrorCode.Success.value) {
				ToyLog.d("Get terms list errorCode : " + result.errorCode + " / errorText : " + result.errorText);
				nuiLegacyListener.onResult(result);
				return;
			}

			// The cast relies on a successful fetch returning an NXToyTermsListResult.
			NXToyTermsListResult toyTermsListResult = (NXToyTermsListResult) result;
			NXToyTermsListResult.ResultSet resultSet = toyTermsListResult.result;
			resultSet.terms = compareCurrentTermsListToLoginTermsList(resultSet.terms, loginTermsList);
			nuiLegacyListener.onResult(toyTermsListResult);
		});
	}

	/**
	 * Fetches by credential and passes every result to the listener unchanged, logging only
	 * failures.
	 */
	public void getTermsList(NXPAuthRequestCredential credential, @NonNull NUILegacyListener listener) {
		getTermsListByGameToken(credential, (result) -> {
			if (result.errorCode != AuthErrorCode.Success.value) {
				ToyLog.d("Get terms list errorCode : " + result.errorCode + " / errorText : " + result.errorText);
			}

			listener.onResult(result);
		});
	}

	/**
	 * The title set here is the only difference in web info from the default; the title bar
	 * setting is left as is.
	 */
	public void showTermsDetail(Activity activity, String title, int termID) {
		String termsBaseURL = getPageServerURL() + "/term/text/" + termID;
		NUIWebInfo webInfo = new NUIWebInfo(termsBaseURL);
		webInfo.setTitle(title);
		NUIWeb.showWeb(activity, webInfo, true, null);
	}
}
