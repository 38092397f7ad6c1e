/*
 * Declares an empty abstract class with no members, usable only as a supertype.
 */
package kr.co.callalin.android.sns.email.ui.view;

public abstract class EmailSignUpViewMarkerA {
}
