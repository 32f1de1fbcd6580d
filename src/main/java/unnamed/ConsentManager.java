package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The rate-this-app prompt's state, kept in its own preferences file: start counts the app's
 * launches (SplashActivity calls it once per launch) until the prompt is answered; the prompt is
 * shown while it is unanswered and the count is 3.
 */
public class ConsentManager {
    private final SharedPreferences prefs;

    private ConsentManager(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("rate_prompt", Context.MODE_PRIVATE);
    }

    public static ConsentManager getInstance(Context context) {
        return new ConsentManager(context);
    }

    public void start() {
        if (isRequired()) {
            prefs.edit().putInt("launches", getStatus() + 1).apply();
        }
    }

    public boolean isRequired() {
        return !prefs.getBoolean("answered", false);
    }

    public int getStatus() {
        return prefs.getInt("launches", 0);
    }

    public void accept() {
        prefs.edit().putBoolean("answered", true).apply();
    }

    public void decline() {
        prefs.edit().putBoolean("answered", true).apply();
    }
}
