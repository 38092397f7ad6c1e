/*
 * Maps this module's Android data binding layouts to their binding classes, so that the data
 * binding library can build a binding for an inflated view, find a layout from its root tag
 * string, and turn numeric variable ids back into names. getDataBinder turns a resource id into a
 * small local number through INTERNAL_LAYOUT_ID_LOOKUP, switches on that number, and checks the
 * root view's tag before it constructs the matching binding. getLayoutId goes the other way, from
 * tag string to resource id, through InnerLayoutIdLookup, and convertBrIdToString reads
 * InnerBrLookup. All three tables are filled once in static initializers and are only read after
 * that. collectDependencies supplies one more mapper for the library to use.
 */
package com.callalin.platform.ui;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.callalin.platform.ui.databinding.NuiAccountMenuChangeBindingImpl;
import com.callalin.platform.ui.databinding.NuiAccountMenuMimetorBindingImpl;
import com.callalin.platform.ui.databinding.NuiAccountMenuInitialBindingImpl;
import com.callalin.platform.ui.databinding.NuiBatchNoticeBindingImpl;
import com.callalin.platform.ui.databinding.NuiBatchNoticeLightBindingImpl;
import com.callalin.platform.ui.databinding.NuiCommonInputTextViewBindingImpl;
import com.callalin.platform.ui.databinding.NuiCommonWebBindingImpl;
import com.callalin.platform.ui.databinding.NuiCommunityBannerItemLightBindingImpl;
import com.callalin.platform.ui.databinding.NuiCommunityHomeType4ViewLightBindingImpl;
import com.callalin.platform.ui.databinding.NuiCommunityMainBannerViewLightBindingImpl;
import com.callalin.platform.ui.databinding.NuiCommunitySubBannerViewLightBindingImpl;
import com.callalin.platform.ui.databinding.NuiCommunityThreadItemType4LightBindingImpl;
import com.callalin.platform.ui.databinding.NuiCommunityThreadListViewType4LightBindingImpl;
import com.callalin.platform.ui.databinding.NuiCommunityThreadTitleViewLightBindingImpl;
import com.callalin.platform.ui.databinding.NuiGdprRecyclerItemBindingImpl;
import com.callalin.platform.ui.databinding.NuiLoginSelectViewLightBindingImpl;
import com.callalin.platform.ui.databinding.NuiRichContentTermsAgreementViewBindingImpl;
import com.callalin.platform.ui.databinding.NuiSimpleListHeaderItemBindingImpl;
import com.callalin.platform.ui.databinding.NuiSimpleRecyclerItemBindingImpl;
import com.callalin.platform.ui.databinding.NuiSimpleRecyclerViewBindingImpl;
import com.callalin.platform.ui.databinding.NuiStoreMultiQuantityPaymentCautionViewBindingImpl;
import com.callalin.platform.ui.databinding.NuiStoreMultiQuantitySelectionViewBindingImpl;
import com.callalin.platform.ui.databinding.NuiTopAppBarDataBindingImpl;
import com.callalin.platform.ui.databinding.NuiUserConsentListViewBindingImpl;
import com.callalin.platform.ui.databinding.NuiUserConsentListViewItemBindingImpl;
import com.callalin.platform.ui.databinding.NuiUserConsentViewBindingImpl;
import com.callalin.platform.ui.databinding.NuiWebToolbarBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Each of the 27 layouts appears in four places that must stay in step: a local constant, an entry
 * in INTERNAL_LAYOUT_ID_LOOKUP, a case in the single-view getDataBinder switch, and an entry in
 * InnerLayoutIdLookup. If a layout is added or renamed without changing all four, a lookup returns
 * null or 0, or getDataBinder throws on a tag that should be valid.
 */
public class DataBinderMapperImpl extends DataBinderMapper {

  /**
   * Local layout numbers run from 1 to 27 with no gaps. 0 is never used, because
   * SparseIntArray.get returns 0 for a missing key and getDataBinder reads 0 as "not a layout of
   * this module".
   */
  private static final int LAYOUT_NUIACCOUNTMENUCHANGE = 1;

