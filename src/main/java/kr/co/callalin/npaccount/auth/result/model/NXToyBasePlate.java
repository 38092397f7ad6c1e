package kr.co.callalin.npaccount.auth.result.model;

import java.util.List;

/**
 * A service menu (base plate) of the older menu screen: its group, title and items.
 */
public class NXToyBasePlate {
    public int group;
    public String title;
    public List<NXToyPlateInfo> items;
}
