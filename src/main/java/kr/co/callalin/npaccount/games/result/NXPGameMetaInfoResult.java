package kr.co.callalin.npaccount.games.result;

import com.callalin.core.requestpostman.result.NXToyResult;

/**
 * Answer of storing game meta info; the server sends no result data.
 */
public class NXPGameMetaInfoResult extends NXToyResult {
}
