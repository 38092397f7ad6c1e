package kr.co.callalin.npaccount.eve;

import com.callalin.core.requestpostman.result.NXClassInfo;

/**
 * Where a link of an event page leads, as the page sends it: its type and, by type, the URL, the app
 * scheme, the game's meta string (with the product id when bought) or the community thread.
 */
public class NXPEveLinkInfo extends NXClassInfo {
    public int linkType;
    public String url;
    public String urlScheme;
    public String meta;
    public String pid;
    public long threadID;

    public enum NXPEveLinkType {
        NONE(0),
        META(1),
        META_PURCHASED(2),
        URL_BROWSER(3),
        URL_SCHEME(4),
        URL_SCHEME_PURCHASED(5),
        URL_WEBVIEW(6),
        COMMUNITY(7);

        private final int value;

        NXPEveLinkType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * Unknown values are NONE.
         */
        public static NXPEveLinkType valueOf(int value) {
            for (NXPEveLinkType type : values()) {
                if (type.value == value) {
                    return type;
                }
            }
            return NONE;
        }
    }
}
