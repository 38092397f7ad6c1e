package kr.co.callalin.mdev.android.web;

/**
 * Called when a web page requests a URL that starts with a registered scheme; data is the URL's
 * query (the part after '?').
 */
public interface NXPWebSchemeActionListener {
    void actionPerformed(String scheme, String data);
}
