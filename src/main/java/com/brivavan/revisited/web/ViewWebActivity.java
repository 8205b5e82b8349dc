/*
 * Shows bundled HTML rules or help pages from the app's assets in a WebView. startRules and
 * startHelp put a start-page enum in the intent, and startRules also adds the game title. onCreate
 * turns these extras into an asset URL and loads it. The options menu offers the help index, back
 * and forward. Its item ids are enum ordinals, shared by menu creation, selection and preparation.
 */
package com.brivavan.revisited.web;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.brivavan.revisited.R;
import com.brivavan.revisited.rules.engine.GameRules;
import com.brivavan.revisited.util.StringResolver;

/**
 * A View to interact with a web page
 */
public class ViewWebActivity extends Activity
{
	// Intent extras
	public static final String EXTRA_START_PAGE = "startPage";
	/**
	 * Only startRules sets this extra; onCreate builds the rules page file name from it.
	 */
	public static final String EXTRA_GAME_NAME = "gameName";

	public static final String RULES_BASE_URL = "file:///android_asset/rules/";
	public static final String HELP_BASE_URL = "file:///android_asset/help/";

	public static final String INDEX_PAGE = "index.html";

	private static final int NO_PAGE = 0;
	/**
	 * The ordinals of these constants serve as menu item ids, so reordering them changes every id.
	 * That stays consistent only because adding, handling and finding items all use ordinal().
	 */
	private static enum WebMenuAction
	{
		NONE, INDEX, PAGE_FORWARD, PAGE_BACK
	}

	/**
	 * The enum is passed as a Serializable extra, and onCreate casts it back.
	 */
	private static enum WebStartPage
	{
		RULES, HELP
	}

	// Views
	private WebView webview = null;


	/**
	 * start the activity with rules page
	 */
	public static void startRules( Context context, GameRules rules )
	{
		// rules.getTitle takes this resolver to produce the title string stored in the intent.
		StringResolver stringResolver = new StringResolver(context);

		Intent intent = new Intent( context, ViewWebActivity.class );
		context.startActivity(
				intent.putExtra( ViewWebActivity.EXTRA_START_PAGE, WebStartPage.RULES ).putExtra( EXTRA_GAME_NAME,
																								  rules.getTitle(
																										  stringResolver ) ) );
	}

	/**
	 * Start the activity with help page
	 */
	public static void startHelp( Context context )
	{
		Intent intent = new Intent( context, ViewWebActivity.class );
		context.startActivity(
				intent.putExtra( ViewWebActivity.EXTRA_START_PAGE, WebStartPage.HELP ) );
	}

    /**
     * Loads the rules or help page named by the intent extras.
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_web);

        // Parse the start page to load
        String url = null;
        // If the activity is started without this extra, the value is null and switching on it
        // throws NullPointerException.
        switch ((WebStartPage)getIntent().getSerializableExtra(EXTRA_START_PAGE) )
        {
            case RULES:
                String gameName = getIntent().getStringExtra( EXTRA_GAME_NAME );
                // For example, "King's Corner" becomes "King's_Corner", then "king's_corner", then
                // "kings_corner", which gives "rules_kings_corner.html".
                String pageName = "rules_" + gameName.replace( ' ', '_' ).toLowerCase().replace( "'", "" ) + ".html";
                url = RULES_BASE_URL + pageName;
                break;

            case HELP:
                // Help always opens at its index page.
                url = HELP_BASE_URL + INDEX_PAGE;
                break;
        }

        // Setup the web control and load initial page
        webview = (WebView) findViewById(R.id.webView);
        WebSettings webSettings = webview.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setLightTouchEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setAllowFileAccess(true);
        // Setting a plain WebViewClient keeps clicked links loading inside this WebView instead of
        // handing them to another app.
        webview.setWebViewClient(new WebViewClient());
        webview.loadUrl(url);
    }

	// ----------------------------------------------------------
	// Option menu
	// ----------------------------------------------------------

	@Override
	public boolean onCreateOptionsMenu( Menu menu )
	{
		// Index
		menu.add( 0, WebMenuAction.INDEX.ordinal(), 1, R.string.menu_web_index ).setIcon(
				android.R.drawable.ic_menu_info_details );

		// Page back
		menu.add( 0, WebMenuAction.PAGE_BACK.ordinal(), 2, R.string.menu_web_page_back ).setIcon(
				R.drawable.ic_menu_backward );

		// Page forward
		menu.add( 0, WebMenuAction.PAGE_FORWARD.ordinal(), 3, R.string.menu_web_page_forward ).setIcon(
				R.drawable.ic_menu_forward );

		return super.onCreateOptionsMenu( menu );
	}

	@Override
	public boolean onOptionsItemSelected( MenuItem item )
	{
		int menuAction = item.getItemId();
		if( menuAction == WebMenuAction.INDEX.ordinal() )
		{
			// The index item opens the help index even when a rules page was the start page.
			webview.loadUrl( HELP_BASE_URL + INDEX_PAGE );
			return true;
		}

		if( menuAction == WebMenuAction.PAGE_BACK.ordinal() )
		{
			// Return to previous screen
			if( webview.canGoBack() )
			{
				webview.goBack();
			}
			// The item is consumed even when there is no history to go back to.
			return true;
		}

		if( menuAction == WebMenuAction.PAGE_FORWARD.ordinal() )
		{
			// Go forward to next screen
			if( webview.canGoForward() )
			{
				webview.goForward();
			}
			return true;
		}
		return super.onOptionsItemSelected( item );
	}

	@Override
	public boolean onPrepareOptionsMenu( Menu menu )
	{
		// Enable/disable page back and page forward based on activity
		boolean goBackEnabled = webview.canGoBack();
		// Android calls this each time the menu is shown, so the enabled state follows the
		// WebView's current history. findItem relies on the ordinal ids added in
		// onCreateOptionsMenu.
		menu.findItem( WebMenuAction.PAGE_BACK.ordinal() ).setEnabled( goBackEnabled );
		boolean forwardEnabled = webview.canGoForward();
		menu.findItem( WebMenuAction.PAGE_FORWARD.ordinal() ).setEnabled( forwardEnabled );
		return super.onPrepareOptionsMenu( menu );
	}
}
