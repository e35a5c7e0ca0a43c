/*
 * Android helper code that works against the activity returned by StarsMainActivity.getContext().
 * It adds side background panels, checks a storage permission, network state and installed apps,
 * launches share intents for several social apps, sizes ads, copies and deletes files, shows a
 * review dialog and reports app identity. Anything that touches views, dialogs or activities goes
 * through runOnUiThread, so public calls return before that work runs. The "WithImage" share
 * methods first copy the source image to one fixed temporary path with saveTempFile on the
 * caller's thread, then build intents from that path on the UI thread. Shared state is the
 * snsPackages table indexed by SnsType ordinals, plus the one-shot isShowSideBackground flag.
 */
package jp.co.zenrerix.starsbase;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Date;

import jp.co.zenrerix.odin2.R;

public class UtilImpl {
	/**
	 * Each entry sits at the ordinal of the SnsType constant with the same name, and lookups go
	 * through snsPackages[type.ordinal()]. Adding, removing or reordering a network means changing
	 * this array and the enum together.
	 */
	private static final String snsPackages[] =
	{
			"com.facebook.katana",      // FACEBOOK
			"com.twitter.android",      // TWITTER
			"jp.naver.line.android",	// LINE
			"com.kakao.talk",			// KAKAOTALK
			"com.tencent.mm",			// WECHAT
			"com.sina.weibo",			// WEIBO
			"com.whatsapp",				// WHATSAPP
	};
	/**
	 * The ordinals double as the int codes accepted by checkSnsInstalled, e.g. 1 for TWITTER and 6
	 * for WHATSAPP, so any reordering also changes the meaning of codes passed in from callers.
	 */
	private enum SnsType {
		FACEBOOK,
		TWITTER,
		LINE,
		KAKAOTALK,
		WECHAT,
		WEIBO,
		WHATSAPP,
	}

	/**
	 * Every message is logged at debug level under the fixed tag "UtilImpl".
	 */
	protected static void trace(String msg) {
		Log.d("UtilImpl", msg);
	}

	/**
	 * Spawns a throwaway thread whose only job is to post run onto the activity's UI queue, so run
	 * always executes later and never inline, even when the caller is already on the UI thread.
	 * The activity is captured at call time, not when run executes.
	 */
	protected static void runOnUiThread(final Runnable run) {
		final Activity activity = (Activity)StarsMainActivity.getContext();

		Thread th = new Thread(new Runnable() {
			@Override
			public void run() {
				activity.runOnUiThread(run);
			}
		});
		th.start();
	}

	/**
	 * Set before the views are actually added, so a second call returns at once even while the
	 * first call's runnable is still pending; nothing resets it, so the panels are added at most
	 * once.
	 */
	private static boolean isShowSideBackground = false;
	public static void showSideBackground() {
		if (isShowSideBackground) {
			return;
		}

		isShowSideBackground = true;
		final Activity activity = (Activity)StarsMainActivity.getContext();

		runOnUiThread(new Runnable() {
			@Override
			public void run() {
		        Point real = getRealSize();
            	int screenWidth = real.x;
            	int screenHeight = real.y;
				// Scales everything from a 640x1136 design height; the main content is taken to be
				// 640 design units wide at that scale and centred, and sideSpace is the gap on
				// each side.
				float heightScale = screenHeight / 1136.0f;

				// Example: on 1440x1920, heightScale = 1920/1136 ≈ 1.690, content width ≈ 1081.7,
				// sideSpace ≈ (1440 - 1081.7)/2 ≈ 179.2. On a narrower 1080x1920 screen sideSpace
				// goes slightly negative (≈ -0.85) and the panels sit just off-screen.
				float sideSpace = (screenWidth - 640.0f * heightScale) / 2.0f;

				FrameLayout leftSideLayout = new FrameLayout(activity.getApplicationContext());
				// Places the 290 px strip so that its right edge meets the left edge of the
				// content (≈ -110.8 in the 1440 example).
				leftSideLayout.setX(sideSpace - 290.0f);
				leftSideLayout.setY(0.0f);
				ImageView leftSideBackground = new ImageView(activity.getApplicationContext());
				leftSideBackground.setImageResource(R.mipmap.bg_side_left);
				leftSideBackground.setScaleType(ImageView.ScaleType.CENTER);
				// The width is a fixed 290 raw pixels regardless of density; CENTER leaves the
				// image unscaled and centred in the strip, cropping whatever does not fit.
				leftSideLayout.addView(leftSideBackground, new ViewGroup.LayoutParams(290, screenHeight));
				// addContentView layers the strip above the existing content view instead of
				// replacing it.
				activity.addContentView(leftSideLayout, new ViewGroup.LayoutParams(290, screenHeight));

				FrameLayout rightSideLayout = new FrameLayout(activity.getApplicationContext());
				// The right strip starts where the content ends (≈ 1260.8 in the 1440 example) and
				// extends 290 px to the right.
				rightSideLayout.setX(screenWidth - sideSpace);
				rightSideLayout.setY(0.0f);
				ImageView rightSideBackground = new ImageView(activity.getApplicationContext());
				rightSideBackground.setImageResource(R.mipmap.bg_side_righgt);
				rightSideBackground.setScaleType(ImageView.ScaleType.CENTER);
				rightSideLayout.addView(rightSideBackground, new ViewGroup.LayoutParams(290, screenHeight));
				activity.addContentView(rightSideLayout, new ViewGroup.LayoutParams(290, screenHeight));
			}
		});
	}

