package kr.co.callalin.npaccount.stats.analytics.log;

import java.util.Map;

/**
 * A log supplied from outside: its type name and its body.
 */
public interface INPALog {

    String getTypeName();

    Map getNXLogBody();
}
