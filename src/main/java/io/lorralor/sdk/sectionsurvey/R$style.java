/*
 * Holds the integer id of one style resource, for code that applies that style by id.
 */
package io.lorralor.sdk.sectionsurvey;

public final class R$style {
  public static final int QuestionDialogAnimation = 2131820905;
}
