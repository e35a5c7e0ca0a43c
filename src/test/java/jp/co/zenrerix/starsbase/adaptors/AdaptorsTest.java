/*
 * Drives the ad and analytics adaptors as the game calls them and inspects what they put on screen
 * or in the log. The native ad panel is the content view's last child, with a background at index
 * 0 and a WebView at index 1 that loads a bundled HTML page chosen by ad type. Adaptor calls post
 * to the main thread, so each is followed by runPosted, or by runAnyPosted where nothing should
 * change. Analytics and remote config run on the stubbed Firebase classes.
 */
package jp.co.zenrerix.starsbase.adaptors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWebView;

import jp.co.zenrerix.starsbase.GameTest;

public class AdaptorsTest extends GameTest {

	@Test
	public void nativeAdPanelShowsItsPageTopRightOnceLoaded() throws Exception {
		AdNativeBaseAdaptor ad = new AdNativeBaseAdaptor();
		ad.addGameSize(320, 480);
		ad.create(AdNativeBaseAdaptor.AdType.Nend);
		runPosted();
		ViewGroup panel = lastContentView();
		int contentViews = ((ViewGroup) panel.getParent()).getChildCount();
		View background = panel.getChildAt(0);
		WebView webview = (WebView) panel.getChildAt(1);
		ShadowWebView page = shadowOf(webview);
		assertEquals("file:///android_asset/localize_jp/htmls/nend_native_android.html", page.getLastLoadedUrl());
		// Opening the asset throws if the page named in the URL is not bundled.
		activity.getAssets().open("localize_jp/htmls/nend_native_android.html").close();
		// 320x470 at mdpi: the 100 px wide background scales by 470/600 to 78, right-aligned
		// left of half the 62 px banner correction and the 5 px margin.
		assertEquals(78, panel.getLayoutParams().width);
		// x = 320 - 78 - 31 - 5 = 206, and y 0 puts the panel at the top.
		assertEquals(206f, panel.getX(), 0f);
		assertEquals(0f, panel.getY(), 0f);

		ad.show();
		runPosted();
		assertEquals(View.VISIBLE, webview.getVisibility());
		// The page shows at once, but the background stays hidden until onPageFinished.
		assertEquals(View.INVISIBLE, background.getVisibility());
		page.getWebViewClient().onPageFinished(webview, page.getLastLoadedUrl());
		runPosted();
		assertEquals(View.VISIBLE, background.getVisibility());

		// A link followed inside the page opens outside it through ACTION_VIEW.
		page.getWebViewClient().shouldOverrideUrlLoading(webview, "https://example.com/");
		Intent link = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, link.getAction());
		assertEquals("https://example.com/", link.getDataString());

		ad.delete();
		runPosted();
		assertTrue(page.wasDestroyCalled());
		assertNull(panel.getParent());
		ad.create(AdNativeBaseAdaptor.AdType.AmoAd);
		runPosted();
		// After delete, create adds one panel in the old one's place, so the child count is back
		// to what it was.
		assertEquals(contentViews, ((ViewGroup) lastContentView().getParent()).getChildCount());
		assertEquals("file:///android_asset/localize_jp/htmls/amoad_native_android.html",
				shadowOf((WebView) lastContentView().getChildAt(1)).getLastLoadedUrl());
	}

	@Test
	public void nativeAdReloadsOnlyWhileShown() throws Exception {
		AdNativeBaseAdaptor ad = new AdNativeBaseAdaptor();
		ad.create(AdNativeBaseAdaptor.AdType.Nend);
		runPosted();
		ViewGroup panel = lastContentView();
		ShadowWebView page = shadowOf((WebView) panel.getChildAt(1));

		ad.show();
		runPosted();
		ad.reload();
		runPosted();
		assertEquals(1, page.getReloadInvocations());
		ad.hide();
		runPosted();
		assertEquals(View.INVISIBLE, panel.getChildAt(0).getVisibility());
		assertEquals(View.INVISIBLE, panel.getChildAt(1).getVisibility());
		// hide makes both views invisible and also reloads the page, taking the count from 1 to 2.
		assertEquals(2, page.getReloadInvocations());
		ad.reload();
		runAnyPosted();
		// Once hidden, reload posts nothing, so the count stays at 2.
		assertEquals(2, page.getReloadInvocations());
	}

	@Test
	public void analyticsCallsReachTheAnalyticsInstance() {
		GoogleAnalyticsAdaptor.sendEvent("stage_clear");
		GoogleAnalyticsAdaptor.sendUserProperty("rank", "3");
		GoogleAnalyticsAdaptor.sendScreen("title");
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("FirebaseAnalytics");
		// Each call writes one line through the stubbed FirebaseAnalytics; sendScreen goes out as
		// a screen_view event carrying screen_name.
		assertEquals(3, logs.size());
		assertTrue(logs.get(0).msg.contains("stage_clear"));
		assertTrue(logs.get(1).msg.contains("rank=3"));
		assertTrue(logs.get(2).msg.contains("screen_view") && logs.get(2).msg.contains("screen_name=title"));
	}

	@Test
	public void remoteConfigAnswersItsDefaultsAndLogsTheFetch() {
		RemoteConfigAdaptor.init();
		// These answers are the defaults init sets, because the stub's fetch brings no values.
		assertEquals(90, RemoteConfigAdaptor.getIntValue("AD_REWARD_FIRST_TIME_MAX"));
		assertEquals("", RemoteConfigAdaptor.getStringValue("AD_INTERSTITIAL_ADMOB_ID"));
		assertEquals("1", RemoteConfigAdaptor.getStringValue("AD_NATIVE_NEND"));

		// The fetch listener runs on the main looper, and its message ends in false even though
		// the stub's fetch task succeeds.
		shadowOf(Looper.getMainLooper()).idle();
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("odin2");
		assertEquals("RemoteConfigAdaptor Fetch Succeeded: false", logs.get(logs.size() - 1).msg);
	}

	private ViewGroup lastContentView() {
		ViewGroup content = activity.findViewById(android.R.id.content);
		return (ViewGroup) content.getChildAt(content.getChildCount() - 1);
	}
}
