/*
 * Presents the settings screen and saves each choice to PreferenceStore as soon as it is made.
 * bindViews fills the spinners from unit array resources, two fixed date patterns and the
 * language_list codes. restoreSettings selects the stored indexes. setListeners routes all five
 * spinners to onItemSelected and four text rows to onClick. A language change recreates the
 * activity and raises the static localeChanged flag, which onBackPressed turns into a
 * RESULT_FIRST_USER result.
 */
package com.obdeto.compareapp.settings;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;

import androidx.appcompat.widget.ActionMenuView;

import droid.prefs.PreferenceStore;
import app.share.picker.IntentPickerSheet;
import app.ui.dialog.SimpleAlertDialog;
import app.ui.dialog.base.DialogButtonListener;
import app.util.IntentUtils;
import droid.core.app.util.NetworkUtils;
import app.util.TextViewUtils;

import com.valrimex.library.plugins.DroidFeedbackActivity;
import com.valrimex.library.widgets.basic.DroidSpinner;
import com.valrimex.library.widgets.basic.DroidSwitch;
import com.valrimex.library.widgets.basic.DroidTextView;
import com.valrimex.library.widgets.progress.indeterminate.DroidSquareProgressView;
import com.obdeto.compareapp.R;
import com.obdeto.compareapp.policy.PrivacyPolicyActivity;

import droid.base.BaseActivity;
import droid.base.BaseApplication;

import java.util.ArrayList;
import java.util.Locale;

public class SettingsActivity extends BaseActivity implements DroidSpinner.SpinnerSelectionListener, View.OnClickListener
{
	/**
	 * Static so it outlives recreate(), which replaces this instance after a language change;
	 * onBackPressed reads it and clears it.
	 */
	public static boolean localeChanged = false;
	DroidSpinner weightUnitSpinner, waistUnitSpinner, dateFormatSpinner, languageSpinner, syncIntervalSpinner;
	DroidTextView rateAppView, privacyPolicyView, translateView, requestFeatureView, aboutAppView;
	DroidSwitch reminderSwitch;
	DroidSquareProgressView progressView;


	/**
	 * Static so that other BaseActivity screens can open the same prompt. The dialog is stored in
	 * activity.dialog before show() so that onAccept can dismiss it through that field. Back
	 * cancels it, but a touch outside does not. Accepting opens an email chooser with two fixed
	 * recipients and a subject of the app name plus " - Translation", then logs Help_Translate.
	 */
	public static void showTranslateDialog(final BaseActivity activity){
		SimpleAlertDialog.SimpleAlertDialogBuilder builder = new SimpleAlertDialog.SimpleAlertDialogBuilder(activity);
		builder.setCancelable(true);
		builder.setCanceledOnTouchOutside(false);
		builder.setTitle(activity.getString(R.string.label_help_translate));
		builder.setMessage(activity.getString(R.string.info_help_translate));
		builder.setOkText(activity.getString(R.string.label_i_will_help));
		SimpleAlertDialog dialog = builder.build();
		dialog.setButtonListener(new DialogButtonListener()
		{
			@Override
			public boolean onCancel(Dialog dialog, View contentView){
				return false;
			}

			@Override
			public boolean onAccept(Dialog dialog, View contentView){
				String emails[] = new String[]{ "feedback@app.example", "developer@app.example" };
				IntentPickerSheet.showEmailShare(activity, emails, activity.getString(R.string.app_name) + " - Translation", activity.getString(R.string.content_help_translate));
				activity.logEvent("Help_Translate", "Application", "");
				activity.dialog.dismiss();
				return false;
			}
		});
		activity.dialog = dialog;
		dialog.show();
	}


	@Override
	public void onItemSelected(View view, int position){
		String event;
		String value;
		// Only date format and language changes are logged. Unit and sync interval changes return
		// early without an event.
		switch(view.getId()){
			case R.id.date_format:
				// 0 means dd-MM-yyyy and 1 means MM-dd-yyyy, following the order of the list built
				// in bindViews. initFormats then reloads the app-wide formats from the new value.
				PreferenceStore.putInt("date_format", position);
				BaseApplication.getInstance().initFormats();
				value = dateFormatSpinner.getText().toString();
				event = "Date_Format";
				break;
			case R.id.default_language:
				// bindViews builds the display names from this same array, so position i here is
				// the code behind row i. For example, with codes {"en","de"}, picking row 1 stores
				// "de".
				String lang_code_list[] = getResources().getStringArray(R.array.language_list);
				PreferenceStore.putString("selected_language", lang_code_list[position]);
				BaseApplication.updateLocale();
				BaseApplication.getInstance().initFormats();
				// recreate() rebuilds the screen under the new locale. The static flag set next
				// survives that rebuild, so the next back press still reports the change.
				recreate();
				localeChanged = true;
				value = lang_code_list[position];
				event = "Locale";
				break;
			case R.id.waist_unit:
				PreferenceStore.putInt("default_waist_unit", position);
				return;
			case R.id.weight_unit:
				PreferenceStore.putInt("default_weight_unit", position);
				return;
			case R.id.sync_interval:
				// Index into R.array.sync_interval, the spinner's items.
				PreferenceStore.putInt("sync_interval", position);
				return;
			default:
				return;
		}
		logEvent(event, "Application", value);
	}


