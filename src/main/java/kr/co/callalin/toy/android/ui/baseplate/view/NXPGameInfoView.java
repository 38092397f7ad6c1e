/*
 * Displays game information: a header with title and close button, a grid of rating images, and
 * text fields for age rating, service title, company name and company number. initView caches the
 * child views once. Each setter writes only when its cached view was found, so if the layout lacks
 * an id, that call is simply ignored.
 */
package kr.co.callalin.toy.android.ui.baseplate.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.callalin.platform.ui.R;

import kr.co.callalin.mdev.android.view.NXPLinearLayout;

public class NXPGameInfoView extends NXPLinearLayout {
    private TextView titleTextView;
    private ImageButton closeButton;

    private GridLayout grbInfoGridLayout;
    private TextView ageRatingTextView;
    private TextView serviceTitleTextView;
    private TextView companyNameTextView;
    private TextView companyNoTextView;

    public NXPGameInfoView(Context context) {
        super(context);
    }

    public NXPGameInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NXPGameInfoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void initView() {

        titleTextView = findViewById(R.id.title);
        closeButton = findViewById(R.id.closeBtn);
        // The back button is made INVISIBLE rather than GONE, so it keeps its space in the header
        // but is not shown or clickable.
        View backBtn = findViewById(R.id.backBtn);
        if (backBtn != null) {
            backBtn.setVisibility(View.INVISIBLE);
        }

        // These ids come from the account module's R, while the header ids above come from the
        // platform UI R.
        grbInfoGridLayout = findViewById(com.callalin.npaccount.R.id.gameGrbInfo);
        ageRatingTextView = findViewById(com.callalin.npaccount.R.id.ageRating);
        serviceTitleTextView = findViewById(com.callalin.npaccount.R.id.serviceTitle);
        companyNameTextView = findViewById(com.callalin.npaccount.R.id.companyName);
        companyNoTextView = findViewById(com.callalin.npaccount.R.id.companyNo);
    }

    public void setTitle(String title) {
        // Looks the title view up again instead of relying on the cached field, so the title can
        // be set even if initView has not run yet.
        titleTextView = findViewById(R.id.title);
        if (titleTextView != null) {
            titleTextView.setText(title);
        }
    }

    public void setOnCloseButtonClickListener(OnClickListener listener) {
        if (closeButton != null) {
            closeButton.setOnClickListener(listener);
        }
    }


    /**
     * Each call inflates a new cell from the light image layout and appends it to the grid.
     * Nothing is ever removed, so two calls with the same resId show two images. The call does
     * nothing if the grid was not found.
     */
    public void addGrbFieldRating(int resId) {
        if (grbInfoGridLayout != null) {

            LinearLayout grbInfoInnerView = (LinearLayout) View.inflate(this.getContext(), com.callalin.npaccount.R.layout.nxp_game_info_grb_image_light, null);
            ImageView imgGrbRating = grbInfoInnerView.findViewById(com.callalin.npaccount.R.id.imgGrbRating);
            imgGrbRating.setImageResource(resId);

            grbInfoGridLayout.addView(grbInfoInnerView);
        }
    }

    public void setAgeRating (String ageRating) {
        if (ageRatingTextView != null) {
            ageRatingTextView.setText(ageRating);
        }
    }

    public void setServiceTitleText(String title) {
        if (serviceTitleTextView != null) {
            serviceTitleTextView.setText(title);
        }
    }

    public void setCompanyNameText(String name) {
        if (companyNameTextView != null) {
            companyNameTextView.setText(name);
        }
    }

    public void setCompanyNoText(String companyNoium) {
        if (companyNoTextView != null) {
            companyNoTextView.setText(companyNoium);
        }
    }
}
