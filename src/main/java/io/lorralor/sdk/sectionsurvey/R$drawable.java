/*
 * Holds integer ids for four drawable resources, for code that refers to these images by id.
 */
package io.lorralor.sdk.sectionsurvey;

public final class R$drawable {
  public static final int bluey_grey_two_circle_button = 2131165419;

  public static final int btn_image_remove_charcoal_grey_32 = 2131165429;

  public static final int layout_round_top_white = 2131165814;

  public static final int smiley_icon_bg = 2131165934;
}
