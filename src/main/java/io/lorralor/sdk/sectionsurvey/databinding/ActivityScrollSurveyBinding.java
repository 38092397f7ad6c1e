/*
 * Wraps the scroll survey screen: inflate builds the activity_scroll_survey tree, and bind pulls
 * out five required children by id plus the root itself. Lookups run in a fixed order:
 * btn_confirm, navigation_buttons, rv_cell_list, toolbar_layout, view_pager. The first one that
 * returns null ends the search with an exception naming that id. Every public field is final and
 * set once in the private constructor, so a built binding keeps the same view objects for its
 * whole life.
 */
package io.lorralor.sdk.sectionsurvey.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewpager2.widget.ViewPager2;

import io.lorralor.sdk.common.custom.widget.MTKConfirmButton;
import io.lorralor.sdk.common.custom.widget.MTKNavigationBarLayout;
import io.lorralor.sdk.sectionsurvey.R;
import io.lorralor.sdk.sectionsurvey.ui.MTKSurveyNavigationBar;

public final class ActivityScrollSurveyBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MTKConfirmButton btnConfirm;

  @NonNull
  public final MTKSurveyNavigationBar navigationButtons;

  @NonNull
  public final RecyclerView rvCellList;

  @NonNull
  public final MTKNavigationBarLayout toolbarLayout;

  @NonNull
  public final ViewPager2 viewPager;

  /**
   * Holds the same object as rootView, since bind fills both from one cast of the root view.
   */
  @NonNull
  public final ConstraintLayout viewRoot;

  private ActivityScrollSurveyBinding(@NonNull ConstraintLayout rootView,
      @NonNull MTKConfirmButton btnConfirm, @NonNull MTKSurveyNavigationBar navigationButtons,
      @NonNull RecyclerView rvCellList, @NonNull MTKNavigationBarLayout toolbarLayout,
      @NonNull ViewPager2 viewPager, @NonNull ConstraintLayout viewRoot) {
    this.rootView = rootView;
    this.btnConfirm = btnConfirm;
    this.navigationButtons = navigationButtons;
    this.rvCellList = rvCellList;
    this.toolbarLayout = toolbarLayout;
    this.viewPager = viewPager;
    this.viewRoot = viewRoot;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityScrollSurveyBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityScrollSurveyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The tree is built with attachToRoot set to false and attached by hand only when asked; a
    // true attachToParent needs a non-null parent, or addView throws.
    View root = inflater.inflate(R.layout.activity_scroll_survey, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityScrollSurveyBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.btn_confirm;
      MTKConfirmButton btnConfirm = rootView.findViewById(id);
      if (btnConfirm == null) {
        break missingId;
      }

      id = R.id.navigation_buttons;
      MTKSurveyNavigationBar navigationButtons = rootView.findViewById(id);
      if (navigationButtons == null) {
        break missingId;
      }

      id = R.id.rv_cell_list;
      RecyclerView rvCellList = rootView.findViewById(id);
      if (rvCellList == null) {
        break missingId;
      }

      id = R.id.toolbar_layout;
      MTKNavigationBarLayout toolbarLayout = rootView.findViewById(id);
      if (toolbarLayout == null) {
        break missingId;
      }

      id = R.id.view_pager;
      ViewPager2 viewPager = rootView.findViewById(id);
      if (viewPager == null) {
        break missingId;
      }

      // viewRoot needs no lookup because it is the root view itself; a root of another type fails
      // this cast with ClassCastException.
      ConstraintLayout viewRoot = (ConstraintLayout) rootView;

      return new ActivityScrollSurveyBinding((ConstraintLayout) rootView, btnConfirm,
          navigationButtons, rvCellList, toolbarLayout, viewPager, viewRoot);
    }
    // getResourceName turns the numeric id back into its package:type/name form for the message;
    // for example, a missing btn_confirm gives a name ending in id/btn_confirm.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
