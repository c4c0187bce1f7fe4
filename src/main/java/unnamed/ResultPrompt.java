/*
 * Keeps a single boolean in private preferences: shouldShow is true until show has displayed the
 * toast and set the flag. show does not check the flag itself, so callers ask shouldShow first.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Toast;

import com.ixmetra.searchimage.R;

/**
 * A prompt shown once, after the first search result.
 */
public class ResultPrompt {

	private static final String PREFERENCES = "result_prompt";
	private static final String SHOWN = "shown";

	private static SharedPreferences preferences(Context context) {
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}

	public static boolean shouldShow(Context context) {
		return !preferences(context).getBoolean(SHOWN, false);
	}

	public static void show(Context context) {
		Toast.makeText(context, R.string.result_prompt, Toast.LENGTH_LONG).show();
		preferences(context).edit().putBoolean(SHOWN, true).apply();
	}
}
