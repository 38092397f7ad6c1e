package kr.co.callalin.npaccount.auth.result.model;

import java.util.Map;

/**
 * One item of the older service menu: the code naming the screen it opens (e.g. "notice", "push_sms", "url"),
 * its title, and the screen's parameters (e.g. "url" and "query").
 */
public class NXToyPlateInfo {
    public String code;
    public String title;
    public Map<String, Object> meta;
}
