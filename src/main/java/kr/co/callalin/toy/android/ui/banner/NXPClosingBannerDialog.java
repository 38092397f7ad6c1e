package kr.co.callalin.toy.android.ui.banner;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.callalin.core.toylog.ToyLog;
import com.callalin.core.util.NXJsonUtil;
import com.callalin.core.util.NXStringUtil;
import com.callalin.npaccount.R;

import kr.co.callalin.npaccount.auth.result.model.NXToyBanner;
import kr.co.callalin.npaccount.promotion.NXBannerManager;
import kr.co.callalin.toy.android.ui.NPDialogBase;

/**
 * The closing (ending) banner shown when the user leaves the game: the banner the service sent at
 * start (its image and its button each lead somewhere), and the choice to quit or to stay. Each
 * choice goes to NXBannerManager.clickClosingBanner.
 */
public class NXPClosingBannerDialog extends NPDialogBase {
    public static final String TAG = "NXPClosingBannerDialog";
    private static final String KEY_BANNER = "endingBanner";

    @Nullable
    private NXToyBanner banner;

    public static NXPClosingBannerDialog newInstance(Activity activity, String endingBannerJson) {
        NXPClosingBannerDialog dialog = new NXPClosingBannerDialog();
        Bundle arguments = new Bundle();
        arguments.putInt(KEY_THEME, getToyDefaultTheme(activity));
        arguments.putString(KEY_BANNER, endingBannerJson);
        dialog.setArguments(arguments);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String json = getArguments() == null ? null : getArguments().getString(KEY_BANNER);
        if (NXStringUtil.isNotNull(json)) {
            try {
                banner = NXJsonUtil.fromObject(json, NXToyBanner.class);
            } catch (Exception e) {
                ToyLog.d("ending banner is not readable: " + e);
            }
        }
    }

    @NonNull
    @Override
    public View createView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container) {
        View view = inflater.inflate(R.layout.nxp_closing_banner, container, false);
        TextView image = view.findViewById(R.id.banner_image);
        TextView button = view.findViewById(R.id.banner_button);
        if (banner == null) {
            image.setVisibility(View.GONE);
            button.setVisibility(View.GONE);
        } else {
            image.setText(banner.bannerName);
            button.setText(banner.buttonText);
            button.setVisibility(NXStringUtil.isNullOrEmpty(banner.buttonText) ? View.GONE : View.VISIBLE);
            image.setOnClickListener(v -> click(NXBannerManager.REQ_ENDINGBANNER_CLICK_IMG));
            button.setOnClickListener(v -> click(NXBannerManager.REQ_ENDINGBANNER_CLICK_BTN));
        }
        view.findViewById(R.id.banner_exit).setOnClickListener(v -> {
            dismissAllowingStateLoss();
            click(NXBannerManager.REQ_ENDINGBANNER_CLICK_END);
        });
        view.findViewById(R.id.banner_stay).setOnClickListener(v -> onBackPressed());
        return view;
    }

    private void click(int position) {
        NXBannerManager.getInstance().clickClosingBanner(getActivity(), this, banner, position);
    }

    @Override
    public void onBackPressed() {
        dismissAllowingStateLoss();
        click(NXBannerManager.REQ_ENDINGBANNER_DISMISS);
    }
}
