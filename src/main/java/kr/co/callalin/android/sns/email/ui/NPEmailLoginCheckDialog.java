/*
 * Runs the first step of an email login. The user types an address, which is checked locally for
 * length and format and then sent to the server to ask whether it is already registered. The
 * listener receives the registered flag together with the typed address, and the dialog then
 * closes. newInstance stores the theme and session JSON as arguments that createView reads back,
 * so the dialog has to be built through it. setEmailId must be called before the view is created
 * for the field to be prefilled. Closing or pressing back reports code 90201 with a false flag.
 */
package kr.co.callalin.android.sns.email.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.callalin.core.requestpostman.NXToyRequestPostman;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.session.NXToySession;
import com.callalin.core.util.NXJsonUtil;
import com.callalin.core.util.NXStringUtil;
import com.callalin.core.util.NXToastUtil;
import com.callalin.npaccount.R;
import com.callalin.platform.ui.base.NUIClickListener;

import kr.co.callalin.android.sns.email.ui.view.NUIEmailLoginCheckView;
import kr.co.callalin.android.sns.email.util.NPLocalizedStringWrapper;
import kr.co.callalin.npaccount.auth.request.NXToyIsRegisteredNPAARequest;
import kr.co.callalin.npaccount.auth.result.NXToyCheckEmailAccountRegisteredResult;
import kr.co.callalin.toy.android.ui.NPDialogBase;

/**
 * Implements the editor action listener itself, so the keyboard's Done key runs the same check and
 * request as the continue button.
 */
public class NPEmailLoginCheckDialog extends NPDialogBase implements TextView.OnEditorActionListener {
	public static final String TAG = "NPEmailLoginCheckDialog";

	public static final String KEY_SESSION = "session";

	private NUIEmailLoginCheckView emailLoginCheckView;
	private NPLocalizedStringWrapper stringWrapper;
	private NXPEmailLoginCheckListener resultListener;
	private NXToySession session;
	private String emailId;

	/**
	 * createView dereferences getArguments() and reads KEY_SESSION, so a dialog created without
	 * these arguments would fail there.
	 */
	public static NPEmailLoginCheckDialog newInstance(Activity activity, String sessionJson) {
		NPEmailLoginCheckDialog dialog = new NPEmailLoginCheckDialog();

		// Argument 세팅
		Bundle args = new Bundle();
		args.putInt("android:theme", NPDialogBase.getToyDefaultTheme(activity));
		args.putString(KEY_SESSION, sessionJson);
		dialog.setArguments(args);

		return dialog;
	}

