package kr.co.callalin.toy.android.ui.common;

import android.view.View;

/**
 * The content of an alert of the older screens: title, header, message, footer and two buttons.
 */
public interface NXPAlertViewInterface {
    void setTitle(String title);

    void setHeader(String header);

    void setMessage(String message);

    void setFooter(String footer);

    void setMessageMaxHeight(int maxHeight);

    void setScrollable(boolean scrollable);

    void setPositiveButtonText(String text);

    void setPositiveButtonClickListener(View.OnClickListener listener);

    void setNegativeButtonText(String text);

    void setNegativeButtonClickListener(View.OnClickListener listener);
}
