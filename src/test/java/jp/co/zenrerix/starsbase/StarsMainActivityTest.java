/*
 * Checks that a fresh start points the static context at the new activity, sets up analytics and
 * leaves UtilImpl's feedback callback printing its result code.
 */
package jp.co.zenrerix.starsbase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;
import org.robolectric.Robolectric;

import jp.co.zenrerix.starsbase.adaptors.GoogleAnalyticsAdaptor;

public class StarsMainActivityTest extends GameTest {

	@Test
	public void startSetsTheContextAnalyticsAndTheNativeLibrary() {
		// Cleared first because the @Before start already set it, so a non-null value afterwards
		// proves this second start assigned it.
		GoogleAnalyticsAdaptor.mFirebaseAnalytics = null;
		StarsMainActivity started = Robolectric.buildActivity(StarsMainActivity.class).setup().get();

		assertSame(started, StarsMainActivity.getContext());
		assertNotNull(GoogleAnalyticsAdaptor.mFirebaseAnalytics);
		java.io.ByteArrayOutputStream stderr = captureStderr();
		UtilImpl.callbackReviewFeedback(2);
		assertEquals("callbackReviewFeedback resultcode=2", stderr.toString().trim());
	}
}
