package kr.co.callalin.npaccount.auth.result;

import com.callalin.core.requestpostman.result.NXClassInfo;
import com.callalin.core.requestpostman.result.NXToyResult;

import java.util.ArrayList;
import java.util.List;

/**
 * The asked placements that have an event page for the user now.
 */
public class NXPGetVisibleEvePlacementsResult extends NXToyResult {
    public ResultSet result = new ResultSet();

    public NXPGetVisibleEvePlacementsResult() {
        super();
    }

    public NXPGetVisibleEvePlacementsResult(int errorCode, String errorText) {
        super(errorCode, errorText);
    }

    public NXPGetVisibleEvePlacementsResult(int errorCode, String errorText, String errorDetail) {
        super(errorCode, errorText, errorDetail);
    }

    public static class ResultSet extends NXClassInfo {
        public List<String> placements = new ArrayList<>();
    }
}
