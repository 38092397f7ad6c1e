package kr.co.callalin.toy.android.ui.banner;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.callalin.core.util.NXDateUtil;
import com.callalin.core.util.NXStringUtil;
import com.callalin.npaccount.R;

import java.util.ArrayList;
import java.util.List;

import kr.co.callalin.npaccount.auth.result.model.NXToyBanner;
import kr.co.callalin.npaccount.promotion.NXBannerManager;
import kr.co.callalin.toy.android.ui.NPDialogBase;

/**
 * The full-screen banners of a group, one at a time. Tapping the banner or its button hands the
 * banner to NXBannerManager.clickBanner; closing shows the next banner, and after the last one
 * closes the screen (NXBannerManager.dismissBannerDialog). "Not today" hides the banner until
 * tomorrow.
 */
public class NPFullBannerDialog extends NPDialogBase {
    public static final String TAG = "NPFullBannerDialog";

    private final List<NXToyBanner> bannerInfoList = new ArrayList<>();
    private int groupCode;
    private int index;

    public static NPFullBannerDialog newInstance(@SuppressWarnings("unused") Activity activity) {
        NPFullBannerDialog dialog = new NPFullBannerDialog();
        Bundle arguments = new Bundle();
        // full screen whatever the activity's window is
        arguments.putInt(KEY_THEME, R.style.ToyDialogThemeFullScreen);
        dialog.setArguments(arguments);
        return dialog;
    }

    public void setBannerInfoList(List<NXToyBanner> bannerInfoList) {
        this.bannerInfoList.clear();
        this.bannerInfoList.addAll(bannerInfoList);
    }

    public void setGroupCode(int groupCode) {
        this.groupCode = groupCode;
    }

    @NonNull
    @Override
    public View createView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container) {
        View view = inflater.inflate(R.layout.nxp_full_banner, container, false);
        showBanner(view);
        view.findViewById(R.id.banner_image).setOnClickListener(v ->
                NXBannerManager.getInstance().clickBanner(getActivity(), this, currentBanner(), NXBannerManager.REQ_BANNER_CLICK_IMG));
        view.findViewById(R.id.banner_button).setOnClickListener(v ->
                NXBannerManager.getInstance().clickBanner(getActivity(), this, currentBanner(), NXBannerManager.REQ_BANNER_CLICK_BTN));
        view.findViewById(R.id.banner_close).setOnClickListener(v -> closeCurrent(view));
        return view;
    }

    private NXToyBanner currentBanner() {
        return bannerInfoList.get(index);
    }

    private void showBanner(View view) {
        NXToyBanner banner = currentBanner();
        ((TextView) view.findViewById(R.id.banner_image)).setText(banner.bannerName);
        TextView button = view.findViewById(R.id.banner_button);
        button.setText(banner.buttonText);
        button.setVisibility(NXStringUtil.isNullOrEmpty(banner.buttonText) ? View.GONE : View.VISIBLE);
        ((CheckBox) view.findViewById(R.id.banner_not_today)).setChecked(false);
    }

    private void closeCurrent(View view) {
        if (((CheckBox) view.findViewById(R.id.banner_not_today)).isChecked()) {
            NXBannerManager.getInstance().setNotShowDateForBanner(currentBanner().sn, NXDateUtil.getCurrentTimeFormat("yyyyMMdd"));
        }
        if (index + 1 < bannerInfoList.size()) {
            index++;
            showBanner(view);
        } else if (getDialog() != null) {
            NXBannerManager.getInstance().dismissBannerDialog(getDialog());
        }
    }

    @Override
    public void onBackPressed() {
        if (getDialog() != null) {
            NXBannerManager.getInstance().dismissBannerDialog(getDialog());
        }
    }

    /**
     * Closes the banners without telling the listener; the caller tells it what happened.
     */
    public void closeBanner() {
        dismissAllowingStateLoss();
    }
}
