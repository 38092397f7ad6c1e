package kr.co.callalin.toy.android.ui.baseplate;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.callalin.core.util.NXJsonUtil;
import com.callalin.npaccount.R;
import com.callalin.platform.ui.base.NUIClickListener;
import com.callalin.platform.ui.base.NUIDialogBase;

import kr.co.callalin.npaccount.plate.result.NXToyGameInfoResult;
import kr.co.callalin.toy.android.ui.baseplate.view.NXPGameInfoView;

/**
 * The game's information (title, age rating, publisher) from the service menu. The information travels as JSON in
 * the arguments, so the dialog can be rebuilt.
 */
public class NPGameInfoDialog extends NUIDialogBase {
    private static final String KEY_GAME_INFO = "gameInfo";

    public static NPGameInfoDialog newInstance(Activity activity, String gameInfo) {
        NPGameInfoDialog dialog = new NPGameInfoDialog();
        Bundle args = new Bundle();
        args.putInt(KEY_THEME, getToyDefaultTheme(activity));
        args.putString(KEY_GAME_INFO, gameInfo);
        dialog.setArguments(args);
        return dialog;
    }

    @NonNull
    @Override
    public View createView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container) {
        NXPGameInfoView view = (NXPGameInfoView) inflater.inflate(R.layout.nxp_game_info_view, container, false);
        NXToyGameInfoResult.ResultSet info =
                NXJsonUtil.fromObject(getArguments().getString(KEY_GAME_INFO), NXToyGameInfoResult.ResultSet.class);
        if (info != null) {
            view.setTitle(info.title);
            view.setServiceTitleText(info.title);
            view.setAgeRating(info.ageRating);
            view.setCompanyNameText(info.companyName);
            view.setCompanyNoText(info.companyNo);
        }
        view.setOnCloseButtonClickListener(new NUIClickListener() {
            @Override
            protected void onSwallowClick(@NonNull View v) {
                dismiss();
            }
        });
        return view;
    }
}
