package kr.co.callalin.npaccount.listener;

/**
 * Told when the user taps a banner that carries game data (a META banner); meta is that data.
 */
public interface NPBannerClickListener {
    void onClickBanner(String meta);
}
