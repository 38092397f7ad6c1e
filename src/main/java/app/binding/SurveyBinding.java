/*
 * Binds the survey layout, whose root must be a ConstraintLayout, to typed fields for its pager,
 * list, navigation bar and buttons. inflate builds the tree from LayoutIds.survey and passes the
 * root to bind. bind requires only some children: the navigation bar, recycler view, navigation
 * bar layout and view pager must exist. The inner layout, both confirm buttons and the
 * round-corner layout are looked up without a check and may be null.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import io.lorralor.sdk.common.custom.widget.MTKConfirmButton;
import io.lorralor.sdk.common.custom.widget.MTKNavigationBarLayout;
import io.lorralor.sdk.common.custom.widget.MTKRoundCornerLayout;
import io.lorralor.sdk.sectionsurvey.ui.MTKSurveyNavigationBar;

import res.LayoutIds;
import res.ViewIds;

public final class SurveyBinding implements ViewBinding {
    private final ConstraintLayout rootView;

    /**
     * The root ConstraintLayout itself, the same object getRoot returns, because bind passes the
     * cast root for both.
     */
    public final ConstraintLayout contentLayout;

    /**
     * This field, confirmButton, skipButton and roundLayout may be null, because bind stores their
     * lookups without checking them.
     */
    public final ConstraintLayout layout;

    public final MTKConfirmButton confirmButton;

    public final MTKRoundCornerLayout roundLayout;

    public final MTKConfirmButton skipButton;

    public final MTKNavigationBarLayout navigationBarLayout;

    public final MTKSurveyNavigationBar navigationBar;

    public final RecyclerView recyclerView;

    public final ViewPager2 viewPager;

    /**
     * Parameter order follows bind's lookups and ends with the root passed again as contentLayout.
     */
    private SurveyBinding(ConstraintLayout constraintLayout,
                          ConstraintLayout layout,
                          MTKConfirmButton confirmButton,
                          MTKConfirmButton skipButton,
                          MTKSurveyNavigationBar navigationBar,
                          MTKRoundCornerLayout roundLayout,
                          RecyclerView recyclerView,
                          MTKNavigationBarLayout navigationBarLayout,
                          ViewPager2 viewPager,
                          ConstraintLayout contentLayout) {
        this.rootView = constraintLayout;
        this.layout = layout;
        this.confirmButton = confirmButton;
        this.skipButton = skipButton;
        this.navigationBar = navigationBar;
        this.roundLayout = roundLayout;
        this.recyclerView = recyclerView;
        this.navigationBarLayout = navigationBarLayout;
        this.viewPager = viewPager;
        this.contentLayout = contentLayout;
    }

    @Override
    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * Passes a null parent and no attach, so addView is never reached with the null viewGroup.
     */
    public static SurveyBinding inflate(LayoutInflater layoutInflater) {
        return inflate(layoutInflater, null, false);
    }

    public static SurveyBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean attachToParent) {
        View inflate = layoutInflater.inflate(LayoutIds.survey, viewGroup, false);
        if (attachToParent) {
            viewGroup.addView(inflate);
        }
        return bind(inflate);
    }

    /**
     * A missing optional view only leaves its field null, while a missing required view throws. id
     * is updated before every lookup, checked or not, so the throw always names a required child.
     * For example, if the navigation bar is missing, id was just set to surveyNavigationBar.
     */
    public static SurveyBinding bind(View view) {
        int id = ViewIds.surveyLayout;
        // Unchecked: a null result is stored as is, but a view of the wrong type still throws
        // ClassCastException.
        ConstraintLayout constraintLayout = (ConstraintLayout) ViewBindings.findChildViewById(view, id);
        id = ViewIds.surveyConfirmButton;
        MTKConfirmButton mTKConfirmButton = (MTKConfirmButton) ViewBindings.findChildViewById(view, id);
        id = ViewIds.surveySkipButton;
        MTKConfirmButton mTKConfirmButton2 = (MTKConfirmButton) ViewBindings.findChildViewById(view, id);
        id = ViewIds.surveyNavigationBar;
        MTKSurveyNavigationBar mTKSurveyNavigationBar = (MTKSurveyNavigationBar) ViewBindings.findChildViewById(view, id);
        if (mTKSurveyNavigationBar != null) {
            // In LoadingBinding this id names a MaterialButton. Here the same id must resolve to
            // an MTKRoundCornerLayout or be absent.
            id = ViewIds.roundedItem;
            MTKRoundCornerLayout mTKRoundCornerLayout = (MTKRoundCornerLayout) ViewBindings.findChildViewById(view, id);
            id = ViewIds.surveyRecyclerView;
            RecyclerView recyclerView = (RecyclerView) ViewBindings.findChildViewById(view, id);
            if (recyclerView != null) {
                id = ViewIds.surveyNavigationBarLayout;
                MTKNavigationBarLayout mTKNavigationBarLayout = (MTKNavigationBarLayout) ViewBindings.findChildViewById(view, id);
                if (mTKNavigationBarLayout != null) {
                    id = ViewIds.surveyViewPager;
                    ViewPager2 viewPager2 = (ViewPager2) ViewBindings.findChildViewById(view, id);
                    if (viewPager2 != null) {
                        // The root cast comes last, so a wrong root type is reported only after
                        // all required children were found.
                        ConstraintLayout constraintLayout2 = (ConstraintLayout) view;
                        return new SurveyBinding(constraintLayout2, constraintLayout, mTKConfirmButton, mTKConfirmButton2, mTKSurveyNavigationBar, mTKRoundCornerLayout, recyclerView, mTKNavigationBarLayout, viewPager2, constraintLayout2);
                    }
                }
            }
        }
        // id here is always one of the four checked lookups.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }
}
