package jp.co.zenrerix.starsbase;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import jp.co.zenrerix.starsbase.adaptors.GoogleAnalyticsAdaptor;

/**
 * The game's activity. The C++ side and the adaptors reach it through getContext().
 */
public class StarsMainActivity extends Activity {

	private static Context context = null;

	public static Context getContext() {
		return context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		// The game's C++ side, which implements UtilImpl's native methods.
		System.loadLibrary("starsbase");
		GoogleAnalyticsAdaptor.setup();
	}
}
