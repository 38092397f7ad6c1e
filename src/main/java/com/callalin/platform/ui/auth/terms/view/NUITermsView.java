/*
 * Shows a terms agreement panel. After `initView` finds the child views, `setTermsList` inflates
 * one row for each term not yet agreed. Each row is tagged with its term, so
 * `getTermsItemListToMap` can later find rows by term ID. User actions change no state in this
 * view. They go out through three settable listeners: checkbox changes, the two bottom buttons
 * plus close, and each row's view-contents button. The owner then responds through the setters,
 * for example by enabling buttons or checking every box. A row starts disabled when its parent
 * term is not found or not agreed.
 */
package com.callalin.platform.ui.auth.terms.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.callalin.core.session.model.NXToyTerm;
import com.callalin.core.toylog.ToyLog;
import com.callalin.core_ktx.localization.NXPLocale;
import com.callalin.platform.ui.R;
import com.callalin.platform.ui.base.NUIClickListener;
import com.callalin.platform.ui.base.NUILinearLayout;
import com.callalin.platform.ui.common.NUIScrollView;
import com.callalin.platform.ui.util.NUILocaleManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NUITermsView extends NUILinearLayout {

    private ConstraintLayout termsConstraintLayout;
    private TextView titleTextView;
    private TextView descriptionTextView;
    private TextView parentalIdentityVerificationDescriptionTextView;
    private AppCompatButton rightButton;
    private Button leftButton;

    private ImageButton closeButton;
    /**
     * Kept apart from the button listener, but only reached through the shared click dispatcher
     * below.
     */
    private View.OnClickListener closeButtonClickListener;

    private NXPTermsAgreementStateChangeListener termsAgreementStateChangeListener;
    private NXPTermsAgreementButtonClickListener termsAgreementButtonClickListener;
    private NXPTermsViewContentsButtonClickListener termsViewContentsButtonClickListener;

    /**
     * Rows in the order `setTermsList` added them. The list is created in `initView`, so
     * `setTermsList` and `setAllCheckBoxChecked` need `initView` to have run first.
     */
    private List<NUITermsViewItem> termsItemList;

    /**
     * One dispatcher serves both bottom buttons and the close button, branching on view ID.
     */
    private final NUIClickListener onSwallowClickListener = new NUIClickListener() {
        @Override
        protected void onSwallowClick(@NonNull View v) {
            // This check comes first, so close clicks are also dropped while no button listener is
            // set, even if a close listener exists.
            if (termsAgreementButtonClickListener == null) {
                ToyLog.d("NXPTermsAgreementButtonClickListener is null");
                return;
            }
            int id = v.getId();
            // The `npterms_agree_all` button is the right button, and `npterms_agree_and_start` is
            // the left button.
            if (id == R.id.npterms_agree_all) {
                termsAgreementButtonClickListener.onRightButtonClick();
            } else if (id == R.id.npterms_agree_and_start) {
                termsAgreementButtonClickListener.onLeftButtonClick();
            } else if (id == R.id.closeBtn) {
                if (closeButtonClickListener == null) {
                    ToyLog.d("CloseButtonClickListener is null");
                    return;
                }
                closeButtonClickListener.onClick(v);
            }
        }
    };

    public NUITermsView(Context context) {
        super(context);
    }

    public NUITermsView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public NUITermsView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    @SuppressLint("RestrictedApi")
    protected void initView() {
        // `INVISIBLE` hides the back button but keeps its space in the layout.
        findViewById(R.id.backBtn).setVisibility(INVISIBLE);

        termsConstraintLayout = findViewById(R.id.terms_constraint_layout);
        titleTextView = findViewById(R.id.title);
        titleTextView.setMaxLines(2);
        descriptionTextView = findViewById(R.id.terms_description);
        parentalIdentityVerificationDescriptionTextView = findViewById(R.id.terms_description_parental_identity_verification);

        rightButton = findViewById(R.id.npterms_agree_all);
        rightButton.setOnClickListener(onSwallowClickListener);

        try {
            // Text auto-sizes uniformly from 3 to 14 in steps of 1, with unit 2 being
            // `TypedValue.COMPLEX_UNIT_SP`.
            rightButton.setAutoSizeTextTypeUniformWithConfiguration(3, 14 ,1, 2);
        } catch (Exception e) {
            ToyLog.e("failed to setAutoSizeTextTypeUniformWithConfiguration" + e);
        }

        leftButton = findViewById(R.id.npterms_agree_and_start);
        leftButton.setOnClickListener(onSwallowClickListener);

        closeButton = findViewById(R.id.closeBtn);
        closeButton.setOnClickListener(onSwallowClickListener);

        termsItemList = new ArrayList<>();
    }

    private NUITermsViewItem createTermsItem(final NXToyTerm terms, final List<NXToyTerm> termsList, NXPLocale.COUNTRY currentCountry) {
        Context context = getContext();
        // The row is inflated with no parent so that it stays unattached; `setTermsList` adds it
        // to the list container.
        NUITermsViewItem termsViewItem = (NUITermsViewItem) inflate(context, R.layout.nxp_terms_view_item, null);

        String checkBoxTitle = terms.title;

        // Only for Korea is the title prefixed. The label comes from a KO_KR context whatever the
        // device locale, giving for example "(label) title".
        if (currentCountry == NXPLocale.COUNTRY.Korea) {
            int optionalStringID;

            // Any `optional` value other than 1 is treated as required.
            if (terms.optional == 1) {
                optionalStringID = R.string.npterms_optional;

            } else {
                optionalStringID = R.string.npterms_required;
            }

            checkBoxTitle = String.format("(%s) %s", NUILocaleManager.localizedContext(context, NXPLocale.LOCALE.KO_KR).getString(optionalStringID), terms.title);
        }

        termsViewItem.setTermsTitle(checkBoxTitle);
        // The tag holds the term so that `getTermsItemListToMap` can key the row by its `termID`.
        termsViewItem.setTag(terms);
        // The listener field is read at click time, so a listener set after the rows are built
        // still receives the events.
        termsViewItem.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (termsAgreementStateChangeListener == null) {
                return;
            }

            termsAgreementStateChangeListener.onCheckBoxClick(terms, isChecked);
        });

        termsViewItem.setOnTermsViewButtonClickListener(new NUIClickListener() {
            @Override
            protected void onSwallowClick(@NonNull View v) {
                if (termsViewContentsButtonClickListener == null) {
                    return;
                }

                termsViewContentsButtonClickListener.onShowTerms(terms.title, terms.termID);
            }
        });

        // A child term stays disabled unless its parent term is found and already agreed
        boolean isFounded = false;
        int isAgree = 0;
        // Scans the whole `termsList` for the parent's ID and stops at the first match.
        for (NXToyTerm t : termsList) {
            if (terms.pTermsID == t.termID) {
                isAgree = t.isAgree;
                isFounded = true;
                break;
            }
        }

        // Cases: parent found and agreed (isAgree 1) keeps the row enabled. Parent found but not
        // agreed disables it. No parent found with `pTermsID` 0 treats the row as top-level and
        // keeps it enabled. No parent found with any other ID disables it. For example, `pTermsID`
        // 5 with term 5 at isAgree 0 gives a disabled, unchecked row.
        if (isFounded == true) {
            if (isAgree != 1) {
                termsViewItem.setTermsItemEnabled(false);
            }
        } else {
            if (terms.pTermsID != 0) {
                termsViewItem.setTermsItemEnabled(false);
            }
        }

        return termsViewItem;
    }

    public void setOnCloseButtonClickListener(View.OnClickListener closeButtonClickListener) {
        this.closeButtonClickListener = closeButtonClickListener;
    }

    public void setTermsAgreementStateChangeListener(NXPTermsAgreementStateChangeListener termsAgreementStateChangeListener) {
        this.termsAgreementStateChangeListener = termsAgreementStateChangeListener;
    }

    public void setTermsAgreementButtonClickListener(NXPTermsAgreementButtonClickListener termsAgreementButtonClickListener) {
        this.termsAgreementButtonClickListener = termsAgreementButtonClickListener;
    }

    public void setTermsViewContentButtonClickListener(NXPTermsViewContentsButtonClickListener termsViewContentsButtonClickListener) {
        this.termsViewContentsButtonClickListener = termsViewContentsButtonClickListener;
    }

    /**
     * Builds a new map on each call, covering only rows `setTermsList` added. Two rows with the
     * same `termID` leave only the later one in the map.
     */
    public Map<Integer, NUITermsViewItem> getTermsItemListToMap() {
        Map<Integer, NUITermsViewItem> termsItemHashMap = new HashMap<>();

        for (NUITermsViewItem item : termsItemList) {
            NXToyTerm term = (NXToyTerm) item.getTag();
            termsItemHashMap.put(term.termID, item);
        }

        return termsItemHashMap;
    }

    /**
     * `showList` decides which rows appear, while `termsList` is used only for the parent lookups.
     * Calling this again appends more rows rather than replacing them.
     */
    public void setTermsList(List<NXToyTerm> showList, List<NXToyTerm> termsList, NXPLocale.COUNTRY currentCountry) {
        ToyLog.dd("setTermsList : " + showList);
        // With a null or empty list, `terms_layout` is never made visible.
        if (showList == null || showList.isEmpty()) {
            ToyLog.d("setTermsList is null");
            return;
        }

        LinearLayout linearLayout = findViewById(R.id.npterms_terms);

        for (NXToyTerm terms : showList) {
            // Terms already agreed get no row, so they are also missing from the map and from
            // check-all.
            if (terms.isAgree == 1) {
                continue;
            }

            NUITermsViewItem termsViewItem = createTermsItem(terms, termsList, currentCountry);
            linearLayout.addView(termsViewItem);
            termsItemList.add(termsViewItem);
        }

        NUIScrollView scrollView = findViewById(R.id.terms_list_scrollview);
        // The scroll view is optional in the layout, so scrolling is enabled only when it exists.
        if (scrollView != null) {
            scrollView.setScrollEnabled(true);
        }

        findViewById(R.id.terms_layout).setVisibility(VISIBLE);
    }

    public void addViewToRootLayout(@NonNull View view) {
        // Before `initView` has run, the view is silently not added.
        if (termsConstraintLayout == null) {
            return;
        }

        termsConstraintLayout.addView(view);
    }

    /* TitleText Setter */

    public void setTitleText(String title) {
        if (titleTextView == null) {
            return;
        }

        titleTextView.setText(title);
    }

    /* DescriptionText Setter */
    public void setDescriptionTextView(String descriptionText) {
        if (descriptionTextView== null) {
            return;
        }

        descriptionTextView.setText(descriptionText);
    }

    /* ParentalIdentityVerification DescriptionText Setter */

    public void setParentalIdentityVerificationDescriptionText(final String descriptionText) {
        if (parentalIdentityVerificationDescriptionTextView == null) {
            return;
        }

        // The text becomes visible on the first call and nothing in this class hides it again.
        parentalIdentityVerificationDescriptionTextView.setVisibility(VISIBLE);
        parentalIdentityVerificationDescriptionTextView.setText(descriptionText);
    }

    /* CloseButton Visibility Setter */

    public void setCloseButtonVisibility(int visibility) {
        if (closeButton == null) {
            return;
        }

        // Takes the View visibility constants `VISIBLE`, `INVISIBLE` or `GONE`.
        closeButton.setVisibility(visibility);
    }

    /* Right Button Setter */

    public void setRightButtonText(String rightButtonText) {
        if (rightButton == null) {
            return;
        }

        rightButton.setText(rightButtonText);
    }

    public void setRightButtonEnabled(boolean enabled) {
        if (rightButton == null) {
            return;
        }

        rightButton.setEnabled(enabled);
    }

    /* Left Button Setter */

    public void setLeftButtonText(String leftButtonText) {
        if (leftButton == null) {
            return;
        }

        leftButton.setText(leftButtonText);
    }

    public void setLeftButtonEnabled(boolean enabled) {
        if (leftButton == null) {
            return;
        }

        leftButton.setEnabled(enabled);
    }

    /* CheckBox Checked Setter */
    public void setAllCheckBoxChecked(boolean isChecked) {
        // Also changes disabled rows. Each row whose checked state actually changes reports it
        // through `termsAgreementStateChangeListener`.
        for (NUITermsViewItem termsViewItem : termsItemList) {
            termsViewItem.setCheckBoxChecked(isChecked);
        }
    }


    /**
     * Receives every checked-state change of a row's box, whether from a tap, from
     * `setAllCheckBoxChecked` or from a row being disabled.
     */
    public interface NXPTermsAgreementStateChangeListener {
        /**
         * 약관 CheckBox 클릭 이벤트
         *
         * @param terms 해당 약관
         * @param isChecked CheckBox Checked State
         */
        void onCheckBoxClick(NXToyTerm terms, boolean isChecked);
    }

    /**
     * Right maps to `npterms_agree_all` and left to `npterms_agree_and_start`; close goes to the
     * separate close listener.
     */
    public interface NXPTermsAgreementButtonClickListener {
        /**
         * RightButton 클릭 이벤트
         */
        void onRightButtonClick();

        /**
         * LeftButton 클릭 이벤트
         */
        void onLeftButtonClick();
    }

    /**
     * Called with the term's plain title, without the Korea prefix, and its `termID`.
     */
    public interface NXPTermsViewContentsButtonClickListener {
        /**
         * 약관 보기 Button 클릭 이벤트
         *
         * @param title 약관 명
         * @param termId 약관 ID
         */
        void onShowTerms(String title, int termId);
    }
}
