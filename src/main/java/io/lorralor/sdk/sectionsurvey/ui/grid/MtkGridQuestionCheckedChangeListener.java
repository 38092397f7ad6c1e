/*
 * Adapts a grid radio button's checked-state callback into a call on the activity's static
 * handler. The button, activity, index, layout and question are fixed at construction, so each
 * listener reports its own context along with the toggled view and its new state.
 */
package io.lorralor.sdk.sectionsurvey.ui.grid;

import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.google.android.material.radiobutton.MaterialRadioButton;

import io.lorralor.sharedmodule.model.KmmQuestion;

public final class MtkGridQuestionCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
  public final MaterialRadioButton radioButton;

  public final MtkGridQuestionScrollActivity activity;

  public final int index;

  public final LinearLayout layout;

  public final KmmQuestion question;

  public MtkGridQuestionCheckedChangeListener(MaterialRadioButton radioButton,
      MtkGridQuestionScrollActivity activity, int index, LinearLayout layout, KmmQuestion question) {
    this.radioButton = radioButton;
    this.activity = activity;
    this.index = index;
    this.layout = layout;
    this.question = question;
  }

  @Override
  public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    // buttonView is the view whose state changed, passed alongside the stored radioButton; both
    // are forwarded unchanged.
    MtkGridQuestionScrollActivity.onGridRadioButtonCheckedChanged(radioButton, activity, index, layout, question, buttonView, isChecked);
  }
}
