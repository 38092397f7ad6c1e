package kr.co.callalin.npaccount.push;

import androidx.annotation.NonNull;

import com.callalin.core.util.NXJsonUtil;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The user's push policies as the game sees them: ad push, night push (on only while ad push is on) and the game's
 * own policies by key. Its JSON form (toString, from) is that of the push screen's NUIPushPolicies.
 */
public class NPPushPolicies {
    private static final String AD_PUSH_KEY = "1";
    private static final String NIGHT_PUSH_KEY = "2";

    private NPPushPolicy adPolicy;
    private NPPushPolicy nightPolicy;
    private Map<String, NPPushPolicy> gamePolicies = new LinkedHashMap<>();

    /**
     * @return the policies of the JSON, or none when it can't be read
     */
    @NonNull
    public static NPPushPolicies from(String jsonString) {
        NPPushPolicies policies = NXJsonUtil.fromObject(jsonString, NPPushPolicies.class);
        if (policies == null) {
            return new NPPushPolicies();
        }
        if (policies.gamePolicies == null) {
            policies.gamePolicies = new LinkedHashMap<>();
        }
        return policies;
    }

    public void setEnableAdPolicy(boolean enable) {
        if (adPolicy != null) {
            adPolicy.setEnable(enable);
        } else {
            adPolicy = new NPPushPolicy(AD_PUSH_KEY, enable);
        }
    }

    public void setEnableNightPolicy(boolean enable) {
        if (nightPolicy != null) {
            nightPolicy.setEnable(enable);
        } else {
            nightPolicy = new NPPushPolicy(NIGHT_PUSH_KEY, enable);
        }
    }

    /**
     * @return a copy of the game's own policies
     */
    @NonNull
    public List<NPPushPolicy> getGamePolicyList() {
        return new ArrayList<>(gamePolicies.values());
    }

    @NonNull
    @Override
    public String toString() {
        String json = NXJsonUtil.toJsonString(this);
        return json == null ? "{}" : json;
    }
}
