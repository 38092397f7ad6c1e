package kr.co.callalin.mdev.android.web.jsinterface;

import com.callalin.platform.ui.web.jsinterface.NUIWebJavascriptInterface;
import android.app.Activity;
import android.webkit.JavascriptInterface;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.callalin.platform.ui.web.legacy.NUIFileChooser;

import java.lang.ref.WeakReference;

/**
 * Gallery javascript call 관련 처리
 */

@Deprecated
public class NXPToyGalleryJsInterface implements NUIWebJavascriptInterface {

    private final static String NAME = "toyGalleryJS";
    private String requestPermissionTitle;
    /**
     * A weak reference means a bridge held by a WebView does not keep the activity alive, so
     * callGallery must check it before each use.
     */
    private WeakReference<Activity> weakActivity;
    private NXPToyGalleryJsListener listener;

    /**
     * @param activity 파일 선택을 위한 activity
     * @param requestPermissionTitle 파일 선택 시 permission popup title
     * @param listener 콜백 함수
     */
    public NXPToyGalleryJsInterface(@NonNull Activity activity, @Nullable String requestPermissionTitle, NXPToyGalleryJsListener listener) {
        this.weakActivity = new WeakReference<>(activity);
        this.requestPermissionTitle = requestPermissionTitle;
        this.listener = listener;
    }

    @JavascriptInterface
    public void callGallery() {
        // The no-argument form passes a null tag, so the listener's id is null.
        callGallery(null);
    }

    @JavascriptInterface
    public void callGallery(final String tag) {
        final Activity activity = weakActivity.get();
        // A collected or finishing activity ends the call silently and the listener is never
        // called.
        if (null == activity || activity.isFinishing())
            return;

        NUIFileChooser.INSTANCE.show(activity, requestPermissionTitle, "image/*", filePath -> {
            // With no listener, the chosen path is dropped.
            if (null != listener)
                listener.onResult(filePath, tag);
        });
    }

    @Override
    @NonNull
    public String getName() {
        return NAME;
    }


    public interface NXPToyGalleryJsListener {
        void onResult(String filePath, String id);
    }
}
