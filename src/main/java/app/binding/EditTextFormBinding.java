/*
 * Binds the edit_text_form layout: its ConstraintLayout root plus four required children, one of
 * them an MTKExpandingEditText. inflate creates the view tree and passes its root to bind, while
 * code that already holds the root calls bind alone. Each lookup in bind must succeed in order
 * before the private constructor runs, so a returned instance never holds a null view.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import io.lorralor.sdk.common.custom.widget.MTKExpandingEditText;
import io.lorralor.sdk.common.custom.widget.MTKRoundCornerLayout;

import resources.R;

public final class EditTextFormBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MTKExpandingEditText editText;

  @NonNull
  public final MTKRoundCornerLayout roundCornerLayout;

  @NonNull
  public final ScrollView scrollView;

  @NonNull
  public final LinearLayout linearLayout;

  private EditTextFormBinding(@NonNull ConstraintLayout rootView,
      @NonNull MTKExpandingEditText editText, @NonNull MTKRoundCornerLayout roundCornerLayout,
      @NonNull ScrollView scrollView, @NonNull LinearLayout linearLayout) {
    this.rootView = rootView;
    this.editText = editText;
    this.roundCornerLayout = roundCornerLayout;
    this.scrollView = scrollView;
    this.linearLayout = linearLayout;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static EditTextFormBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false in this call; attachment happens separately through
    // parent.addView, so passing true with a null parent fails there rather than in the inflater.
    View root = inflater.inflate(R.layout.edit_text_form, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static EditTextFormBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in the order expanding_edit_text, round_corner_layout, scroll_view,
    // input_container, and only the first missing one is reported, even if later ones are missing
    // too.
    missingId: {
      id = R.id.expanding_edit_text;
      MTKExpandingEditText editText = ViewBindings.findChildViewById(rootView, id);
      if (editText == null) {
        break missingId;
      }

      id = R.id.round_corner_layout;
      MTKRoundCornerLayout roundCornerLayout = ViewBindings.findChildViewById(rootView, id);
      if (roundCornerLayout == null) {
        break missingId;
      }

      id = R.id.scroll_view;
      ScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      id = R.id.input_container;
      LinearLayout linearLayout = ViewBindings.findChildViewById(rootView, id);
      if (linearLayout == null) {
        break missingId;
      }

      return new EditTextFormBinding((ConstraintLayout) rootView, editText, roundCornerLayout,
          scrollView, linearLayout);
    }
    // getResourceName turns the numeric id into its full package:type/entry name so the message is
    // readable; an id with no resource entry would make this call throw instead.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