	/**
	 * Returns the full physical display size including system bars. API 17 and later use
	 * getRealSize; older versions reach getRawWidth and getRawHeight by reflection. Any reflection
	 * failure is swallowed and leaves (0,0), which makes showSideBackground compute a zero scale
	 * and zero-height strips.
	 */
	private static Point getRealSize() {
		Activity activity = (Activity)StarsMainActivity.getContext();
		final Display display = activity.getWindowManager().getDefaultDisplay();
		Point real = new Point(0,0);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1){
			display.getRealSize(real);
		} else {
			try {
				Method getRawWidth = Display.class.getMethod("getRawWidth");
				Method getRawHeight = Display.class.getMethod("getRawHeight");
				int width = (Integer) getRawWidth.invoke(display);
				int height = (Integer) getRawHeight.invoke(display);
				real.set(width, height);
			} catch (Exception e) {
			}
		}

		return real;
	}

	/**
	 * On API levels below M runtime permissions do not exist, so it returns true. Otherwise it
	 * returns false as soon as WRITE_EXTERNAL_STORAGE is missing, without waiting for the user.
	 * The explanation dialog's OK button then requests the permission with request code 1, and the
	 * outcome arrives in the activity's onRequestPermissionsResult.
	 */
	public static boolean isPermission(boolean isRun) {
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return true;

		final Activity activity = (Activity)StarsMainActivity.getContext();
		final ArrayList<String> permissions = new ArrayList<>();
        int writePermission = ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (writePermission != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }

        if (permissions.size() != 0) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					new AlertDialog.Builder(activity, android.R.style.Theme_DeviceDefault_Light_Dialog_Alert)
							.setMessage(R.string.conf_message_permission)
							.setPositiveButton("OK", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									activity.requestPermissions(permissions.toArray(new String[permissions.size()]),
											1);
								}
							})
							.show();
				}
			});

            return false;
        }

		return true;
	}

	/**
	 * 指定のパッケージ名のアプリがインストールされてるかどうかをチェック
	 */
	private static boolean isInstallApp(Context context, String packageName) {
	    // Detects presence purely through the exception: any successful getPackageInfo means
	    // installed, NameNotFoundException means not. The returned info is discarded.
	    PackageManager pm = context.getPackageManager();
	    boolean app_installed = false;
	    try {
	        pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
	        app_installed = true;
	    } catch (PackageManager.NameNotFoundException e) {
	        app_installed = false;
	    }
	    return app_installed;
	}

	/**
	 * ネットワーク接続を確認する.
	*/
	public static boolean isEnableUseNetwork() {
		// Returns false when there is no active network or when the active one reports not
		// connected, and true otherwise; the result is also logged.
		boolean ret = true;
		final Activity activity = (Activity)StarsMainActivity.getContext();

		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo nInfo = cm.getActiveNetworkInfo();

		if( nInfo == null ){
			ret = false;
		}else if( ! nInfo.isConnected() ){
			ret = false;
		}

		if( ret == true ){
			trace("isEnableUseNetwork ret=true");
		}else{
			trace("isEnableUseNetwork ret=false");
		}
		return ret;
	}

	/**
	 * appidに指定されたアプリがインストールされているか確認する.
	 */
	public static boolean isInstalled(String appid) {
		// Same presence test as isInstallApp, but done through getApplicationInfo and logged; an
		// unknown appid yields false.
		boolean ret = true;
		try{
			final Activity activity = (Activity)StarsMainActivity.getContext();
	        activity.getPackageManager().getApplicationInfo(appid, PackageManager.GET_META_DATA);
	    }catch(PackageManager.NameNotFoundException e){
	        ret = false;
	    }

		trace("isInstalled appid=" + appid + " ret=" + ret);
	    return ret;
	}

	/**
	 * URLを表示する.
	 */
	public static void execByURL(final String url) {
		// Opens the URL with ACTION_VIEW on the UI thread, so the system chooses the handler, such
		// as a browser, from the URI scheme.
		trace("execByURL url=" + url);
		final Activity activity = (Activity)StarsMainActivity.getContext();

		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				Uri uri = Uri.parse(url);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				activity.startActivity(intent);
			}
		});
	}

	public static void execTweet(final String message, final String url) {
		trace("execTweet message=" + message);
		final Activity activity = (Activity)StarsMainActivity.getContext();

		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// When the app is absent nothing happens and nothing is reported back to the
				// caller.
				if(isInstallApp(activity, snsPackages[SnsType.TWITTER.ordinal()])) {
					try {
						final String encodedmessage = URLEncoder.encode(message + "\n" + url, "UTF-8");
					    final String schemeUrl = "twitter://post?message=" + encodedmessage;
					    final Intent intent = new Intent(Intent.ACTION_VIEW);
					    intent.setData(Uri.parse(schemeUrl));
					    activity.startActivity(intent);
					} catch (UnsupportedEncodingException e) {
					    Toast.makeText(activity, activity.getResources().getString(R.string.error_message_sns) + e.getMessage(), Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
	}

	public static void execTweetWithImage(final String message, final String url, final String imagepath) {
		trace("execTweetWithImage message=" + message + " imagepath=" + imagepath);
		final Activity activity = (Activity)StarsMainActivity.getContext();
		// The copy runs synchronously on the calling thread before the runnable is queued, so the
		// file already exists when the intent is built.
		final String tmpFilePath = saveTempFile(imagepath);

		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				activity.getFilesDir().getAbsolutePath();
				File file = new File(tmpFilePath);
				Uri uri = Uri.fromFile(file);
				trace("uri=" + uri.toString());
				// No package is set and installation is not checked, so the system chooser offers
				// every app that accepts a PNG share; request code 100 routes any result to the
				// activity's onActivityResult.
				final Intent intent = new Intent(android.content.Intent.ACTION_SEND);
				intent.setType("image/png");
				intent.putExtra(Intent.EXTRA_TEXT, message + "\n" + url);
				intent.putExtra(Intent.EXTRA_STREAM, uri);
				activity.startActivityForResult(intent, 100);
			}
		});
	}

	/**
	 * Only url is shared; message appears only in the log. The intent is pinned to the FACEBOOK
	 * package and still wrapped in a chooser titled "share".
	 */
	public static void execFacebook(final String message, final String url) {
		trace("execFacebook message=" + message);
		final Activity activity = (Activity)StarsMainActivity.getContext();
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(isInstallApp(activity, snsPackages[SnsType.FACEBOOK.ordinal()])) {
					final Intent intent = new Intent(Intent.ACTION_SEND);
					intent.setType("text/plain");
					intent.putExtra(Intent.EXTRA_TEXT, url);
					intent.setPackage(snsPackages[SnsType.FACEBOOK.ordinal()]);
					activity.startActivity(Intent.createChooser(intent, "share"));
				}
			}
		});
	}
	/**
	 * Same as execFacebook, with the copied image attached as a file URI stream alongside url.
	 */
	public static void execFacebookWithImage(final String message, final String url, final String imagepath) {
		trace("execFacebookWithImage message=" + message + " imagepath=" + imagepath);
		final Activity activity = (Activity)StarsMainActivity.getContext();
		final String tmpFilePath = saveTempFile(imagepath);

		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(isInstallApp(activity, snsPackages[SnsType.FACEBOOK.ordinal()])) {
					final File file = new File(tmpFilePath);
					final Uri imageuri = Uri.fromFile(file);
					final Intent intent = new Intent(Intent.ACTION_SEND);
					intent.setType("image/png");
					intent.putExtra(Intent.EXTRA_TEXT, url);
					intent.putExtra(Intent.EXTRA_STREAM, imageuri);
					intent.setPackage(snsPackages[SnsType.FACEBOOK.ordinal()]);
					activity.startActivity(Intent.createChooser(intent, "share"));
				}
			}
		});
	}

	public static void execLine(final String message, final String url) {
		trace("execLine message=" + message);
		final Activity activity = (Activity)StarsMainActivity.getContext();
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(isInstallApp(activity, snsPackages[SnsType.LINE.ordinal()])) {
					try {
						final String encodedmessage = URLEncoder.encode(message + "\n" + url, "UTF-8");
					    // The encoded text follows the LINE text-message scheme path, with the
					    // same form encoding as execTweet.
					    final String schemeUrl = "line://msg/text/" + encodedmessage;
					    final Intent intent = new Intent(Intent.ACTION_VIEW);
					    intent.setData(Uri.parse(schemeUrl));
					    activity.startActivity(intent);
					} catch (UnsupportedEncodingException e) {
						Toast.makeText(activity, activity.getResources().getString(R.string.error_message_sns) + e.getMessage(), Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
	}
	public static void execLineWithImage(final String message, final String url, final String imagepath) {
		trace("execLineWithImage message=" + message + " imagepath=" + imagepath);
		final Activity activity = (Activity)StarsMainActivity.getContext();
		final String tmpFilePath = saveTempFile(imagepath);
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(isInstallApp(activity, snsPackages[SnsType.LINE.ordinal()])) {
					try {
						// This local url shadows the parameter, so only the unencoded temp file
						// path goes into the image scheme URI and neither message nor url is sent.
						// The broad catch turns any launch failure into a toast.
						String url = "line://msg/image/" + tmpFilePath;
						trace("url=" + url);
						final Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
						intent.setData(Uri.parse(url));
						activity.startActivityForResult(intent, 100);

					} catch (Exception e) {
						Toast.makeText(activity, activity.getResources().getString(R.string.error_message_sns) + e.getMessage(), Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
	}
	/**
	 * Sends message and url as plain unencoded text through ACTION_SEND pinned to the KAKAOTALK
	 * package.
	 */
	public static void execKakaotalk(final String message, final String url) {
		trace("execKakaotalk message=" + message);
		final Activity activity = (Activity)StarsMainActivity.getContext();
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(isInstallApp(activity, snsPackages[SnsType.KAKAOTALK.ordinal()])) {
					try {
						final String encodedmessage = URLEncoder.encode(message + "\n" + url, "UTF-8");

						final Intent intent = new Intent(android.content.Intent.ACTION_SEND);
						intent.setType("text/plain");
						intent.putExtra(Intent.EXTRA_TEXT, message + "\n" + url);
						intent.setPackage(snsPackages[SnsType.KAKAOTALK.ordinal()]);
						activity.startActivity(intent);
					} catch (UnsupportedEncodingException e) {
						Toast.makeText(activity, activity.getResources().getString(R.string.error_message_sns) + e.getMessage(), Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
	}
	public static void execKakaotalkWithImage(final String message, final String url, final String imagepath) {
		trace("execLineWithImage message=" + message + " imagepath=" + imagepath);
		final Activity activity = (Activity)StarsMainActivity.getContext();

		// Only the image stream is attached; message and url are not put on the intent, and the
		// result comes back under request code 100.
		final String tmpFilePath = saveTempFile(imagepath);

		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(isInstallApp(activity, snsPackages[SnsType.KAKAOTALK.ordinal()])) {
					try {
						final Intent intent = new Intent(android.content.Intent.ACTION_SEND);
						intent.setType("image/png");

						final Uri imageuri = Uri.fromFile(new File(tmpFilePath));
						intent.putExtra(Intent.EXTRA_STREAM, imageuri);
						intent.setPackage(snsPackages[SnsType.KAKAOTALK.ordinal()]);
						activity.startActivityForResult(intent, 100);

					} catch (Exception e) {
						Toast.makeText(activity, activity.getResources().getString(R.string.error_message_sns) + e.getMessage(), Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
	}

	/**
	 * Catching Exception means any failure from startActivity, such as no matching activity, is
	 * turned into a toast with the SNS error string plus the exception message.
	 */
	public static void execWechat(final String message, final String url) {
		trace("execWechat message=" + message);
		final Activity activity = (Activity)StarsMainActivity.getContext();
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(isInstallApp(activity, snsPackages[SnsType.WECHAT.ordinal()])) {
					try {
						final Intent intent = new Intent(android.content.Intent.ACTION_SEND);
						intent.setType("text/plain");
						intent.putExtra(Intent.EXTRA_TEXT, message + "\n" + url);
						intent.setPackage(snsPackages[SnsType.WECHAT.ordinal()]);
						activity.startActivity(intent);
					} catch (Exception e) {
						Toast.makeText(activity, activity.getResources().getString(R.string.error_message_sns) + e.getMessage(), Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
	}
	/**
	 * The temporary copy is still written at the fixed path shared by all image shares.
	 */
	public static void execWechatWithImage(final String message, final String url, final String imagepath) {
		trace("execWechatWithImage message=" + message + " imagepath=" + imagepath);
		final Activity activity = (Activity)StarsMainActivity.getContext();

		// 一時ファイルを保存
		saveTempFile(imagepath);

		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(isInstallApp(activity, snsPackages[SnsType.WECHAT.ordinal()])) {
					// Runs from the UI thread but goes back through execWechat, which checks
					// installation again and queues a second runnable through a new thread, so the
					// share starts one extra hop later.
					execWechat(message, url);
				}
			}
		});
	}

	/**
	 * Plain-text share pinned to the WEIBO package; when the app is absent nothing happens.
	 */
	public static void execWeibo(final String message, final String url) {
		trace("execWechat message=" + message);
		final Activity activity = (Activity)StarsMainActivity.getContext();
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(isInstallApp(activity, snsPackages[SnsType.WEIBO.ordinal()])) {
					final Intent intent = new Intent(android.content.Intent.ACTION_SEND);
					intent.setType("text/plain");
					intent.putExtra(Intent.EXTRA_TEXT, message + "\n" + url);
					intent.setPackage(snsPackages[SnsType.WEIBO.ordinal()]);
					activity.startActivity(intent);
				}
			}
		});
	}
	/**
	 * Sends text and image together with the wildcard image MIME type and request code 100.
	 */
	public static void execWeiboWithImage(final String message, final String url, final String imagepath) {
		trace("execWechatWithImage message=" + message + " imagepath=" + imagepath);
		final Activity activity = (Activity)StarsMainActivity.getContext();

		// 一時ファイルを保存
		final String tmpFilePath = saveTempFile(imagepath);

		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(isInstallApp(activity, snsPackages[SnsType.WEIBO.ordinal()])) {
					try {
						final Intent intent = new Intent(android.content.Intent.ACTION_SEND);
						intent.setType("image/*");
						intent.putExtra(Intent.EXTRA_TEXT, message + "\n" + url);
						intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(tmpFilePath)));
						intent.setPackage(snsPackages[SnsType.WEIBO.ordinal()]);
						activity.startActivityForResult(intent, 100);
					} catch (Exception e) {
						Toast.makeText(activity, activity.getResources().getString(R.string.error_message_sns) + e.getMessage(), Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
	}

	/**
	 * Text share pinned to the WHATSAPP package; message and url are joined with a newline as in
	 * the other text shares.
	 */
	public static void execWhatsapp(final String message, final String url) {
		trace("execWhatsapp message=" + message);
		final Activity activity = (Activity)StarsMainActivity.getContext();
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(isInstallApp(activity, snsPackages[SnsType.WHATSAPP.ordinal()])) {
					final Intent intent = new Intent();
					intent.setAction(android.content.Intent.ACTION_SEND);
					intent.putExtra(Intent.EXTRA_TEXT, message + "\n" + url);
					intent.setType("text/plain");
					intent.setPackage(snsPackages[SnsType.WHATSAPP.ordinal()]);
					activity.startActivity(intent);
				}
			}
		});
	}
	/**
	 * Attaches both text and the copied image and starts the share with startActivity, so no
	 * result is delivered back.
	 */
	public static void execWhatsappWithImage(final String message, final String url, final String imagepath) {
		trace("execWhatsappWithImage message=" + message + " imagepath=" + imagepath);
		final Activity activity = (Activity)StarsMainActivity.getContext();

		// 一時ファイルを保存
		final String tmpFilePath = saveTempFile(imagepath);

		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(isInstallApp(activity, snsPackages[SnsType.WHATSAPP.ordinal()])) {
					try {
						final Intent intent = new Intent(Intent.ACTION_SEND);
						intent.putExtra(Intent.EXTRA_TEXT, message + "\n" + url);
						intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(tmpFilePath)));
						intent.setType("image/*");
						intent.setPackage(snsPackages[SnsType.WHATSAPP.ordinal()]);
						activity.startActivity(intent);
					} catch (Exception e) {
						Toast.makeText(activity, activity.getResources().getString(R.string.error_message_sns) + e.getMessage(), Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
	}

	/**
	 * AdMob用のデバイス依存のサイズを返す.
	 * @param base            320x50の時にw=320.0f,h=50.0fを指定する.
	 */
	private static int getAdHeight(float base) {
		// Converts dp to pixels with round-half-up: density 2.625 and base 50 give 131.25 + 0.5 =
		// 131.75, which truncates to 131; density 3 and base 75 give 225.5, which truncates to
		// 225.
		final Activity activity = (Activity)StarsMainActivity.getContext();
		WindowManager wm = (WindowManager)activity.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);

        int height = (int) (metrics.density * base + 0.5f);
        return height;
	}

	/**
	 * Height in pixels of a 50 dp banner.
	 */
	public static int getAdBannerHeight() {
		return getAdHeight(50.0f);
	}

	/**
	 * Height in pixels of a 75 dp icon ad.
	 */
	public static int getAdIconHeight() {
		return getAdHeight(75.0f);
	}

	/**
	 * アプリ名を取得する.
	 */
	public static String getAppName() {
		final Activity activity = (Activity)StarsMainActivity.getContext();
		// Read from the app's string resources, so it follows the device locale.
		return activity.getString(R.string.app_name);
	}

	/**
	 * ファイルを削除する.
	 * @param filename 削除ファイルのフルパス.
	 */
	public static void removeFile(String filename) {
        // The boolean from delete is ignored, so a missing or undeletable file fails silently.
        final File file = new File(filename);
        file.delete();
    }

	/**
	 * スクリーンショットを保存する.
	 * @param imagepath 現在のスクリーンショットのパス
	 */
	private static String saveTempFile(String imagepath) {
		// Every call writes to the same fixed file name in the app-specific external files
		// directory, so each share overwrites the previous copy. The path is returned even when
		// the copy fails, in which case callers get whatever file, if any, is already there.
		final Activity activity = (Activity)StarsMainActivity.getContext();

		final File src = new File(imagepath);
		final String filesdir = activity.getExternalFilesDir(null) + "/" + "screenshot/";
		final File dir = new File(filesdir);
		if(!dir.exists()) {
			// Creates the screenshot folder, including any missing parents, on first use.
			dir.mkdirs();
		}
		//一時画像ファイルを保存するためファイル名生成
		final String fileName = "sns_ss.png";
		final String tmpFilePath = filesdir + fileName;

		final File dst = new File(tmpFilePath);
		// try-with-resources closes both channels whether or not transferTo succeeds; failures
		// only print a stack trace.
		try(FileChannel iChannel = new FileInputStream(src).getChannel();
			FileChannel oChannel = new FileOutputStream(dst).getChannel()) {
			iChannel.transferTo(0, iChannel.size(), oChannel);
		} catch(Exception e) {
			e.printStackTrace();
		}
		return tmpFilePath;
	}


	/**
	 * Copies the file into a folder named after the package at the root of shared external
	 * storage, naming it "IMG_" plus a timestamp with seconds plus the source extension. It then
	 * registers the copy with the media store and shows a success or failure toast. Two saves in
	 * the same second with the same extension therefore share one name.
	 */
	private static void savePicture(final String filename) {
		final Activity activity = (Activity)StarsMainActivity.getContext();

		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				int point = filename.lastIndexOf(".");
				// The extension is everything from the last dot onward, dot included, e.g. ".png"
				// for "a/b.shot.png".
				String ext = filename.substring(point);

				final String fileName = "IMG_" + DateFormat.format("yyyyMMddkkmmss", new Date(System.currentTimeMillis())) + ext;
				String path = Environment.getExternalStorageDirectory().getPath();
				String directory = "/" + activity.getPackageName() + "/";
				final File dir = new File(path + directory);
				if(!dir.exists()) {
					dir.mkdirs();
				}

				final File dst = new File(path + directory + fileName);

				final File src = new File(filename);
				try(FileChannel iChannel = new FileInputStream(src).getChannel();
					FileChannel oChannel = new FileOutputStream(dst).getChannel()) {
					iChannel.transferTo(0, iChannel.size(), oChannel);
					iChannel.close();
					oChannel.close();

					// Registration happens only after the copy succeeds, so a failed copy never
					// creates a media entry.
					registAndroidDB(path + directory + fileName);
					Toast.makeText(activity, "画像を保存しました。", Toast.LENGTH_SHORT).show();

				} catch(Exception e) {
					e.printStackTrace();
					Toast.makeText(activity, "画像の保存に失敗しました。", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * Inserts a MediaStore image row pointing at an existing file, which makes it appear in
	 * gallery apps. The MIME type is guessed from the file name, e.g. "image/png" for ".png", and
	 * is null for an unknown extension.
	 */
	private static void registAndroidDB(String path) {
		final Activity activity = (Activity)StarsMainActivity.getContext();
		ContentValues values = new ContentValues();
		ContentResolver contentResolver = activity.getContentResolver();
		values.put(MediaStore.Images.Media.MIME_TYPE, URLConnection.guessContentTypeFromName(path));
		values.put(MediaStore.Images.Media.DATA, path);
		contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
	}

	/**
	 * snsがインストールされているか確認する.
	 */
	public static boolean checkSnsInstalled(int sns) {
		boolean ret = false;
		final Activity activity = (Activity)StarsMainActivity.getContext();

		// The TWITTER code (1) short-circuits to true without any lookup; any other code is looked
		// up in snsPackages, so a value outside 0..6 throws ArrayIndexOutOfBoundsException.
		if (sns == SnsType.TWITTER.ordinal() || isInstallApp(activity, snsPackages[sns]) ) {
			ret = true;
		}

		return ret;
	}

    /**
     * Implemented in native code; the positive and negative buttons report 0 through it, while the
     * neutral button just closes the dialog without calling it.
     */
    public static native void callbackReviewFeedback(int resultcode);
	/**
	 * Unlike the other methods, this fetches the activity inside the runnable, so it uses whatever
	 * activity is current when the dialog is built. The dialog texts and store URL come straight
	 * from the caller.
	 */
	private static void showReview(final String storeUrl, final String title, final String detail, final String yesBtn, final String noBtn, final String cancelBtn) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				final Activity activity = (Activity)StarsMainActivity.getContext();
				AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
				alertDialog.setTitle(title);
				alertDialog.setMessage(detail);

			    alertDialog.setPositiveButton(yesBtn, new DialogInterface.OnClickListener() {
			        @Override
			        public void onClick(DialogInterface dialog, int which) {
						// ストアへの登録画面
						Uri uri = Uri.parse(storeUrl);
						// Opens the store page through ACTION_VIEW before reporting back to native
						// code.
						Intent intent = new Intent(Intent.ACTION_VIEW, uri);
						activity.startActivity(intent);

						callbackReviewFeedback(0);
			        }
			    });

				alertDialog.setNeutralButton(cancelBtn, new DialogInterface.OnClickListener() {
			        @Override
			        public void onClick(DialogInterface dialog, int which) {
			        	//何もしない
			        }
			    });

			    alertDialog.setNegativeButton(noBtn, new DialogInterface.OnClickListener() {
			        @Override
			        public void onClick(DialogInterface dialog, int which) {
			        	callbackReviewFeedback(0);
			        }
			    });

			    alertDialog.show();
			}
		});
	}

	/**
	 * Returns the manifest versionName of this package, or "" if the lookup throws
	 * NameNotFoundException.
	 */
	public static String getAppVersion()
	{
		String appVer = "";
		try {
			final Activity activity = (Activity)StarsMainActivity.getContext();
			PackageInfo info = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
			appVer = info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		return appVer;
	}

	/**
	 * Returns the running application's own package name as reported by the activity.
	 */
	public static String getPackageName()
	{
		final Activity activity = (Activity)StarsMainActivity.getContext();
		return activity.getPackageName();
	}
}
