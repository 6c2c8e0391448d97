/*
 * Shows a fixed screen that offers two actions: a contact row that opens the feedback activity and
 * a download row that opens this package's store listing. onCreate colors the status bar with the
 * theme background on API 21 and up, and requests dark status-bar icons on API 23 and up.
 * restoreSettings and bindViews do nothing.
 */
package com.obdeto.compareapp.splash;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import app.util.ThemeColors;

import com.valrimex.library.plugins.DroidFeedbackActivity;
import com.obdeto.compareapp.R;

import droid.base.BaseActivity;

public class InvalidInstallationActivity extends BaseActivity
{

	@Override
	public void restoreSettings(){

	}


	@Override
	public void bindViews(){

	}


	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.setup(savedInstanceState, this);
		setContentView(R.layout.layout_invalid_installation);
		trackScreen("Invalid Installation");
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
			Window window = getWindow();
			window.setStatusBarColor(ThemeColors.getBackgroundColor(this));
		}
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
			getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
		}
	}


	@Override
	public void setListeners(){
		findViewById(R.id.contact_us).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v){
				openActivity(DroidFeedbackActivity.class);
			}
		});
		findViewById(R.id.download_app).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v){
				Uri uri = Uri.parse("market://details?id=" + getApplicationContext().getPackageName());
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				logEvent("Download App", "Application", "Invalid Signature");
				// The event is logged before this check. The listing opens only if some activity
				// can handle the market URI.
				if(getPackageManager().queryIntentActivities(intent, 0).size() > 0){
					startActivity(intent);
				}
			}
		});
	}
}
