package kr.co.callalin.npaccount.eve.result;

import com.callalin.core.requestpostman.result.NXClassInfo;
import com.callalin.core.requestpostman.result.NXToyResult;

/**
 * What became of an event page: how it closed (linkType, as NXPEveLinkInfo.NXPEveLinkType) and, for
 * a link to the game, its meta string and the product id bought.
 */
public class NXPEveResult extends NXToyResult {
    public ResultSet result = new ResultSet();

    public NXPEveResult() {
        super();
    }

    public NXPEveResult(int errorCode, String errorText) {
        super(errorCode, errorText);
    }

    public NXPEveResult(int errorCode, String errorText, String errorDetail) {
        super(errorCode, errorText, errorDetail);
    }

    public static class ResultSet extends NXClassInfo {
        public int linkType;
        public String meta;
        public String pid;
    }
}
