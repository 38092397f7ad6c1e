package kr.co.callalin.npaccount.auth.result.model;

/**
 * Eve page hosts from the enterToy response.
 */
public class NXPToyEve {
    public String domain;
    public String gapi;
}
