package example;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import kr.co.callalin.npaccount.NPAccount;

/**
 * The host game's part, as a game does it: it gets the SDK's facade from its activity.
 */
public class ExampleGameActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // the SDK's screens need the game's theme to be the SDK's ToyTheme (or one with its toyThemeType)
        setTheme(com.callalin.platform.ui.R.style.ToyTheme);
        super.onCreate(savedInstanceState);
        NPAccount.getInstance(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        NPAccount.getInstance(this).onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        NPAccount.getInstance(this).onActivityResult(this, requestCode, resultCode, data);
    }
}
