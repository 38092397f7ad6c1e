/*
 * Holds integer ids of the survey module's layout resources, which a LayoutInflater turns into
 * view trees by id.
 */
package io.lorralor.sdk.sectionsurvey;

public final class R$layout {
  /**
   * Inflated by ActivityGridQuestionBinding.inflate; its root must be a ConstraintLayout holding
   * btn_submit, ll_column_container, ll_main_container and view_scroll.
   */
  public static final int activity_grid_question = 2131427356;

  /**
   * Inflated by ActivityScrollSurveyBinding.inflate; its root must be a ConstraintLayout, which
   * that binding also exposes as viewRoot.
   */
  public static final int activity_scroll_survey = 2131427358;

  /**
   * Inflated by ButtonContainerForSectionBinding.inflate; its root must be a LinearLayout, which
   * that binding also exposes as questionActionButtonContainer.
   */
  public static final int button_container_for_section = 2131427361;

  public static final int dialog_video_bottom_sheet = 2131427383;

  public static final int dialog_voice_bottom_sheet = 2131427384;

  public static final int item_asset_view_holder = 2131427388;

  public static final int item_constant_sum_view_holder = 2131427390;

  public static final int item_grid_view_holder = 2131427391;

  public static final int item_image_upload_view_holder = 2131427392;

  public static final int item_info_view_holder = 2131427393;

  public static final int item_likert_view_holder = 2131427394;

  public static final int item_multiple_choice_cell = 2131427395;

  public static final int item_multiple_choice_view_holder = 2131427396;

  public static final int item_openend_view_holder = 2131427397;

  public static final int item_range_view_holder = 2131427399;

  public static final int item_rank_order_view_holder = 2131427400;

  public static final int item_section_view_holder = 2131427401;

  public static final int item_smiley_view_holder = 2131427402;

  public static final int item_video_view_holder = 2131427403;

  public static final int item_voice_view_holder = 2131427404;

  public static final int item_wheel_view_holder = 2131427405;

  public static final int mtk_range_seeker_bar_layout = 2131427441;
}
