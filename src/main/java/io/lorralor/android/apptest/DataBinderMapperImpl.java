/*
 * Answers data-binding lookups for this module and hands the rest to the four dependency mappers
 * returned by collectDependencies. Both of its layout tables are empty, so getDataBinder returns
 * null for every input and getLayoutId returns 0 for every tag. Only convertBrIdToString resolves
 * anything: it maps the binding ids 0 through 34 to property names.
 */
package io.lorralor.android.apptest;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Being empty, get returns its default 0 for every layout id, so the tag checks below never run.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(0);

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view,
      int layoutId) {
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    // A positive id would mark a layout owned by this module; such a layout's root view must carry
    // a tag.
    if(localizedLayoutId > 0) {
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views,
      int layoutId) {
    // Returns null for a null or empty array before views[0] is read.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    // A null tag gives 0, the same result as an unknown tag.
    if (tag == null) {
      return 0;
    }
    final Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // SparseArray.get returns null for ids it does not hold, for example 35 or -1.
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    // The capacity of 4 matches the four mappers added below.
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(4);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    result.add(new com.callalin.npaccount.DataBinderMapperImpl());
    result.add(new io.lorralor.sdk.common.DataBinderMapperImpl());
    result.add(new io.lorralor.sdk.sectionsurvey.DataBinderMapperImpl());
    return result;
  }

  private static class InnerBrLookup {
    /**
     * The capacity of 35 matches the keys 0 through 34 put below.
     */
    static final SparseArray<String> sKeys = new SparseArray<String>(35);

    static {
      sKeys.put(0, "_all");
      sKeys.put(1, "banner");
      sKeys.put(2, "commonTitleBarInfo");
      sKeys.put(3, "consentPopupResponse");
      sKeys.put(4, "currentPage");
      sKeys.put(5, "dialog");
      sKeys.put(6, "displayName");
      sKeys.put(7, "isEmailInfoShown");
      sKeys.put(8, "isEmailShown");
      sKeys.put(9, "isNoData");
      sKeys.put(10, "isSwitchEnabled");
      sKeys.put(11, "isThreadEmpty");
      sKeys.put(12, "isUserAgreement");
      sKeys.put(13, "lastPage");
      sKeys.put(14, "linkTitle");
      sKeys.put(15, "loginHistory");
      sKeys.put(16, "loginHistoryAlertType");
      sKeys.put(17, "loginHistoryExposureState");
      sKeys.put(18, "loginType");
      sKeys.put(19, "mainBannerWidth");
      sKeys.put(20, "message");
      sKeys.put(21, "negativeButtonName");
      sKeys.put(22, "npaCode");
      sKeys.put(23, "onClickListener");
      sKeys.put(24, "onClickShowAccountEmailInfo");
      sKeys.put(25, "orientation");
      sKeys.put(26, "positiveButtonName");
      sKeys.put(27, "progressVisibility");
      sKeys.put(28, "textChangeListener");
      sKeys.put(29, "thread");
      sKeys.put(30, "threadAuthor");
      sKeys.put(31, "title");
      sKeys.put(32, "type");
      sKeys.put(33, "userConsentInfo");
      sKeys.put(34, "viewModel");
    }
  }

  private static class InnerLayoutIdLookup {
    /**
     * Has no entries, so no tag resolves to a layout id.
     */
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(0);
  }

}