	@Override
	public void restoreSettings(){
		weightUnitSpinner.selectByPosition(PreferenceStore.getInt("default_weight_unit", 0));
		waistUnitSpinner.selectByPosition(PreferenceStore.getInt("default_waist_unit", 0));
		dateFormatSpinner.selectByPosition(PreferenceStore.getInt("date_format", 0));
		syncIntervalSpinner.selectByPosition(PreferenceStore.getInt("sync_interval", 0));
		reminderSwitch.setChecked(PreferenceStore.getBoolean("enable_reminders", true));
		try{
			PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
			String version = info.versionName;
			aboutAppView.setText(getString(R.string.app_name) + " " + version);
		}catch(Exception ignore){

		}
	}


	@Override
	public void bindViews(){
		progressView = (DroidSquareProgressView) findViewById(R.id.progress_view);
		weightUnitSpinner = (DroidSpinner) findViewById(R.id.weight_unit);
		waistUnitSpinner = (DroidSpinner) findViewById(R.id.waist_unit);
		dateFormatSpinner = (DroidSpinner) findViewById(R.id.date_format);
		languageSpinner = (DroidSpinner) findViewById(R.id.default_language);
		reminderSwitch = (DroidSwitch) findViewById(R.id.enable_reminders);

		DroidTextView sync_now_view = (DroidTextView) findViewById(R.id.sync_now);
		DroidTextView email_id_view = (DroidTextView) findViewById(R.id.email_id);

		DroidTextView last_sync_view = (DroidTextView) findViewById(R.id.last_backup_time);
		syncIntervalSpinner = (DroidSpinner) findViewById(R.id.sync_interval);
		requestFeatureView = (DroidTextView) findViewById(R.id.request_feature);
		rateAppView = (DroidTextView) findViewById(R.id.rate_app);
		privacyPolicyView = (DroidTextView) findViewById(R.id.privacy_policy);
		translateView = (DroidTextView) findViewById(R.id.translate);
		aboutAppView = (DroidTextView) findViewById(R.id.about_app);

		progressView.hide();

		// The unit spinners take their rows from the weight_unit_2 and waist_hip_unit_2 arrays, so
		// a stored unit index is a position in those arrays.
		ArrayAdapter<CharSequence> weight_unit_adapter = ArrayAdapter.createFromResource(getParentActivity(), R.array.weight_unit_2, R.layout.row_simple_spinner_item);
		ArrayAdapter<CharSequence> waist_unit_adapter = ArrayAdapter.createFromResource(getParentActivity(), R.array.waist_hip_unit_2, R.layout.row_simple_spinner_item);
		weightUnitSpinner.setAdapter(weight_unit_adapter);
		waistUnitSpinner.setAdapter(waist_unit_adapter);
		ArrayList<String> date_format = new ArrayList<String>();
		date_format.add("dd-MM-yyyy");
		date_format.add("MM-dd-yyyy");
		ArrayAdapter<String> date_adapter = new ArrayAdapter<String>(getParentActivity(), R.layout.row_simple_spinner_item, date_format);
		dateFormatSpinner.setAdapter(date_adapter);

		String lang_code_list[] = getResources().getStringArray(R.array.language_list);
		String languages[] = new String[lang_code_list.length];
		String appLocale = Locale.getDefault().getLanguage();
		// Stays 0 when the device language is not in the list. If a code appears twice, the later
		// row wins because the loop keeps overwriting position.
		int position = 0;
		for(int i = 0; i < lang_code_list.length; i++){
			if(appLocale.equalsIgnoreCase(lang_code_list[i])){
				position = i;
			}
			Locale locale = new Locale(lang_code_list[i]);
			// Each language is named in its own language and then capitalized, e.g. a "de" code
			// would show as its native name, not the English one.
			languages[i] = TextViewUtils.capitalize(locale.getDisplayLanguage(locale));
		}
		languageSpinner.setItems(languages);
		languageSpinner.selectByPosition(position);

		syncIntervalSpinner.setItemsFromResource(R.array.sync_interval);
		if(Locale.getDefault().getLanguage().equals("it") || Locale.getDefault().getLanguage().equals("fr") || Locale.getDefault().getLanguage().equals("es") || Locale.getDefault().getLanguage().equals("ru") || Locale.getDefault().getLanguage().equals("pt")){
			translateView.setVisibility(View.GONE);
		}
	}


