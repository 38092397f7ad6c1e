/*
 * Describes a promotion banner aimed at a segment. It carries display limits such as maximum,
 * frequency and rotation, a layout box, a size and an opacity, plus lists of images, options and
 * buttons. Button action codes map to enum constants.
 */
package kr.co.callalin.npaccount.auth.result.model;

import com.callalin.core.requestpostman.result.NXClassInfo;
import com.callalin.core_ktx.core.utils.ExcludeFromDocs;

import java.util.List;

public class NXToyBannerPromotion extends NXClassInfo {

    public int segmentId;

    public String segmentName;

    public int maximum;

    public int bannerId;

    public String bannerName;

    public int frequency;

    public int touchEvent;

    public int rotation;

    @ExcludeFromDocs
    public int left;

    @ExcludeFromDocs
    public int right;

    @ExcludeFromDocs
    public int top;

    @ExcludeFromDocs
    public int bottom;

    public int width;

    public int height;

    public float opacity;

    public List<NXToyConditionalBannerImage> imgList;

    public List<NXToyConditionalBannerOption> optionList;

    public List<NXToyConditionalBannerButton> buttonList;


    public enum NXToyPromotionBannerButtonType {
        /**
         * The codes run without gaps from 0 to 11 in declaration order.
         */
        META_PURCHASED(0), META(1), URL(2), CLOSE_BUTTON(3), DO_NOT_SHOW_TODAY(4), URL_SCHEME_PURCHASED(5), URL_SCHEME(6)
        , COMMUNITY(7), SURVEY(8), URL_BROWSER(9), DO_NOT_SHOW_ANYMORE(10), BYPASS_AUTH_URL(11);
        private final int value;

        NXToyPromotionBannerButtonType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * Unlike the landing-type lookup in NXToyBanner, an unknown code such as 12 returns null
         * here, so callers must check for null before switching on the result.
         */
        public static NXToyPromotionBannerButtonType valueOf(final int value) {
            for (NXToyPromotionBannerButtonType type : values()) {
                if (type.value == value) {
                    return type;
                }
            }
            return null;
        }
    }

}
