package kr.co.callalin.toy.android.ui.board;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Collections;
import java.util.List;

/**
 * Base of the web dialogs that fill the screen with their page; the subclass lays out the content.
 */
public abstract class NPWebDialogFullScreen extends NPWebDialogBase {

    @NonNull
    @Override
    public View createView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container) {
        currentWebView = new WebView(inflater.getContext());
        return super.createView(inflater, container);
    }

    @Override
    List<Integer> getManagedViewIdList() {
        return Collections.emptyList();
    }
}
