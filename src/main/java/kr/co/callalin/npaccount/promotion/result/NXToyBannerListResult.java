package kr.co.callalin.npaccount.promotion.result;

import com.callalin.core.requestpostman.result.NXClassInfo;
import com.callalin.core.requestpostman.result.NXToyResult;

import java.util.ArrayList;
import java.util.List;

import kr.co.callalin.npaccount.auth.result.model.NXToyBanner;

/**
 * Response of /sdk/getBannerList.nx: the banners of the group, in the order to show them.
 */
public class NXToyBannerListResult extends NXToyResult {
    public ResultSet result = new ResultSet();

    public NXToyBannerListResult() {
        super();
    }

    public NXToyBannerListResult(int errorCode, String errorText) {
        super(errorCode, errorText);
    }

    public static class ResultSet extends NXClassInfo {
        public List<NXToyBanner> bannerList = new ArrayList<>();
    }
}
