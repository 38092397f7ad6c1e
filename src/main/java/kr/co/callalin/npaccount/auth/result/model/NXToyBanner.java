/*
 * Describes a banner: its name, serial number, button text, image and landing URLs with their type
 * codes and extra info, and optional community destinations for the landing and the image. Landing
 * type codes map to enum constants.
 */
package kr.co.callalin.npaccount.auth.result.model;

import com.callalin.core.requestpostman.result.NXClassInfo;
import com.callalin.core_ktx.core.utils.ExcludeFromDocs;

import java.util.List;

public class NXToyBanner extends NXClassInfo {
    public String bannerName;

    public int sn;

    public int landType;

    public String landURL;

    public String imgURL;

    public String buttonText;

    public int imgLandType;

    public String imgLandURL;

    public String landInfo;

    public String imgLandInfo;

    public NXToyBannerCommunity community;

    public NXToyBannerCommunity imgCommunity;

    /**
     * As a non-static inner class, each community instance is tied to an enclosing banner
     * instance.
     */
    public class NXToyBannerCommunity extends NXClassInfo {

        @ExcludeFromDocs
        public String alias;

        public long communityId;

        public long threadId;

        public List<String> country;
    }

    public enum NXToyBannerLandType {
        OPEN_URL(0),
        META(1),
        NONE(2),
        WEB_VIEW(3),
        NOTICE(4),
        COMMUNITY(5),
        SURVEY(6);

        private final int value;
        NXToyBannerLandType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        @ExcludeFromDocs
        public static NXToyBannerLandType valueOf(final int value) {
            for (NXToyBannerLandType type : values()) {
                if (type.value == value) {
                    return type;
                }
            }
            return NXToyBannerLandType.NONE;
        }
    }
}
