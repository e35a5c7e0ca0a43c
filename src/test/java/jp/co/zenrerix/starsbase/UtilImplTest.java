/*
 * Exercises UtilImpl's static helpers against the activity GameTest starts: side backgrounds, the
 * storage permission dialog, network and package checks, sharing with and without a screenshot, ad
 * sizes, app info, file removal, picture saving and the store dialog. Calls that hand their work
 * to the main thread are followed by runPosted or nextStarted before asserting, and runAnyPosted
 * is used where nothing should arrive. Private entry points are reached through callPrivate.
 * Installed packages are faked with install, and stderr is captured where a result only shows up
 * as printed text.
 */
package jp.co.zenrerix.starsbase;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import jp.co.zenrerix.odin2.R;

public class UtilImplTest extends GameTest {
	/**
	 * Percent-encoded, this becomes http%3A%2F%2Fx%2F, which is the form the Twitter and LINE URIs
	 * below expect.
	 */
	private static final String URL = "http://x/";
	/**
	 * Every package the share tests target; install(SNS) makes all of them present at once.
	 */
	private static final String[] SNS = { "com.facebook.katana", "com.twitter.android", "jp.naver.line.android",
			"com.kakao.talk", "com.tencent.mm", "com.sina.weibo", "com.whatsapp" };

	// 1536x2048 is the example in showSideBackground's comments.
	@Test
	@Config(qualifiers = "w768dp-h1024dp-xhdpi")
	public void sideBackgroundsFrameTheContentOnce() throws Exception {
		ViewGroup content = activity.findViewById(android.R.id.content);
		// Counted first because the content view may already hold children; the two backgrounds
		// are expected to be appended after them.
		int before = content.getChildCount();
		UtilImpl.showSideBackground();
		runPosted();

		assertEquals(before + 2, content.getChildCount());
		ViewGroup left = (ViewGroup) content.getChildAt(before);
		ViewGroup right = (ViewGroup) content.getChildAt(before + 1);
		// The left panel, 290 px wide at -98.9, leaves 191.1 px on the 1536 px screen; the right
		// one starts at 1536 - 191.1 = 1344.9, mirroring it.
		assertEquals(-98.9f, left.getX(), 0.1f);
		assertEquals(1344.9f, right.getX(), 0.1f);
		assertEquals(290, left.getLayoutParams().width);
		assertEquals(R.mipmap.bg_side_left, shadowOf(((ImageView) left.getChildAt(0)).getDrawable()).getCreatedFromResId());
		assertEquals(R.mipmap.bg_side_righgt, shadowOf(((ImageView) right.getChildAt(0)).getDrawable()).getCreatedFromResId());

		// A second call must add nothing; runAnyPosted gives any post time to arrive, and the
		// count must still be two more than before.
		UtilImpl.showSideBackground();
		runAnyPosted();
		assertEquals(before + 2, content.getChildCount());
	}