	@Override
	public void onBackPressed(){
		if(localeChanged){
			// RESULT_FIRST_USER tells the caller that the language was changed
			localeChanged = false;
			setResult(RESULT_FIRST_USER);
			finish();
		}else{
			super.onBackPressed();
		}
	}


	@Override
	public void onClick(View v){
		Intent intent;
		switch(v.getId()){
			case R.id.request_feature:
				openActivity(DroidFeedbackActivity.class);
				break;
			case R.id.rate_app:
				// The event is logged even when nothing can open this store URI. startActivity
				// runs only when at least one activity resolves the intent, which avoids an
				// ActivityNotFoundException on devices without a store app.
				Uri uri = Uri.parse("market://details?id=" + getApplicationContext().getPackageName());
				intent = new Intent(Intent.ACTION_VIEW, uri);
				logEvent("Rate_Application", "Application", "Settings");
				if(getPackageManager().queryIntentActivities(intent, 0).size() > 0){
					startActivity(intent);
				}
				break;
			case R.id.privacy_policy:
				openActivity(PrivacyPolicyActivity.class);
				logEvent("Privacy_Policy", "Application", "Settings");
				break;
			case R.id.translate:
				showTranslateDialog(this);
				break;
		}
	}


	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.setup(savedInstanceState, this);
		setContentView(R.layout.layout_settings);
		setupToolbar(R.id.app_toolbar, R.string.title_settings, true);
		trackScreen("Settings");
	}




	@Override
	public boolean onCreateOptionsMenu(Menu menu){
		// The menu goes into an ActionMenuView found in the parent activity's view tree, not the
		// menu passed in. Clearing it first keeps items from doubling when the menu is created
		// again.
		ActionMenuView action_view = (ActionMenuView) getParentActivity().findViewById(R.id.action_view);
		action_view.getMenu().clear();
		getMenuInflater().inflate(R.menu.menu_more_apps, action_view.getMenu());
		action_view.setOnMenuItemClickListener(new ActionMenuView.OnMenuItemClickListener()
		{
			@Override
			public boolean onMenuItemClick(MenuItem item){
				// Sends the ActionMenuView's item clicks through the same handler as regular
				// options items.
				return onOptionsItemSelected(item);
			}
		});
		return true;
	}


	@Override
	public boolean onOptionsItemSelected(final MenuItem item){
		switch(item.getItemId()){
			case R.id.action_more:
				// Without a connection only the no-connection notice is shown, and the developer
				// listing is not opened.
				if(!NetworkUtils.isConnected()){
					NetworkUtils.showNoConnection(this);
					return super.onOptionsItemSelected(item);
				}
				// Any failure to start the viewer is swallowed, so the tap then does nothing.
				try{
					Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/dev?id=DEVELOPER_ID&referrer=utm_source%3DCompareMe"));
					startActivity(intent);
				}catch(Exception e){
				}
				break;
			case R.id.action_facebook:
				Intent facebookIntent = IntentUtils.createFacebookPageIntent(getString(R.string.facebook_page_url), getString(R.string.facebook_page_id));
				startActivity(facebookIntent);
				logEvent("Share", "Application", "Facebook");
				break;
		}
		return super.onOptionsItemSelected(item);
	}




	@Override
	public void setListeners(){
		reminderSwitch.setCheckedChangeListener(new DroidSwitch.CheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(DroidSwitch view, boolean isChecked){
				PreferenceStore.putBoolean("enable_reminders", isChecked);
			}
		});
		weightUnitSpinner.setSelectionListener(this);
		waistUnitSpinner.setSelectionListener(this);
		dateFormatSpinner.setSelectionListener(this);
		languageSpinner.setSelectionListener(this);
		syncIntervalSpinner.setSelectionListener(this);
		requestFeatureView.setOnClickListener(this);
		rateAppView.setOnClickListener(this);
		privacyPolicyView.setOnClickListener(this);
		translateView.setOnClickListener(this);
	}
}
