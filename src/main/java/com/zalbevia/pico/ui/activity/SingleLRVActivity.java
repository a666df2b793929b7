/*
 * Shows one reading's LRV on the card. The lab passed as "extraLab" is preferred, then the last
 * saved one; with neither, the card is left untouched. New readings replace the shown value in
 * place and are saved.
 */
package com.zalbevia.pico.ui.activity;

import android.os.Bundle;

import com.zalbevia.pico.color.LabColor;
import com.zalbevia.pico.prefs.AppPrefs;
import com.zalbevia.pico.ui.view.LRVCard;
import com.zalbevia.picocromocon.R;

public final class SingleLRVActivity extends BasePicoActivity {

	private LRVCard lrvCard;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		initLayout(savedInstanceState, R.layout.activity_single_lrv);

		// init views

		lrvCard = findViewById(R.id.cardMatch);

		// if lab is passed, show that

		LabColor lab;

		if (getIntent().hasExtra("extraLab")) {
			lab = (LabColor) getIntent().getSerializableExtra("extraLab");
		} else {
			lab = AppPrefs.getSingleLab(this);
			if (lab == null) {
				return;
			}
		}

		showLrv(lab);
	}

	private void showLrv(LabColor color) {
		lrvCard.animateValue((float) color.lrv(), false);
	}

	@Override
	public void openLrvScreen(LabColor lab) {
		// Saves before showing, so the value is there the next time this screen opens without an
		// extra.
		AppPrefs.setSingleLab(this, lab);
		showLrv(lab);
	}

}