	@Override
	public View createView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container) {
		emailLoginCheckView = (NUIEmailLoginCheckView) inflater.inflate(R.layout.nxp_email_login_check_view, container, false);

		// A null or empty session JSON gives a fresh empty NXToySession rather than null.
		String sessionJson = getArguments().getString(KEY_SESSION);
		this.setSession(sessionJson);

		// 현지화된 string 객체
		stringWrapper = new NPLocalizedStringWrapper(applicationContext);

		emailLoginCheckView.setBackButtonInvisible();
		emailLoginCheckView.setTitle(stringWrapper.getString(R.string.nplogin_type_email_btn));

		// Any non-empty text enables continue. Emptying the field also clears the error message
		// and disables the button again.
		emailLoginCheckView.setEditListener((sequence, start, before, count) -> {
			if (sequence.length() > 0) {
				emailLoginCheckView.setContinueButtonEnabled(true);
				return;
			}

			emailLoginCheckView.setErrorMessage("");
			emailLoginCheckView.setContinueButtonEnabled(false);
		});

		emailLoginCheckView.setEditorActionListener(this);

		emailLoginCheckView.setEditHint(stringWrapper.getString(R.string.np_email_login_email_input_hint));

		emailLoginCheckView.setContinueButtonEnabled(false);

		// Only a non-null address from setEmailId is prefilled, and continue is enabled because
		// the field then has content.
		if( NXStringUtil.isNotNull(emailId) ) {
			emailLoginCheckView.setIdText(emailId);
			emailLoginCheckView.setContinueButtonEnabled(true);
		}

		emailLoginCheckView.setContinueButton(stringWrapper.getString(R.string.np_btn_continue), new NUIClickListener() {
			@Override
			public void onSwallowClick(View v) {
				onContinue();
			}
		});

		emailLoginCheckView.setOnCloseButtonClickListener(new NUIClickListener() {
			@Override
			protected void onSwallowClick(View v) {
				onCloseBtnClick(v);
			}
		});

		return emailLoginCheckView;
	}

	public void onCloseBtnClick(View v) {
		onBackPressed();
	}

	@Override
	public void onBackPressed() {
		// The cancel code is only reported when a listener was set; super.onBackPressed closes the
		// dialog either way.
		if( resultListener != null ) {
			Bundle bundle = new Bundle();
			NXToyResult result = new NXToyResult(90201, "user canceled", "");
			bundle.putString("toyresult", NXJsonUtil.toJsonString(result));
			resultListener.onComplete(90201, "user cancel", false, "");
		}

		super.onBackPressed();
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Only the Done action is consumed by returning true; any other action returns false so
		// the default handling still applies.
		if( actionId == EditorInfo.IME_ACTION_DONE ) {
			onContinue();
			return true;
		}

		return false;
	}

	public void setResultListener(NXPEmailLoginCheckListener resultListener) {
		this.resultListener = resultListener;
	}

	public void setEmailId(String emailId) {
		this.emailId = emailId;
	}

	private void onContinue() {
		// Addresses longer than 50 characters or failing NXStringUtil.isValidEmail stop here with
		// the format warning and no request. For example, a 51-character address stays in the
		// dialog with the warning shown.
		String email = emailLoginCheckView.getPasswordText();
		if( (email.length() > 50) || !NXStringUtil.isValidEmail(email) ) {
			emailLoginCheckView.setErrorMessage(stringWrapper.getString(R.string.np_email_login_check_email_format_warning_msg));
			return;
		}

		// The progress dialog stays up until the request callback dismisses it, whatever the
		// outcome.
		progressDialog.show();

		NXToyIsRegisteredNPAARequest request = new NXToyIsRegisteredNPAARequest(email);
		NXToyRequestPostman.getInstance().postRequest(request, result -> {
			progressDialog.dismiss();

			if( result.errorCode == NXToyErrorCode.SUCCESS.getCode() ) {
				NXToyCheckEmailAccountRegisteredResult r = (NXToyCheckEmailAccountRegisteredResult)result;
				// Only an isRegistered value of 1 maps to true; every other value counts as not
				// registered.
				boolean flagIsRegistered = (r.result.isRegistered == 1) ? true : false;
				resultListener.onComplete(result.errorCode, result.errorText, flagIsRegistered, email);
				// The dialog is dismissed only on success. On any error it stays open with a
				// toast, so the user can edit the address and retry.
				dismiss();
			} else {
				showToastMessage(result.errorText);
			}
		});
	}

	private void showToastMessage(final String msg) {
		// Posted through the activity to the UI thread, because it is called from inside the
		// request callback.
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				NXToastUtil.show(applicationContext, msg, Toast.LENGTH_LONG);
			}
		});
	}

	private void setSession(String sessionJson) {
		if (NXStringUtil.isNotNull(sessionJson)) {
			session = NXJsonUtil.fromObject(sessionJson, NXToySession.class);
		} else {
			session = new NXToySession();
		}
	}

	/**
	 * errorCode is the server's code on a successful check, or 90201 when the user cancels;
	 * emailId is empty on cancel.
	 */
	public interface NXPEmailLoginCheckListener {
		void onComplete(int errorCode, String errorText, boolean flagIsRegistered, String emailId);
	}
}
