package com.callalin.platform.ui.databinding;

import android.content.res.Configuration;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.databinding.ObservableInt;
import androidx.databinding.ViewDataBinding;

import com.callalin.platform.ui.R;
import com.callalin.platform.ui.community.NUIBannerType;
import com.callalin.platform.ui.community.NUICommunityBindingAdapter;
import com.callalin.platform.ui.community.models.NUICommunityBanner;

/**
 * The binding of nui_community_banner_item_light: one banner of the type-4 home. The image shows the
 * banner's image (the placeholder while it has none), described by the banner's title; a slot
 * without a banner shows the error text instead. A main banner is mainBannerWidth wide; a sub banner
 * is square in landscape and twice as wide as high otherwise.
 */
public class NuiCommunityBannerItemLightBinding extends ViewDataBinding {
  @NonNull
  public final ImageView bannerImage;

  @NonNull
  public final TextView errorText;

  @Nullable
  private NUICommunityBanner banner;

  @Nullable
  private NUIBannerType type;

  @Nullable
  private ObservableInt orientation;

  @Nullable
  private ObservableInt mainBannerWidth;

  protected NuiCommunityBannerItemLightBinding(@NonNull View root, @NonNull ImageView bannerImage,
      @NonNull TextView errorText) {
    super(null, root, 2);
    this.bannerImage = bannerImage;
    this.errorText = errorText;
  }

  @Nullable
  public NUICommunityBanner getBanner() {
    return banner;
  }

  public void setBanner(@Nullable NUICommunityBanner banner) {
    this.banner = banner;
    requestRebind();
  }

  @Nullable
  public NUIBannerType getType() {
    return type;
  }

  public void setType(@Nullable NUIBannerType type) {
    this.type = type;
    requestRebind();
  }

  @Nullable
  public ObservableInt getOrientation() {
    return orientation;
  }

  public void setOrientation(@Nullable ObservableInt orientation) {
    this.orientation = orientation;
    requestRebind();
  }

  @Nullable
  public ObservableInt getMainBannerWidth() {
    return mainBannerWidth;
  }

  public void setMainBannerWidth(@Nullable ObservableInt mainBannerWidth) {
    this.mainBannerWidth = mainBannerWidth;
    requestRebind();
  }

  @Override
  protected void executeBindings() {
    updateRegistration(0, orientation);
    updateRegistration(1, mainBannerWidth);
    NUICommunityBanner shown = banner;

    if (type == NUIBannerType.MAIN_BANNER && mainBannerWidth != null) {
      NUICommunityBindingAdapter.setWidth(getRoot(), mainBannerWidth.get());
    } else if (type == NUIBannerType.SUB_BANNER) {
      boolean landscape = orientation != null && orientation.get() == Configuration.ORIENTATION_LANDSCAPE;
      NUICommunityBindingAdapter.setConstraintDimensionRatio(bannerImage, landscape ? "H,1:1" : "H,2:1");
    }
    NUICommunityBindingAdapter.setImageUrl(bannerImage, shown == null ? null : shown.getImageUrl(), null,
        ContextCompat.getDrawable(getRoot().getContext(), R.drawable.nui_community_banner_placeholder));
    getRoot().setContentDescription(shown == null ? null : shown.getTitle());
    errorText.setVisibility(shown == null ? View.VISIBLE : View.GONE);
  }

  @NonNull
  public static NuiCommunityBannerItemLightBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.nui_community_banner_item_light, parent, false);
    if (attachToParent && parent != null) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NuiCommunityBannerItemLightBinding bind(@NonNull View view) {
    return new NuiCommunityBannerItemLightBinding(view, view.findViewById(R.id.banner_image),
        view.findViewById(R.id.error_text));
  }
}
