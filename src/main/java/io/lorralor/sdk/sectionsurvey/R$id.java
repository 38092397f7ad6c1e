/*
 * Holds the integer ids of the survey module's views. Code passes each one to findViewById to
 * reach one view of an inflated layout. The binding classes in this package read these ids in
 * bind. When a lookup fails, they also pass that id to getResources().getResourceName to name the
 * view in their error message, so each value must match an id the packaged resources know. A value
 * that clashed with another id here could make a lookup return the wrong view.
 */
package io.lorralor.sdk.sectionsurvey;

public final class R$id {
  public static final int attached_image_view = 2131230860;

  public static final int attached_video_thumbnail = 2131230861;

  /**
   * Looked up first by ActivityScrollSurveyBinding.bind, so if it is absent, its name is the one
   * reported, whatever else is missing.
   */
  public static final int btn_confirm = 2131230923;

  public static final int btn_open_grid_answer = 2131230924;

  /**
   * Looked up first by ActivityGridQuestionBinding.bind, which expects a Button under this id.
   */
  public static final int btn_submit = 2131230925;

  /**
   * First id checked by ButtonContainerForSectionBinding.bind, and the view must be a
   * RelativeLayout there.
   */
  public static final int button_container_layout = 2131230930;

  public static final int checkbox = 2131230945;

  public static final int choice_image_view = 2131230952;

  public static final int choice_text = 2131230953;

  public static final int circular_loading = 2131230958;

  /**
   * ButtonContainerForSectionBinding.bind checks complete_button through
   * complete_loading_spinner_container in this order, so the first one missing from the layout is
   * the one named in its exception.
   */
  public static final int complete_button = 2131230995;

  public static final int complete_button_container = 2131230996;

  public static final int complete_loading_spinner = 2131230997;

  public static final int complete_loading_spinner_container = 2131230998;

  public static final int constant_sum_container = 2131231005;

  public static final int control_container = 2131231012;

  public static final int dot_layout = 2131231064;

  public static final int expanding_edit_text = 2131231106;

  public static final int five_scale_layout = 2131231119;

  public static final int fl_camera_container = 2131231123;

  public static final int grids_container = 2131231145;

  public static final int high_label = 2131231159;

  public static final int image_and_choice_container = 2131231176;

  public static final int iv_front_cam = 2131231192;

  public static final int iv_rear_cam = 2131231193;

  public static final int iv_record_btn = 2131231194;

  public static final int iv_record_btn_video = 2131231195;

  public static final int iv_record_btn_voice = 2131231196;

  public static final int iv_refresh_btn = 2131231197;

  public static final int iv_start_audio = 2131231198;

  public static final int iv_start_video = 2131231199;

  public static final int iv_stop_record = 2131231200;

  public static final int iv_thumbnail = 2131231201;

  public static final int label_container_five = 2131231204;

  public static final int last_text_entry = 2131231210;

  public static final int likert_container_seven = 2131231216;

  public static final int ll_before_record = 2131231231;

  public static final int ll_cam_direction = 2131231232;

  /**
   * ActivityGridQuestionBinding.bind checks this id and ll_main_container after btn_submit, and
   * both views must be LinearLayouts.
   */
  public static final int ll_column_container = 2131231233;

  public static final int ll_completed_container = 2131231234;

  public static final int ll_front_cam = 2131231235;

  public static final int ll_image_list = 2131231236;

  public static final int ll_main_container = 2131231237;

  public static final int ll_rear_cam = 2131231238;

  public static final int ll_recorded = 2131231239;

  public static final int ll_wheel = 2131231241;

  public static final int low_label = 2131231253;

  public static final int main_container = 2131231256;

  public static final int middle_label = 2131231289;

  public static final int multiple_choice_container = 2131231338;

  /**
   * Read by ActivityScrollSurveyBinding.bind as an MTKSurveyNavigationBar, second after
   * btn_confirm.
   */
  public static final int navigation_buttons = 2131231347;

  /**
   * ButtonContainerForSectionBinding.bind checks next_button before prev_button and skip_button
   * last, so a layout lacking both next_button and skip_button is reported as missing next_button
   * only.
   */
  public static final int next_button = 2131231384;

  public static final int num_layout = 2131231409;

  public static final int pb_camera = 2131231453;

  public static final int pb_record = 2131231454;

  public static final int pb_submit = 2131231455;

  public static final int prev_button = 2131231475;

  public static final int radio_button = 2131231490;

  public static final int radio_button_container_five = 2131231491;

  public static final int rank_box_layout = 2131231492;

  public static final int rank_number = 2131231493;

  public static final int rank_order_container = 2131231494;

  public static final int reset_button = 2131231500;

  /**
   * Bound as a RecyclerView by ActivityScrollSurveyBinding.bind, checked before toolbar_layout and
   * view_pager.
   */
  public static final int rv_cell_list = 2131231516;

  public static final int scroll_view = 2131231527;

  public static final int seek_bar = 2131231539;

  public static final int seek_bar_layout = 2131231540;

  public static final int seeker_bar_container = 2131231543;

  public static final int seven_scale_layout = 2131231552;

  public static final int short_form_container = 2131231554;

  public static final int skip_button = 2131231567;

  public static final int smiley_container = 2131231570;

  public static final int toolbar_layout = 2131231676;

  public static final int tv_answer = 2131231720;

  public static final int tv_cancel = 2131231721;

  public static final int tv_description = 2131231722;

  public static final int tv_front_cam = 2131231723;

  public static final int tv_question_guide_description = 2131231725;

  public static final int tv_question_num = 2131231726;

  public static final int tv_question_title = 2131231727;

  public static final int tv_rear_cam = 2131231728;

  public static final int tv_record_sec = 2131231729;

  public static final int tv_record_status = 2131231730;

  public static final int tv_status = 2131231731;

  public static final int tv_submit = 2131231732;

  public static final int tv_totalNumber = 2131231734;

  public static final int upload_button = 2131231740;

  public static final int upload_button_layout = 2131231741;

  public static final int view_front_bar = 2131231753;

  /**
   * Last id that ActivityScrollSurveyBinding.bind checks, and its view must be a ViewPager2.
   */
  public static final int view_pager = 2131231755;

  public static final int view_rear_bar = 2131231756;

  /**
   * Last id that ActivityGridQuestionBinding.bind checks, and its view must be a NestedScrollView.
   */
  public static final int view_scroll = 2131231758;
}
