package kr.co.callalin.android.sns;

import java.util.List;

/**
 * Result of a provider friend list request. hasNext tells whether another page can be loaded.
 */
public interface NPAuthFriendsListener {
    void onResult(int code, String message, boolean hasNext, List friends);
}