  /**
   * Whatever its name suggests, this constant is the local number for the nui_account_menu_mimetor
   * layout, as its lookup entry and its switch case show.
   */
  private static final int LAYOUT_NUIACCOUNTMENUGAMANIA = 2;

  private static final int LAYOUT_NUIACCOUNTMENUINITIAL = 3;

  private static final int LAYOUT_NUIBATCHNOTICE = 4;

  private static final int LAYOUT_NUIBATCHNOTICELIGHT = 5;

  private static final int LAYOUT_NUICOMMONINPUTTEXTVIEW = 6;

  private static final int LAYOUT_NUICOMMONWEB = 7;

  private static final int LAYOUT_NUICOMMUNITYBANNERITEMLIGHT = 8;

  private static final int LAYOUT_NUICOMMUNITYHOMETYPE4VIEWLIGHT = 9;

  private static final int LAYOUT_NUICOMMUNITYMAINBANNERVIEWLIGHT = 10;

  private static final int LAYOUT_NUICOMMUNITYSUBBANNERVIEWLIGHT = 11;

  private static final int LAYOUT_NUICOMMUNITYTHREADITEMTYPE4LIGHT = 12;

  private static final int LAYOUT_NUICOMMUNITYTHREADLISTVIEWTYPE4LIGHT = 13;

  private static final int LAYOUT_NUICOMMUNITYTHREADTITLEVIEWLIGHT = 14;

  private static final int LAYOUT_NUIGDPRRECYCLERITEM = 15;

  private static final int LAYOUT_NUILOGINSELECTVIEWLIGHT = 16;

  private static final int LAYOUT_NUIRICHCONTENTTERMSAGREEMENTVIEW = 17;

  private static final int LAYOUT_NUISIMPLELISTHEADERITEM = 18;

  private static final int LAYOUT_NUISIMPLERECYCLERITEM = 19;

  private static final int LAYOUT_NUISIMPLERECYCLERVIEW = 20;

  private static final int LAYOUT_NUISTOREMULTIQUANTITYPAYMENTCAUTIONVIEW = 21;

  private static final int LAYOUT_NUISTOREMULTIQUANTITYSELECTIONVIEW = 22;

  private static final int LAYOUT_NUITOPAPPBARDATA = 23;

  private static final int LAYOUT_NUIUSERCONSENTLISTVIEW = 24;

  private static final int LAYOUT_NUIUSERCONSENTLISTVIEWITEM = 25;

  private static final int LAYOUT_NUIUSERCONSENTVIEW = 26;

  private static final int LAYOUT_NUIWEBTOOLBAR = 27;

