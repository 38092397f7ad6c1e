package com.callalin.core.push.result.v2;

import androidx.annotation.Nullable;

import com.callalin.core.requestpostman.result.NXToyResult;

import java.util.Map;

/**
 * The push server's answer with the user's push policies: the SDK's ("push": "1" ad, "2" night) and the game's
 * ("kind", each with its category), by key.
 */
public class NXToyGetPolicyResult extends NXToyResult {
    @Nullable public Policies push;
    @Nullable public Policies kind;

    public static class Policies {
        @Nullable public Map<String, Policy> policies;
    }

    public static class Policy {
        @Nullable public Boolean enable;
        @Nullable public String name;
        @Nullable public Category category;
    }

    /** The group a game policy belongs to, as the server names it. */
    public static class Category {
        @Nullable public String id;
        @Nullable public String name;
    }
}
