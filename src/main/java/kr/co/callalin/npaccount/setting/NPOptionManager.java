package kr.co.callalin.npaccount.setting;

import androidx.annotation.NonNull;

/**
 * The SDK's options that the game may change before it shows the login screens.
 */
public class NPOptionManager {
    private static final NPOptionManager instance = new NPOptionManager();

    @NonNull
    private final Options options = new Options();

    private NPOptionManager() {
    }

    @NonNull
    public static NPOptionManager getInstance() {
        return instance;
    }

    @NonNull
    public Options getOptions() {
        return options;
    }

    /**
     * The options; the login screens read them when they are created.
     */
    public static class Options {
        // The login selector's own default.
        private boolean useNexonCI = true;

        public boolean useNexonCI() {
            return useNexonCI;
        }
    }
}
