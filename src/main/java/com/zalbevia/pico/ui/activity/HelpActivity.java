/*
 * Help screen in the drawer that shows the app version, opens the support site in a browser and
 * restarts the welcome checklist on request.
 */
package com.zalbevia.pico.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zalbevia.pico.ui.activity.welcome.WelcomeChecklistActivity;
import com.zalbevia.pico.util.AppInfo;
import com.zalbevia.picocromocon.R;

public final class HelpActivity extends DrawerActivity {

	private TextView versionLabel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		initLayout(savedInstanceState, R.layout.activity_help);

		versionLabel = findViewById(R.id.lblBuild);
		// Formats the version name from AppInfo into the version_x string.
		versionLabel.setText(getString(R.string.version_x, AppInfo.getVersionName(this)));
	}

	public void onSupportClick(View v) {
		// ACTION_VIEW with a web address lets the system choose a browser.
		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.vendor.example"));
		startActivity(browserIntent);
	}

	public void onWelcomeClick(View v) {
		Intent intent = new Intent(this, WelcomeChecklistActivity.class);
		startActivity(intent);
	}

}
