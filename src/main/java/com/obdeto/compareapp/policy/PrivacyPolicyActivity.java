/*
 * Screen that fills a text view with the privacy policy string resource and records a screen view
 * under the name Privacy_Policy.
 */
package com.obdeto.compareapp.policy;

import android.os.Bundle;

import com.valrimex.library.widgets.basic.DroidTextView;
import com.obdeto.compareapp.R;

import droid.base.BaseActivity;

/**
 * Shows the app's privacy policy text. The toolbar's back closes the screen.
 */
public class PrivacyPolicyActivity extends BaseActivity
{
	DroidTextView policyTextView;


	@Override
	public void restoreSettings(){
		// Needs bindViews to have run first, or policyTextView is still null.
		policyTextView.setText(R.string.privacy_policy_text);
	}


	@Override
	public void bindViews(){
		policyTextView = (DroidTextView) findViewById(R.id.privacy_policy_text);
	}


	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.setup(savedInstanceState, this);
		setContentView(R.layout.layout_privacy_policy);
		setupToolbar(R.id.app_toolbar, R.string.title_privacy_policy, true);
		trackScreen("Privacy_Policy");
	}


	@Override
	public void setListeners(){

	}
}
