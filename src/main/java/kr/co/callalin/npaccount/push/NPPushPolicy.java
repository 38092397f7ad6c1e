package kr.co.callalin.npaccount.push;

import com.google.gson.annotations.SerializedName;

/**
 * One push policy of the user: its key ("1" ad, "2" night, else the game's own), whether it is on, its name, and
 * for a game policy the category it is listed under. Its JSON form is that of the push screen's policy.
 */
public class NPPushPolicy {
    private String key = "";
    private boolean enable;
    private String name = "";
    private Category category = new Category();

    public NPPushPolicy() {
    }

    public NPPushPolicy(String key, boolean enable) {
        this.key = key;
        this.enable = enable;
    }

    public String getKey() {
        return key;
    }

    public boolean getEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public String getName() {
        return name;
    }

    public Category getCategory() {
        return category;
    }

    /** The group a game policy is listed under, as the push server names it. */
    public static class Category {
        @SerializedName("id")
        public String categoryId;
        @SerializedName("name")
        public String title;
    }
}
