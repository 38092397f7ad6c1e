package kr.co.callalin.mdev.android.web;

/**
 * A scheme and the listener a web dialog calls when a page requests a URL with that scheme.
 */
public class NXPSchemeAction {
    private final String scheme;
    private final NXPWebSchemeActionListener schemeActionListener;

    public NXPSchemeAction(String scheme, NXPWebSchemeActionListener schemeActionListener) {
        this.scheme = scheme;
        this.schemeActionListener = schemeActionListener;
    }

    public String getScheme() {
        return scheme;
    }

    public NXPWebSchemeActionListener getSchemeActionListener() {
        return schemeActionListener;
    }
}
