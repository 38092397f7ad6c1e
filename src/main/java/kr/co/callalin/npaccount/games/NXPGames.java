package kr.co.callalin.npaccount.games;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.callalin.core.requestpostman.NXToyRequestPostman;
import com.callalin.platform.games.Games;

import java.util.List;
import java.util.Map;

import kr.co.callalin.npaccount.games.request.NXPGetGameMetaInfoListRequest;
import kr.co.callalin.npaccount.games.request.NXPSetGameMetaInfoRequest;
import kr.co.callalin.npaccount.games.result.NXPGameMetaInfoListResult;
import kr.co.callalin.npaccount.games.result.NXPGameMetaInfoResult;
import kr.co.callalin.npaccount.listener.NXPGameMetaInfoListListener;
import kr.co.callalin.npaccount.listener.NXPGameMetaInfoListener;

/**
 * The game's server code and the game meta info (world, character, free values) of users.
 */
public class NXPGames {
    private NXPGames() {
    }

    public static NXPGames getInstance() {
        return Singleton.instance;
    }

    /**
     * The code is sent as a header with every later request.
     */
    public void setGameServerCode(@Nullable String gameServerCode) {
        Games.getInstance().setGameServerCode(gameServerCode);
    }

    /**
     * Stores the signed-in user's meta info on the server. The listener may be null.
     */
    public void setMetaInfo(@NonNull Activity activity, @Nullable String worldId, @Nullable String characterId,
                            @Nullable Map<String, String> meta, @Nullable final NXPGameMetaInfoListener listener) {
        NXPSetGameMetaInfoRequest request = new NXPSetGameMetaInfoRequest(worldId, characterId, meta);
        NXToyRequestPostman.getInstance().postRequest(request, result -> {
            if (listener != null) {
                listener.onResult((NXPGameMetaInfoResult) result);
            }
        });
    }

    public void getMetaInfoListByNpsns(@NonNull Context context, @NonNull List<String> npsns,
                                       @NonNull final NXPGameMetaInfoListListener listener) {
        NXPGetGameMetaInfoListRequest request = new NXPGetGameMetaInfoListRequest(npsns);
        NXToyRequestPostman.getInstance().postRequest(request, result -> listener.onResult((NXPGameMetaInfoListResult) result));
    }

    private static class Singleton {
        private static final NXPGames instance = new NXPGames();
    }
}
