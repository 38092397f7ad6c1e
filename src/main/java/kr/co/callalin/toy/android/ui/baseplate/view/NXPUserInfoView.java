/*
 * Wraps a data-bound user info layout inside a constraint layout. It exposes the binding, plus two
 * helpers that enable or disable the delete-login-history button and the login-history exposure
 * switch.
 */
package kr.co.callalin.toy.android.ui.baseplate.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import androidx.databinding.DataBindingUtil;

import com.callalin.npaccount.R;
import com.callalin.npaccount.databinding.NxpUserInfoViewBinding;

import kr.co.callalin.mdev.android.view.NXPConstraintLayout;

public class NXPUserInfoView extends NXPConstraintLayout {
    private NxpUserInfoViewBinding binding;

    public NXPUserInfoView(Context context) {
        super(context);
        setBinding(context);
    }

    public NXPUserInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBinding(context);
    }

    public NXPUserInfoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setBinding(context);
    }

    @Override
    protected void initView() {

    }

    /**
     * Called from every constructor. It inflates with no parent and attachToRoot false, then adds
     * the root as a child of this view, so the binding is non-null once construction finishes.
     * initView runs last, after the views exist.
     */
    private void setBinding(Context context) {
        View view;

        LayoutInflater inflater = LayoutInflater.from(context);
        binding = DataBindingUtil.inflate(inflater, R.layout.nxp_user_info_view, null, false);

        view = binding.getRoot();
        addView(view);

        initView();
    }

    public NxpUserInfoViewBinding getBinding() {
        return binding;
    }

    public void setDeleteLoginHistoryButtonEnable(boolean v) {
        getBinding().btnDeleteLoginHistory.setEnabled(v);
    }

    public void setLoginHistoryExposureEnable(boolean v) {
        getBinding().switchLoginHistoryExposure.setEnabled(v);
    }
}
