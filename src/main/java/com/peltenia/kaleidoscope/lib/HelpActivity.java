/*
 * Shows the app's help page in a WebView, built from an HTML string resource with the app name,
 * version and an upgrade link filled in, and routes links tapped inside it. onCreate fills in and
 * loads the page and attaches HelpWebViewClient. That client sends mail links to an e-mail
 * chooser, sends the upgrade link to MarketLauncher and loads anything else in the same WebView.
 * The home button closes the screen.
 */
package com.peltenia.kaleidoscope.lib;

import android.app.ActionBar;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.MailTo;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.peltenia.kaleidoscope.R;
import com.peltenia.kaleidoscope.lib.classes.MarketLauncher;

public class HelpActivity extends CrashReportActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help);
		
        // getActionBar() exists only from Honeycomb on, so older devices get no up arrow.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
		{
			ActionBar actionBar = getActionBar();
			actionBar.setDisplayHomeAsUpEnabled(true);
		}
        
        // If the package lookup throws, the WebView is never given content and the page stays
        // empty.
        try {
			PackageInfo pack = getPackageManager().getPackageInfo(getPackageName(), 0);
			String version = pack.versionName;
			
			String data = getString(R.string.help_index);
			data = data.replace("[APPNAME]", getString(R.string.app_name));
			data = data.replace("[VERSION]", version);
			data = data.replace("[LINKTOPROVERSION]", getString(R.string.linktoproversion));
			// This URL must match the string compared in HelpWebViewClient exactly, or a tap on it
			// is loaded as an ordinary page instead of opening the store.
			data = data.replace("[URLPROVERSION]", "market://details?id=com.peltenia.kaleidoscope.pro");
			WebView wv = (WebView) findViewById(R.id.webView1);
			wv.setWebViewClient(new HelpWebViewClient());
			// The page is loaded from the filled-in string as UTF-8 HTML rather than from a URL.
			wv.loadDataWithBaseURL(null, data, "text/html", "utf-8", null);			
			
		} catch (PackageManager.NameNotFoundException e) {
			// Let's ignore.  
			e.printStackTrace();
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean fwrd = false;
		switch (item.getItemId())
		{
		// The up arrow enabled in onCreate just finishes this activity and reports the item as
		// handled.
		case android.R.id.home:

		    finish();
		    fwrd = true;
		    break;

		default:
			fwrd = super.onOptionsItemSelected(item);
		}

		return fwrd;
	}
	
	final class HelpWebViewClient extends WebViewClient
	{
		@Override
		public final boolean shouldOverrideUrlLoading(WebView view, String url) {
		       if (url.startsWith("mailto:"))
		       {
		            MailTo mt = MailTo.parse(url);
		            Intent send = new Intent(Intent.ACTION_SEND);
		            send.setType("message/rfc822");
		            send.putExtra(Intent.EXTRA_EMAIL, new String[] { mt.getTo() });
		            send.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));                        
		            startActivity(Intent.createChooser(send, "E-Mail"));
		            
		            // The help screen closes as soon as the chooser is started.
		            finish();
		       }
		       else
		       {
		       	   if (url.compareTo("market://details?id=com.peltenia.kaleidoscope.pro") == 0)
		       	   {
		       		   MarketLauncher.openInPlayStore(HelpActivity.this);
		       	   }
		       	   else
		       	   {
		               view.loadUrl(url);
		       	   }
		       }
		       return true;
		  }
	}
  
}
