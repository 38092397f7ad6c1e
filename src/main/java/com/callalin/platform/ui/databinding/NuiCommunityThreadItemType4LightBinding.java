package com.callalin.platform.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.callalin.platform.ui.R;
import com.callalin.platform.ui.community.NUICommunityBindingAdapter;
import com.callalin.platform.ui.community.models.NUICommunityThread;

/**
 * The binding of nui_community_thread_item_type4_light: one thread row of the type-4 home, its title
 * (with the headline in front), the author line the list gives it and the date it was posted.
 */
public class NuiCommunityThreadItemType4LightBinding extends ViewDataBinding {
  @NonNull
  public final TextView threadTitle;

  @NonNull
  public final TextView threadAuthorText;

  @NonNull
  public final TextView threadDate;

  @Nullable
  private NUICommunityThread thread;

  @Nullable
  private String threadAuthor;

  protected NuiCommunityThreadItemType4LightBinding(@NonNull View root, @NonNull TextView threadTitle,
      @NonNull TextView threadAuthorText, @NonNull TextView threadDate) {
    super(null, root, 0);
    this.threadTitle = threadTitle;
    this.threadAuthorText = threadAuthorText;
    this.threadDate = threadDate;
  }

  @Nullable
  public NUICommunityThread getThread() {
    return thread;
  }

  public void setThread(@Nullable NUICommunityThread thread) {
    this.thread = thread;
    requestRebind();
  }

  @Nullable
  public String getThreadAuthor() {
    return threadAuthor;
  }

  public void setThreadAuthor(@Nullable String threadAuthor) {
    this.threadAuthor = threadAuthor;
    requestRebind();
  }

  @Override
  protected void executeBindings() {
    NUICommunityThread shown = thread;
    if (shown != null) {
      NUICommunityBindingAdapter.setThreadWithHeadline(threadTitle, shown);
    } else {
      threadTitle.setText(null);
    }
    threadAuthorText.setText(threadAuthor);
    if (shown != null && shown.getCreateDate() != null) {
      NUICommunityBindingAdapter.setDateText(threadDate, shown.getCreateDate());
    } else {
      threadDate.setText(null);
    }
  }

  @NonNull
  public static NuiCommunityThreadItemType4LightBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.nui_community_thread_item_type4_light, parent, false);
    if (attachToParent && parent != null) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NuiCommunityThreadItemType4LightBinding bind(@NonNull View view) {
    return new NuiCommunityThreadItemType4LightBinding(view, view.findViewById(R.id.thread_title),
        view.findViewById(R.id.thread_author), view.findViewById(R.id.thread_date));
  }
}
