package example;

import android.app.Activity;
import android.os.Bundle;

import kr.co.callalin.npaccount.NPAccount;

/**
 * The host game's part, as a game does it: it gets the SDK's facade from its activity.
 */
public class ExampleGameActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        NPAccount.getInstance(this);
    }
}
