package com.callalin.platform.ui.databinding;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.callalin.platform.ui.R;
import com.callalin.platform.ui.listener.NUITextViewChangeListener;

/**
 * The binding of nui_common_input_text_view: one text field; its textChangeListener hears every change of the text.
 */
public class NuiCommonInputTextViewBinding extends ViewDataBinding {
  @NonNull
  public final EditText inputEditText;

  @Nullable
  private NUITextViewChangeListener textChangeListener;

  protected NuiCommonInputTextViewBinding(@NonNull View root, @NonNull EditText inputEditText) {
    super(null, root, 0);
    this.inputEditText = inputEditText;
    inputEditText.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        NUITextViewChangeListener listener = textChangeListener;
        if (listener != null) {
          listener.onTextViewChanged(s);
        }
      }

      @Override
      public void afterTextChanged(Editable s) {
      }
    });
  }

  @Nullable
  public NUITextViewChangeListener getTextChangeListener() {
    return textChangeListener;
  }

  public void setTextChangeListener(@Nullable NUITextViewChangeListener textChangeListener) {
    this.textChangeListener = textChangeListener;
  }

  @Override
  protected void executeBindings() {
  }

  @NonNull
  public static NuiCommonInputTextViewBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.nui_common_input_text_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NuiCommonInputTextViewBinding bind(@NonNull View rootView) {
    return new NuiCommonInputTextViewBinding(rootView, rootView.findViewById(R.id.inputEditText));
  }
}
