/*
 * Builds and controls one floating native-ad panel: a background image from the assets with a
 * WebView on top that loads a local HTML page chosen by AdType. create sizes both views from the
 * screen height and places the panel at the top of the screen, right-aligned against the game area
 * set by addGameSize. show, hide and reload then drive the WebView, and delete tears everything
 * down so create can run again. All view work goes through runnables handed to runOnUiThread. The
 * isLoading and isAdView flags, written by the WebViewClient callbacks and by show and hide, make
 * the background appear only once a page has finished loading while the WebView is visible.
 */
package jp.co.zenrerix.starsbase.adaptors;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

import jp.co.zenrerix.starsbase.StarsMainActivity;

public class AdNativeBaseAdaptor extends BaseAdaptor {

    private WebView webview = null;
    private ImageView background = null;
    private FrameLayout adLayout = null;
    /**
     * True from the start of a page load until it finishes; it starts true because create begins a
     * load, so show keeps the background hidden until the first onPageFinished.
     */
    private boolean isLoading = true;
    /**
     * True while the panel is shown; show uses it to reload on a repeat showing, and reload acts
     * only while it is set.
     */
    private volatile boolean isAdView = false;
    /**
     * Game area size in pixels, set by addGameSize; gameWidth is read when create's runnable runs,
     * and until addGameSize has set it, it is 0.
     */
    private float gameWidth;
    private float gameHeight;

    /**
     * Indexed by AdType.ordinal(), so the order of these names must match the enum constants; each
     * names an HTML file under the assets' htmls folder.
     */
    private final static String[] AdFile = { "nend_native_android", "amoad_native_android" };

    public static enum AdType {
        Nend,
        AmoAd
    };

    public void create( final AdType adType ) {
        // background serves as the created marker; delete resets it to null so a later create
        // builds a fresh panel.
        if( background == null ) {
            final Activity activity = (Activity)StarsMainActivity.getContext();
            runOnUiThread( new Runnable() {
                public void run() {
                    DisplayMetrics metrics = new DisplayMetrics();
                    WindowManager wm = (WindowManager)activity.getSystemService( Context.WINDOW_SERVICE );
                    wm.getDefaultDisplay().getMetrics( metrics );

                    Display disp = wm.getDefaultDisplay();
                    int width = disp.getWidth();
                    int height = disp.getHeight();

                    // Scales the layout so that 600 dp of screen height maps to 1.0; for example,
                    // a 1200 px tall screen at density 2 gives 1200 / (600 * 2) = 1.0.
                    final float scaleBanner = height / (600.0f * metrics.density);

                    // 背景のイメージ登録
                    background = new ImageView( activity.getApplicationContext() );
                    int bgWidth = 0;
                    int bgHeight = 0;
                    try {
                        InputStream in = activity.getResources().getAssets().open( "localize_com/system/native_ad_background.png" );
                        Bitmap bitmap = BitmapFactory.decodeStream( in );
                        in.close();
                        // The bitmap's pixel size is scaled by density and scaleBanner, so a 200 x
                        // 150 image at density 2 and scale 1.0 gives bgWidth 400 and bgHeight 300;
                        // if the asset cannot be opened, both stay 0.
                        bgWidth = (int)(bitmap.getWidth() * metrics.density * scaleBanner);
                        bgHeight = (int)(bitmap.getHeight() * metrics.density * scaleBanner);
                        background.setImageBitmap( bitmap );
                        background.setVisibility( View.INVISIBLE );
                    } catch( IOException e ) { }

                    // バナーとイメージの差分
                    int bannerCorrectWidth = (int)(80 * metrics.density * scaleBanner);
                    // The WebView area is 80 x 60 dp scaled by scaleBanner (160 x 120 px in the
                    // example), and spaceImageSize is the offset that centres it in the
                    // background: (400 - 160) / 2 = 120 and (300 - 120) / 2 = 90.
                    int bannerCorrectHeight = (int)(60 * metrics.density * scaleBanner);
                    Point spaceImageSize = new Point();
                    spaceImageSize.x = (bgWidth - bannerCorrectWidth) / 2;
                    spaceImageSize.y = (bgHeight - bannerCorrectHeight) / 2;

                    // バナーの表示位置
                    float diff = 0;
                    // When the screen is wider than the game area, the panel is shifted left by
                    // the side margin plus half the banner width. With width 1920, gameWidth 1600
                    // and bannerCorrectWidth 160, diff is 160 + 80 = 240, so posX = 1920 - 240 -
                    // 400 - 10 = 1270 at density 2. If the screen plus half a banner fits within
                    // gameWidth, diff stays 0 and the panel sits 5 dp from the right screen edge.
                    if( width + bannerCorrectWidth * 0.5f > gameWidth ) {
                        if( width > gameWidth ) {
                            diff =  (width - gameWidth) / 2;
                        }
                        diff += bannerCorrectWidth * 0.5f;
                    }
                    float posX = width - diff - bgWidth - 5 * metrics.density;
                    float posY = 0;

                    // WebView
                    webview = new WebView( activity.getApplicationContext() );
                    // JavaScript is enabled for the ad page. The view starts invisible, with no
                    // scrollbars and a transparent background, so only the page content shows over
                    // the background image.
                    webview.getSettings().setJavaScriptEnabled( true );
                    webview.loadUrl( "file:///android_asset/localize_jp/htmls/" + AdFile[adType.ordinal()] + ".html" );
                    webview.setVisibility( View.INVISIBLE );
                    webview.setVerticalScrollBarEnabled( false );
                    webview.setHorizontalScrollBarEnabled( false );
                    webview.setBackgroundColor( Color.TRANSPARENT );
                    webview.setLayerType( View.LAYER_TYPE_SOFTWARE, null );
                    webview.setWebViewClient( new WebViewClient() {
                        @Override
                        public boolean shouldOverrideUrlLoading( WebView view, String url ) {
                            // Every navigation the page requests is handed to an ACTION_VIEW
                            // activity instead, and returning true keeps the WebView on the ad
                            // page.
                            Intent i = new Intent( Intent.ACTION_VIEW, Uri.parse(url) );
                            activity.startActivity( i );
                            return true;
                        }

                        @Override
                        public void onPageStarted( WebView view, String url, Bitmap favicon ) {
                            super.onPageStarted( view, url, favicon );
                            // Any new load, including the reloads from show and hide, hides the
                            // background until the page has finished.
                            isLoading = true;
                            runOnUiThread( new Runnable() {
                                public void run() {
                                    // ロード中は非表示に
                                    background.setVisibility( View.INVISIBLE );
                                }
                            } );
                        }

                        @Override
                        public void onPageFinished( WebView view, String url ) {
                            super.onPageFinished( view, url );
                            // The background is shown only if the WebView is visible when loading
                            // ends; if show ran earlier, it skipped the background because
                            // isLoading was still true.
                            isLoading = false;
                            runOnUiThread( new Runnable() {
                                public void run() {
                                    if( webview.getVisibility() == View.VISIBLE ) {
                                        // ロード後に表示している場合のみ有効
                                        background.setVisibility( View.VISIBLE );
                                    }
                                }
                            } );
                        }
                    } );

                    // アドレイアウトを作成して設定
                    FrameLayout layout = new FrameLayout( activity );
                    // The panel is a FrameLayout sized to the background, with the background at
                    // its origin and the WebView at spaceImageSize inside it; it is added directly
                    // to the activity's content.
                    adLayout = layout;
                    layout.setX( posX );
                    layout.setY( posY );

                    layout.addView( background, new ViewGroup.LayoutParams( bgWidth, bgHeight ) );
                    webview.setX( spaceImageSize.x );
                    webview.setY( spaceImageSize.y );
                    layout.addView( webview, new ViewGroup.LayoutParams( bannerCorrectWidth, bannerCorrectHeight ) );

                    // addViewを行う
                    activity.addContentView( layout, new ViewGroup.LayoutParams( bgWidth, bgHeight ) );
                }
            } );
        }
    }