  /**
   * Keys are R.layout resource ids and values are the local numbers above. The initial capacity of
   * 27 matches the number of entries put in the static block.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(27);

  static {
    // Runs once, when the class is initialized, so the table is complete before any getDataBinder
    // call can read it. Nothing writes to it after this block.
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.callalin.platform.ui.R.layout.nui_account_menu_change, LAYOUT_NUIACCOUNTMENUCHANGE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.callalin.platform.ui.R.layout.nui_account_menu_mimetor, LAYOUT_NUIACCOUNTMENUGAMANIA);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.callalin.platform.ui.R.layout.nui_account_menu_initial, LAYOUT_NUIACCOUNTMENUINITIAL);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.callalin.platform.ui.R.layout.nui_batch_notice, LAYOUT_NUIBATCHNOTICE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.callalin.platform.ui.R.layout.nui_batch_notice_light, LAYOUT_NUIBATCHNOTICELIGHT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.callalin.platform.ui.R.layout.nui_common_input_text_view, LAYOUT_NUICOMMONINPUTTEXTVIEW);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.callalin.platform.ui.R.layout.nui_common_web, LAYOUT_NUICOMMONWEB);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.callalin.platform.ui.R.layout.nui_community_banner_item_light, LAYOUT_NUICOMMUNITYBANNERITEMLIGHT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.callalin.platform.ui.R.layout.nui_community_home_type4_view_light, LAYOUT_NUICOMMUNITYHOMETYPE4VIEWLIGHT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.callalin.platform.ui.R.layout.nui_community_main_banner_view_light, LAYOUT_NUICOMMUNITYMAINBANNERVIEWLIGHT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.callalin.platform.ui.R.layout.nui_community_sub_banner_view_light, LAYOUT_NUICOMMUNITYSUBBANNERVIEWLIGHT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.callalin.platform.ui.R.layout.nui_community_thread_item_type4_light, LAYOUT_NUICOMMUNITYTHREADITEMTYPE4LIGHT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.callalin.platform.ui.R.layout.nui_community_thread_list_view_type4_light, LAYOUT_NUICOMMUNITYTHREADLISTVIEWTYPE4LIGHT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.callalin.platform.ui.R.layout.nui_community_thread_title_view_light, LAYOUT_NUICOMMUNITYTHREADTITLEVIEWLIGHT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.callalin.platform.ui.R.layout.nui_gdpr_recycler_item, LAYOUT_NUIGDPRRECYCLERITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.callalin.platform.ui.R.layout.nui_login_select_view_light, LAYOUT_NUILOGINSELECTVIEWLIGHT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.callalin.platform.ui.R.layout.nui_rich_content_terms_agreement_view, LAYOUT_NUIRICHCONTENTTERMSAGREEMENTVIEW);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.callalin.platform.ui.R.layout.nui_simple_list_header_item, LAYOUT_NUISIMPLELISTHEADERITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.callalin.platform.ui.R.layout.nui_simple_recycler_item, LAYOUT_NUISIMPLERECYCLERITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.callalin.platform.ui.R.layout.nui_simple_recycler_view, LAYOUT_NUISIMPLERECYCLERVIEW);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.callalin.platform.ui.R.layout.nui_store_multi_quantity_payment_caution_view, LAYOUT_NUISTOREMULTIQUANTITYPAYMENTCAUTIONVIEW);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.callalin.platform.ui.R.layout.nui_store_multi_quantity_selection_view, LAYOUT_NUISTOREMULTIQUANTITYSELECTIONVIEW);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.callalin.platform.ui.R.layout.nui_top_app_bar_data, LAYOUT_NUITOPAPPBARDATA);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.callalin.platform.ui.R.layout.nui_user_consent_list_view, LAYOUT_NUIUSERCONSENTLISTVIEW);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.callalin.platform.ui.R.layout.nui_user_consent_list_view_item, LAYOUT_NUIUSERCONSENTLISTVIEWITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.callalin.platform.ui.R.layout.nui_user_consent_view, LAYOUT_NUIUSERCONSENTVIEW);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.callalin.platform.ui.R.layout.nui_web_toolbar, LAYOUT_NUIWEBTOOLBAR);
  }

  /**
   * Returns a binding for a view inflated from one of this module's layouts, or null when layoutId
   * is not in the table. For example, R.layout.nui_web_toolbar gives local number 27, and if the
   * view's tag is "layout/nui_web_toolbar_0", a new NuiWebToolbarBindingImpl is built from that
   * component and view.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // SparseIntArray.get returns 0 for an id that is not in the table, so an unknown id skips the
    // tag checks and reaches the final return null without reading the view.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // The tag is read only after the id is known to belong here. A layout of this module whose
      // view has no tag therefore throws instead of returning null.
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // Each case compares the tag with exactly one string of the form "layout/<layout name>_0". A
      // tag that differs in any character, or is not a String, throws IllegalArgumentException
      // naming the layout and the tag received. There is no default branch, but the table yields
      // only 1 to 27, and each of those has a case.
      switch(localizedLayoutId) {
        case  LAYOUT_NUIACCOUNTMENUCHANGE: {
          // The literal comes first in the equals call, so a tag of any type is compared without a
          // cast. A tag such as "layout/nui_account_menu_change" without the "_0" suffix does not
          // match and throws below.
          if("layout/nui_account_menu_change_0".equals(tag)) {
            return new NuiAccountMenuChangeBindingImpl(component, view);
          }
          // String concatenation calls the tag's toString, so the message shows what was found
          // even when the tag is not a String.
          throw new IllegalArgumentException("The tag for nui_account_menu_change is invalid. Received: " + tag);
        }
        // The case constant and the class built here both follow the nui_account_menu_mimetor
        // layout, which is the one mapped to local number 2.
        case  LAYOUT_NUIACCOUNTMENUGAMANIA: {
          if("layout/nui_account_menu_mimetor_0".equals(tag)) {
            return new NuiAccountMenuMimetorBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for nui_account_menu_mimetor is invalid. Received: " + tag);
        }
        case  LAYOUT_NUIACCOUNTMENUINITIAL: {
          if("layout/nui_account_menu_initial_0".equals(tag)) {
            return new NuiAccountMenuInitialBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for nui_account_menu_initial is invalid. Received: " + tag);
        }
        case  LAYOUT_NUIBATCHNOTICE: {
          if("layout/nui_batch_notice_0".equals(tag)) {
            return new NuiBatchNoticeBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for nui_batch_notice is invalid. Received: " + tag);
        }
        case  LAYOUT_NUIBATCHNOTICELIGHT: {
          if("layout/nui_batch_notice_light_0".equals(tag)) {
            return new NuiBatchNoticeLightBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for nui_batch_notice_light is invalid. Received: " + tag);
        }
        case  LAYOUT_NUICOMMONINPUTTEXTVIEW: {
          if("layout/nui_common_input_text_view_0".equals(tag)) {
            return new NuiCommonInputTextViewBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for nui_common_input_text_view is invalid. Received: " + tag);
        }
        case  LAYOUT_NUICOMMONWEB: {
          if("layout/nui_common_web_0".equals(tag)) {
            return new NuiCommonWebBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for nui_common_web is invalid. Received: " + tag);
        }
        case  LAYOUT_NUICOMMUNITYBANNERITEMLIGHT: {
          if("layout/nui_community_banner_item_light_0".equals(tag)) {
            return new NuiCommunityBannerItemLightBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for nui_community_banner_item_light is invalid. Received: " + tag);
        }
        case  LAYOUT_NUICOMMUNITYHOMETYPE4VIEWLIGHT: {
          if("layout/nui_community_home_type4_view_light_0".equals(tag)) {
            return new NuiCommunityHomeType4ViewLightBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for nui_community_home_type4_view_light is invalid. Received: " + tag);
        }
        case  LAYOUT_NUICOMMUNITYMAINBANNERVIEWLIGHT: {
          if("layout/nui_community_main_banner_view_light_0".equals(tag)) {
            return new NuiCommunityMainBannerViewLightBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for nui_community_main_banner_view_light is invalid. Received: " + tag);
        }
        case  LAYOUT_NUICOMMUNITYSUBBANNERVIEWLIGHT: {
          if("layout/nui_community_sub_banner_view_light_0".equals(tag)) {
            return new NuiCommunitySubBannerViewLightBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for nui_community_sub_banner_view_light is invalid. Received: " + tag);
        }
        case  LAYOUT_NUICOMMUNITYTHREADITEMTYPE4LIGHT: {
          if("layout/nui_community_thread_item_type4_light_0".equals(tag)) {
            return new NuiCommunityThreadItemType4LightBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for nui_community_thread_item_type4_light is invalid. Received: " + tag);
        }
        case  LAYOUT_NUICOMMUNITYTHREADLISTVIEWTYPE4LIGHT: {
          if("layout/nui_community_thread_list_view_type4_light_0".equals(tag)) {
            return new NuiCommunityThreadListViewType4LightBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for nui_community_thread_list_view_type4_light is invalid. Received: " + tag);
        }
        case  LAYOUT_NUICOMMUNITYTHREADTITLEVIEWLIGHT: {
          if("layout/nui_community_thread_title_view_light_0".equals(tag)) {
            return new NuiCommunityThreadTitleViewLightBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for nui_community_thread_title_view_light is invalid. Received: " + tag);
        }
        case  LAYOUT_NUIGDPRRECYCLERITEM: {
          if("layout/nui_gdpr_recycler_item_0".equals(tag)) {
            return new NuiGdprRecyclerItemBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for nui_gdpr_recycler_item is invalid. Received: " + tag);
        }
        case  LAYOUT_NUILOGINSELECTVIEWLIGHT: {
          if("layout/nui_login_select_view_light_0".equals(tag)) {
            return new NuiLoginSelectViewLightBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for nui_login_select_view_light is invalid. Received: " + tag);
        }
        case  LAYOUT_NUIRICHCONTENTTERMSAGREEMENTVIEW: {
          if("layout/nui_rich_content_terms_agreement_view_0".equals(tag)) {
            return new NuiRichContentTermsAgreementViewBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for nui_rich_content_terms_agreement_view is invalid. Received: " + tag);
        }
        case  LAYOUT_NUISIMPLELISTHEADERITEM: {
          if("layout/nui_simple_list_header_item_0".equals(tag)) {
            return new NuiSimpleListHeaderItemBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for nui_simple_list_header_item is invalid. Received: " + tag);
        }
        case  LAYOUT_NUISIMPLERECYCLERITEM: {
          if("layout/nui_simple_recycler_item_0".equals(tag)) {
            return new NuiSimpleRecyclerItemBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for nui_simple_recycler_item is invalid. Received: " + tag);
        }
        case  LAYOUT_NUISIMPLERECYCLERVIEW: {
          if("layout/nui_simple_recycler_view_0".equals(tag)) {
            return new NuiSimpleRecyclerViewBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for nui_simple_recycler_view is invalid. Received: " + tag);
        }
        case  LAYOUT_NUISTOREMULTIQUANTITYPAYMENTCAUTIONVIEW: {
          if("layout/nui_store_multi_quantity_payment_caution_view_0".equals(tag)) {
            return new NuiStoreMultiQuantityPaymentCautionViewBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for nui_store_multi_quantity_payment_caution_view is invalid. Received: " + tag);
        }
        case  LAYOUT_NUISTOREMULTIQUANTITYSELECTIONVIEW: {
          if("layout/nui_store_multi_quantity_selection_view_0".equals(tag)) {
            return new NuiStoreMultiQuantitySelectionViewBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for nui_store_multi_quantity_selection_view is invalid. Received: " + tag);
        }
        case  LAYOUT_NUITOPAPPBARDATA: {
          if("layout/nui_top_app_bar_data_0".equals(tag)) {
            return new NuiTopAppBarDataBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for nui_top_app_bar_data is invalid. Received: " + tag);
        }
        case  LAYOUT_NUIUSERCONSENTLISTVIEW: {
          if("layout/nui_user_consent_list_view_0".equals(tag)) {
            return new NuiUserConsentListViewBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for nui_user_consent_list_view is invalid. Received: " + tag);
        }
        case  LAYOUT_NUIUSERCONSENTLISTVIEWITEM: {
          if("layout/nui_user_consent_list_view_item_0".equals(tag)) {
            return new NuiUserConsentListViewItemBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for nui_user_consent_list_view_item is invalid. Received: " + tag);
        }
        case  LAYOUT_NUIUSERCONSENTVIEW: {
          if("layout/nui_user_consent_view_0".equals(tag)) {
            return new NuiUserConsentViewBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for nui_user_consent_view is invalid. Received: " + tag);
        }
        // The last local number, 27. A layout added after it needs the next number, 28, and a
        // matching case here.
        case  LAYOUT_NUIWEBTOOLBAR: {
          if("layout/nui_web_toolbar_0".equals(tag)) {
            return new NuiWebToolbarBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for nui_web_toolbar is invalid. Received: " + tag);
        }
      }
    }
    // Reached only when layoutId is not in INTERNAL_LAYOUT_ID_LOOKUP, because every case in the
    // switch either returns or throws.
    return null;
  }

  /**
   * Variant for a layout inflated into several root views. For a layout of this module, only
   * views[0] is checked, and a missing tag there throws RuntimeException. In every other case the
   * method returns null, so no binding is built through this method for any layout here.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // A null or empty array returns null before any table lookup, which also keeps views[0] below
    // from failing on an empty array.
    if(views == null || views.length == 0) {
      return null;
    }
    // Uses the same rule as the single-view method: 0 means the id is not one of this module's
    // layouts.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // Only the first view's tag is checked. Tags on the remaining views are not read.
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  /**
   * Reverse lookup from a root tag string to its R.layout id. For example,
   * "layout/nui_common_web_0" returns R.layout.nui_common_web. A null tag or any tag not in the
   * map returns 0.
   */
  @Override
  public int getLayoutId(String tag) {
    // Handled before the map is touched, so a null tag returns 0 rather than being used as a key.
    if (tag == null) {
      return 0;
    }
    // The first access to InnerLayoutIdLookup initializes that class, so its HashMap is filled on
    // the first call, not when this mapper loads. The Integer is unboxed only after the null
    // check, which avoids a NullPointerException for unknown tags.
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  /**
   * Turns a numeric variable id into its name. For example, 21 gives "viewModel" and 0 gives
   * "_all".
   */
  @Override
  public String convertBrIdToString(int localId) {
    // SparseArray.get returns null for any id outside 0 to 21, and that null is returned unchanged
    // to the caller.
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  /**
   * Returns the other mappers this one relies on. A new one-element list is built on every call.
   */
  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    // A fresh instance of the data binding library's base adapters mapper, built each time this
    // method runs.
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  /**
   * Holds the id-to-name table for convertBrIdToString. Like InnerLayoutIdLookup, it is filled
   * only when it is first accessed.
   */
  private static class InnerBrLookup {
    /**
     * Holds 22 entries with consecutive keys 0 to 21. After "_all" at 0, the names follow
     * alphabetical order, so a name's key depends on where it falls in that order.
     */
    static final SparseArray<String> sKeys = new SparseArray<String>(22);

    static {
      // Key 0 is "_all", the only name that does not follow the alphabetical order of the rest.
      sKeys.put(0, "_all");
      sKeys.put(1, "banner");
      sKeys.put(2, "checked");
      sKeys.put(3, "commonTitleBarInfo");
      sKeys.put(4, "consentPopupResultSet");
      sKeys.put(5, "currentPage");
      sKeys.put(6, "hasTitleBar");
      sKeys.put(7, "isSwitchEnabled");
      sKeys.put(8, "isThreadEmpty");
      sKeys.put(9, "isUserAgreement");
      sKeys.put(10, "lastPage");
      sKeys.put(11, "linkTitle");
      sKeys.put(12, "mainBannerWidth");
      sKeys.put(13, "onClickListener");
      sKeys.put(14, "orientation");
      sKeys.put(15, "termsItem");
      sKeys.put(16, "textChangeListener");
      sKeys.put(17, "thread");
      sKeys.put(18, "threadAuthor");
      sKeys.put(19, "type");
      sKeys.put(20, "userConsentInfo");
      sKeys.put(21, "viewModel");
    }
  }

  /**
   * Holds the tag-to-resource-id table read by getLayoutId. Each key must be the same string that
   * the single-view getDataBinder accepts for that layout. Otherwise a tag could map to a layout
   * id whose binding then rejects that same tag.
   */
  private static class InnerLayoutIdLookup {
    /**
     * Keys are tag strings and values are boxed R.layout ids. The initial capacity of 27 matches
     * the number of entries put below.
     */
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(27);

    static {
      // Each key is "layout/" plus the layout name plus "_0". For example,
      // "layout/nui_account_menu_change_0" maps to R.layout.nui_account_menu_change.
      sKeys.put("layout/nui_account_menu_change_0", com.callalin.platform.ui.R.layout.nui_account_menu_change);
      sKeys.put("layout/nui_account_menu_mimetor_0", com.callalin.platform.ui.R.layout.nui_account_menu_mimetor);
      sKeys.put("layout/nui_account_menu_initial_0", com.callalin.platform.ui.R.layout.nui_account_menu_initial);
      sKeys.put("layout/nui_batch_notice_0", com.callalin.platform.ui.R.layout.nui_batch_notice);
      sKeys.put("layout/nui_batch_notice_light_0", com.callalin.platform.ui.R.layout.nui_batch_notice_light);
      sKeys.put("layout/nui_common_input_text_view_0", com.callalin.platform.ui.R.layout.nui_common_input_text_view);
      sKeys.put("layout/nui_common_web_0", com.callalin.platform.ui.R.layout.nui_common_web);
      sKeys.put("layout/nui_community_banner_item_light_0", com.callalin.platform.ui.R.layout.nui_community_banner_item_light);
      sKeys.put("layout/nui_community_home_type4_view_light_0", com.callalin.platform.ui.R.layout.nui_community_home_type4_view_light);
      sKeys.put("layout/nui_community_main_banner_view_light_0", com.callalin.platform.ui.R.layout.nui_community_main_banner_view_light);
      sKeys.put("layout/nui_community_sub_banner_view_light_0", com.callalin.platform.ui.R.layout.nui_community_sub_banner_view_light);
      sKeys.put("layout/nui_community_thread_item_type4_light_0", com.callalin.platform.ui.R.layout.nui_community_thread_item_type4_light);
      sKeys.put("layout/nui_community_thread_list_view_type4_light_0", com.callalin.platform.ui.R.layout.nui_community_thread_list_view_type4_light);
      sKeys.put("layout/nui_community_thread_title_view_light_0", com.callalin.platform.ui.R.layout.nui_community_thread_title_view_light);
      sKeys.put("layout/nui_gdpr_recycler_item_0", com.callalin.platform.ui.R.layout.nui_gdpr_recycler_item);
      sKeys.put("layout/nui_login_select_view_light_0", com.callalin.platform.ui.R.layout.nui_login_select_view_light);
      sKeys.put("layout/nui_rich_content_terms_agreement_view_0", com.callalin.platform.ui.R.layout.nui_rich_content_terms_agreement_view);
      sKeys.put("layout/nui_simple_list_header_item_0", com.callalin.platform.ui.R.layout.nui_simple_list_header_item);
      sKeys.put("layout/nui_simple_recycler_item_0", com.callalin.platform.ui.R.layout.nui_simple_recycler_item);
      sKeys.put("layout/nui_simple_recycler_view_0", com.callalin.platform.ui.R.layout.nui_simple_recycler_view);
      sKeys.put("layout/nui_store_multi_quantity_payment_caution_view_0", com.callalin.platform.ui.R.layout.nui_store_multi_quantity_payment_caution_view);
      sKeys.put("layout/nui_store_multi_quantity_selection_view_0", com.callalin.platform.ui.R.layout.nui_store_multi_quantity_selection_view);
      sKeys.put("layout/nui_top_app_bar_data_0", com.callalin.platform.ui.R.layout.nui_top_app_bar_data);
      sKeys.put("layout/nui_user_consent_list_view_0", com.callalin.platform.ui.R.layout.nui_user_consent_list_view);
      sKeys.put("layout/nui_user_consent_list_view_item_0", com.callalin.platform.ui.R.layout.nui_user_consent_list_view_item);
      sKeys.put("layout/nui_user_consent_view_0", com.callalin.platform.ui.R.layout.nui_user_consent_view);
      sKeys.put("layout/nui_web_toolbar_0", com.callalin.platform.ui.R.layout.nui_web_toolbar);
    }
  }
}