	@Test
	public void storagePermissionIsAskedForUntilGranted() throws Exception {
		// Without the grant, the call answers false and posts an explanation dialog; its positive
		// button then requests WRITE_EXTERNAL_STORAGE with request code 1.
		assertFalse(UtilImpl.isPermission(true));
		runPosted();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.conf_message_permission), shadowOf(dialog).getMessage());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
		assertEquals(1, request.requestCode);
		assertArrayEquals(new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, request.requestedPermissions);

		shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		assertTrue(UtilImpl.isPermission(true));
	}

	@Test
	public void networkIsUsableOnlyWhenTheActiveOneIsConnected() {
		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		assertTrue(UtilImpl.isEnableUseNetwork());
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
		assertFalse(UtilImpl.isEnableUseNetwork());
		// No active network at all also counts as unusable rather than failing.
		shadowOf(cm).setActiveNetworkInfo(null);
		assertFalse(UtilImpl.isEnableUseNetwork());
	}

	@Test
	public void installedAppsAreFound() {
		install("com.example.game");
		assertTrue(UtilImpl.isInstalled("com.example.game"));
		assertFalse(UtilImpl.isInstalled("com.example.other"));
	}

	@Test
	public void snsFollowTheInstalledAppsButTwitterIsAlwaysThere() {
		install("com.facebook.katana");
		// Only Facebook's package is installed, yet indexes 0 and 1 both answer true and index 2
		// false; the test name takes index 1 as Twitter.
		assertTrue(UtilImpl.checkSnsInstalled(0));
		assertTrue(UtilImpl.checkSnsInstalled(1));
		assertFalse(UtilImpl.checkSnsInstalled(2));
	}

	@Test
	public void urlOpensInAViewer() throws Exception {
		UtilImpl.execByURL(URL);
		Intent intent = nextStarted();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals(URL, intent.getDataString());
	}

	@Test
	public void textSharesStartEachNetworksIntent() throws Exception {
		install(SNS);
		// Text and URL are joined by a newline and form-encoded into the twitter: URI, so the
		// space becomes + and the newline becomes %0A.
		UtilImpl.execTweet("hi there", URL);
		assertEquals("twitter://post?message=hi+there%0Ahttp%3A%2F%2Fx%2F", nextStarted().getDataString());
		UtilImpl.execFacebook("hi", URL);
		// Facebook's send intent arrives wrapped in EXTRA_INTENT of the started intent, and it
		// carries only the URL, not the message.
		assertSent((Intent) nextStarted().getParcelableExtra(Intent.EXTRA_INTENT), "com.facebook.katana", URL);
		UtilImpl.execLine("hi", URL);
		assertEquals("line://msg/text/hi%0Ahttp%3A%2F%2Fx%2F", nextStarted().getDataString());
		UtilImpl.execKakaotalk("hi", URL);
		// Kakao, WeChat, Weibo and WhatsApp each get a plain ACTION_SEND aimed at their package,
		// with the text and the URL on two lines.
		assertSent(nextStarted(), "com.kakao.talk", "hi\n" + URL);
		UtilImpl.execWechat("hi", URL);
		assertSent(nextStarted(), "com.tencent.mm", "hi\n" + URL);
		UtilImpl.execWeibo("hi", URL);
		assertSent(nextStarted(), "com.sina.weibo", "hi\n" + URL);
		UtilImpl.execWhatsapp("hi", URL);
		assertSent(nextStarted(), "com.whatsapp", "hi\n" + URL);
	}

	@Test
	public void sharesToAppsThatAreNotInstalledStartNothing() throws Exception {
		// Nothing is installed here, so even the share that checkSnsInstalled(1) reports as
		// present starts no activity.
		UtilImpl.execTweet("hi", URL);
		assertNull(nextStarted());
		UtilImpl.execFacebook("hi", URL);
		assertNull(nextStarted());
		UtilImpl.execWhatsappWithImage("hi", URL, writeFile("shot.png", "png").getPath());
		assertNull(nextStarted());
	}

	@Test
	public void screenshotSharesCopyTheImageThenStartEachNetworksIntent() throws Exception {
		install(SNS);
		String shot = writeFile("shot.png", "png").getPath();
		// Image shares copy the screenshot to screenshot/sns_ss.png in the external files dir and
		// attach that copy's file URI, not the source path.
		File copy = new File(activity.getExternalFilesDir(null), "screenshot/sns_ss.png");
		Uri file = Uri.fromFile(new File(activity.getExternalFilesDir(null) + "/screenshot/sns_ss.png"));

		UtilImpl.execTweetWithImage("hi", URL, shot);
		assertEquals("png", read(copy));
		Intent tweet = nextStarted();
		assertEquals("hi\n" + URL, tweet.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals(file, tweet.getParcelableExtra(Intent.EXTRA_STREAM));
		// The same tweet start is also recorded as started for a result, with request code 100.
		assertEquals(100, shadowOf(activity).getNextStartedActivityForResult().requestCode);

		UtilImpl.execFacebookWithImage("hi", URL, shot);
		Intent facebook = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
		assertSent(facebook, "com.facebook.katana", URL);
		assertEquals(file, facebook.getParcelableExtra(Intent.EXTRA_STREAM));
		UtilImpl.execLineWithImage("hi", URL, shot);
		// LINE gets the copy's path inside its URI instead of an attached stream.
		assertEquals("line://msg/image/" + file.getPath(), nextStarted().getDataString());
		UtilImpl.execKakaotalkWithImage("hi", URL, shot);
		assertStream(nextStarted(), "com.kakao.talk", file);
		UtilImpl.execWechatWithImage("hi", URL, shot);
		// Runs posted work once more before nextStarted reads the intent; WeChat's intent is
		// checked for its text only, not for the stream.
		runPosted();
		assertSent(nextStarted(), "com.tencent.mm", "hi\n" + URL);
		UtilImpl.execWeiboWithImage("hi", URL, shot);
		assertStream(nextStarted(), "com.sina.weibo", file);
		UtilImpl.execWhatsappWithImage("hi", URL, shot);
		assertStream(nextStarted(), "com.whatsapp", file);
	}

	@Test
	@Config(qualifiers = "tvdpi")
	public void adSizesAreDpRoundedToPixels() {
		// tvdpi is 1.33125: 66.56 and 99.84 px.
		assertEquals(67, UtilImpl.getAdBannerHeight());
		// 66.56 and 99.84 px are 50 dp and 75 dp at 1.33125, and 67 shows the value is rounded,
		// since truncating would give 66.
		assertEquals(100, UtilImpl.getAdIconHeight());
	}

	@Test
	public void appInfoComesFromTheManifestAndResources() {
		assertEquals(activity.getString(R.string.app_name), UtilImpl.getAppName());
		// Values come from the test build's manifest, so the package is jp.co.zenrerix.odin2, not
		// the Java package of UtilImpl.
		assertEquals("1.0", UtilImpl.getAppVersion());
		assertEquals("jp.co.zenrerix.odin2", UtilImpl.getPackageName());
	}

	@Test
	public void removeFileDeletesIt() throws Exception {
		File file = writeFile("old.png", "png");
		// No runPosted is needed because the file is already gone when the call returns.
		UtilImpl.removeFile(file.getPath());
		assertFalse(file.exists());
	}

	@Test
	public void savedPictureIsCopiedRegisteredAndToasted() throws Exception {
		// savePicture takes the source path; the copy, the media insert and the toast are checked
		// only after posted work runs.
		callPrivate("savePicture", writeFile("shot.png", "png").getPath());
		runPosted();

		// The copy goes into a folder named after the package under external storage, and exactly
		// one file must be there after a single save.
		File[] saved = new File(Environment.getExternalStorageDirectory(), activity.getPackageName()).listFiles();
		assertEquals(1, saved.length);
		// The name must be IMG_, fourteen digits and .png, and the content must match the source.
		assertTrue(saved[0].getName().matches("IMG_\\d{14}\\.png"));
		assertEquals("png", read(saved[0]));
		// The first MediaStore insert must record the saved copy's path in the DATA column.
		ContentValues values = shadowOf(activity.getContentResolver()).getInsertStatements().get(0).getContentValues();
		assertEquals(saved[0].getPath(), values.getAsString(MediaStore.Images.Media.DATA));
		assertEquals("画像を保存しました。", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void pictureThatCannotBeReadToastsTheFailure() throws Exception {
		// A missing source must end in the failure toast rather than in an exception out of the
		// call.
		callPrivate("savePicture", new File(activity.getCacheDir(), "missing.png").getPath());
		runPosted();
		assertEquals("画像の保存に失敗しました。", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void reviewYesOpensTheStoreAndReportsToTheGame() throws Exception {
		ByteArrayOutputStream stderr = captureStderr();
		clickReview(DialogInterface.BUTTON_POSITIVE);
		// The positive button opens the URL passed as the first argument and prints result code 0.
		assertEquals("market://details?id=x", nextStarted().getDataString());
		assertEquals("callbackReviewFeedback resultcode=0", stderr.toString().trim());
	}

	@Test
	public void reviewNoReportsAndTheNeutralButtonOnlyCloses() throws Exception {
		ByteArrayOutputStream stderr = captureStderr();
		clickReview(DialogInterface.BUTTON_NEGATIVE);
		assertEquals("callbackReviewFeedback resultcode=0", stderr.toString().trim());
		// Cleared so that only the neutral click's output is checked.
		stderr.reset();
		clickReview(DialogInterface.BUTTON_NEUTRAL);
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertEquals("", stderr.toString());
		// Nothing has been taken from the start queue since the negative click, so null here shows
		// that neither the negative nor the neutral button started an activity.
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	private void clickReview(int button) throws Exception {
		// The first argument is the URL the positive button opens; the other five strings are
		// dialog texts.
		callPrivate("showReview", "market://details?id=x", "title", "detail", "yes", "no", "later");
		runPosted();
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		// The click's follow-up runs on the main looper, so it is drained before the caller
		// asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void assertSent(Intent intent, String packageName, String text) {
		assertEquals(Intent.ACTION_SEND, intent.getAction());
		assertEquals(packageName, intent.getPackage());
		assertEquals(text, intent.getStringExtra(Intent.EXTRA_TEXT));
	}

	/**
	 * Unlike assertSent, this checks neither the action nor the text, only the package and the
	 * attached URI.
	 */
	private static void assertStream(Intent intent, String packageName, Uri stream) {
		assertEquals(packageName, intent.getPackage());
		assertEquals(stream, intent.getParcelableExtra(Intent.EXTRA_STREAM));
	}
}