    public void delete() {
        if( webview != null ) {
            runOnUiThread( new Runnable() {
                public void run() {
                    // The WebView is stopped and destroyed before the panel is detached from its
                    // parent; clearing background lets create run again.
                    webview.stopLoading();
                    webview.getSettings().setJavaScriptEnabled( false );
                    webview.setWebViewClient( null );
                    webview.destroy();
                    webview = null;
                    ((ViewGroup)adLayout.getParent()).removeView( adLayout );
                    adLayout = null;
                    background = null;
                }
            } );
        }
    }

    public void show() {
        if( webview != null ) {
            runOnUiThread( new Runnable() {
                public void run() {
                    // After hide, isAdView is false and no reload happens here, because hide has
                    // already reloaded the page.
                    if( isAdView ) {
                        // 二度目以降の表示ではリロードする
                        webview.reload();
                    }
                    webview.requestLayout();
                    webview.setVisibility( View.VISIBLE );
                    // If the page is still loading, onPageFinished shows the background later.
                    if( !isLoading ) {
                        background.setVisibility( View.VISIBLE );
                    }
                    isAdView = true;
                }
            } );
        }
    }

    public void hide() {
        if( webview != null ) {
            runOnUiThread( new Runnable() {
                public void run() {
                    // Both views are hidden before the reload, so the resulting page callbacks
                    // leave the background hidden.
                    webview.setVisibility( View.INVISIBLE );
                    background.setVisibility( View.INVISIBLE );
                    // 非表示にした後でリロードしておく
                    webview.reload();
                    isAdView = false;
                }
            } );
        }
    }

    public void reload() {
        if( webview != null && isAdView ) {
            runOnUiThread( new Runnable() {
                public void run() {
                    // リロードするのは表示されている時のみ
                    webview.reload();
                }
            } );
        }
    }

    public void addGameSize( float _gameWidth, float _gameHeight ) {
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager)StarsMainActivity.getContext().getSystemService( Context.WINDOW_SERVICE );
        wm.getDefaultDisplay().getMetrics( metrics );

        // Stores the game area in pixels by multiplying by the display density, so 800 x 450 at
        // density 2 becomes 1600 x 900; only gameWidth is used, in create.
        this.gameWidth = _gameWidth * metrics.density;
        this.gameHeight = _gameHeight * metrics.density;
    }

}
