package com.callalin.platform.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ObservableInt;
import androidx.databinding.ObservableList;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.callalin.platform.ui.R;
import com.callalin.platform.ui.community.NUICommunityHomeType4ViewModel;
import com.callalin.platform.ui.community.models.NUICommunityThread;

/**
 * The binding of nui_community_home_type4_view_light: the type-4 home's main and sub banners, the
 * thread rows of the current page (or of the sub board a TAB banner chose, under the board's title,
 * which opens the board) and the page bar. A change of the view model's sub board, its threads, the
 * orientation or the page shows again.
 */
public class NuiCommunityHomeType4ViewLightBinding extends ViewDataBinding {
  @NonNull
  public final RecyclerView mainBannerList;

  @NonNull
  public final RecyclerView subBannerList;

  @NonNull
  public final TextView threadTitle;

  @NonNull
  public final TextView threadEmpty;

  @NonNull
  public final RecyclerView threadList;

  @NonNull
  public final LinearLayout pageBar;

  @NonNull
  public final Button previousPage;

  @NonNull
  public final TextView page;

  @NonNull
  public final Button nextPage;

  @Nullable
  private NUICommunityHomeType4ViewModel viewModel;

  protected NuiCommunityHomeType4ViewLightBinding(@NonNull View root, @NonNull RecyclerView mainBannerList,
      @NonNull RecyclerView subBannerList, @NonNull TextView threadTitle, @NonNull TextView threadEmpty,
      @NonNull RecyclerView threadList, @NonNull LinearLayout pageBar, @NonNull Button previousPage,
      @NonNull TextView page, @NonNull Button nextPage) {
    super(null, root, 4);
    this.mainBannerList = mainBannerList;
    this.subBannerList = subBannerList;
    this.threadTitle = threadTitle;
    this.threadEmpty = threadEmpty;
    this.threadList = threadList;
    this.pageBar = pageBar;
    this.previousPage = previousPage;
    this.page = page;
    this.nextPage = nextPage;
  }

  @Nullable
  public NUICommunityHomeType4ViewModel getViewModel() {
    return viewModel;
  }

  public void setViewModel(@Nullable NUICommunityHomeType4ViewModel viewModel) {
    this.viewModel = viewModel;
    requestRebind();
  }

  @Override
  protected void executeBindings() {
    NUICommunityHomeType4ViewModel model = viewModel;
    ObservableInt subBoardId = model == null ? null : model.getSubBoardId();
    ObservableList<NUICommunityThread> subBoardThreads = model == null ? null : model.getSubBoardThreads();
    ObservableInt orientation = model == null ? null : model.getOrientation();
    ObservableInt currentPage = model == null ? null : model.getCurrentPage();
    updateRegistration(0, subBoardId);
    updateRegistration(1, subBoardThreads);
    updateRegistration(2, orientation);
    updateRegistration(3, currentPage);
    if (model == null) {
      return;
    }

    boolean subBoard = subBoardId.get() > 0;
    threadTitle.setVisibility(subBoard ? View.VISIBLE : View.GONE);
    threadTitle.setText(model.getSubBoardTitle());
    threadTitle.setOnClickListener(v -> model.goBoard());

    boolean threadEmptyNow = model.isThreadEmpty();
    threadEmpty.setVisibility(threadEmptyNow ? View.VISIBLE : View.GONE);
    threadList.setVisibility(threadEmptyNow ? View.GONE : View.VISIBLE);

    int lastPage = model.getLastPage();
    int shownPage = currentPage.get();
    pageBar.setVisibility(!subBoard && lastPage > 1 ? View.VISIBLE : View.GONE);
    page.setText(shownPage + " / " + lastPage);
    previousPage.setEnabled(shownPage > 1);
    nextPage.setEnabled(shownPage < lastPage);
    previousPage.setOnClickListener(v -> model.onPreviousPageButtonClick());
    nextPage.setOnClickListener(v -> model.onNextPageButtonClick());

    if (subBannerList.getLayoutManager() instanceof GridLayoutManager) {
      ((GridLayoutManager) subBannerList.getLayoutManager()).setSpanCount(model.getSubBannerSpanCount());
    }
    if (threadList.getAdapter() != null) {
      threadList.getAdapter().notifyDataSetChanged();
    }
  }

  @NonNull
  public static NuiCommunityHomeType4ViewLightBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.nui_community_home_type4_view_light, parent, false);
    if (attachToParent && parent != null) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NuiCommunityHomeType4ViewLightBinding bind(@NonNull View view) {
    return new NuiCommunityHomeType4ViewLightBinding(view, view.findViewById(R.id.community_main_banner_list),
        view.findViewById(R.id.community_sub_banner_list), view.findViewById(R.id.community_thread_title),
        view.findViewById(R.id.community_thread_empty), view.findViewById(R.id.community_thread_list),
        view.findViewById(R.id.community_page_bar), view.findViewById(R.id.community_previous_page),
        view.findViewById(R.id.community_page), view.findViewById(R.id.community_next_page));
  }
}
