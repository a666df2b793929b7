/*
 * Averages several readings. Each reading from the meter is appended to a list instead of opening
 * a new screen, and the card shows the mean LRV along with a count and an undo button. It reuses
 * the single-LRV layout and turns on the count and average labels.
 */
package com.zalbevia.pico.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zalbevia.pico.color.LabColor;
import com.zalbevia.pico.ui.view.LRVCard;
import com.zalbevia.pico.ui.view.TintImageView;
import com.zalbevia.picocromocon.R;

import java.util.ArrayList;
import java.util.List;

public final class MultipleLRVActivity extends BasePicoActivity {

	private List<LabColor> labs;

	private TextView titleLabel;
	private LRVCard lrvCard;
	private TextView countLabel;
	private TintImageView undoButton;
	private TextView averageLabel;

	/**
	 * Arithmetic mean of lab.lrv() over all readings: readings of 40 and 50 give 45. An empty list
	 * gives 0 instead of dividing by zero.
	 */
	private float computeAverageLrv() {
		if (labs.isEmpty()) return 0;
		float lrv = 0;
		for (LabColor lab : labs) {
			lrv += lab.lrv();
		}
		return lrv / labs.size();
	}

	private void addLab(final LabColor lab) {
		labs.add(lab);

		// refresh views with new values

		refreshViews();
	}

	private void refreshViews() {
		lrvCard.animateValue(computeAverageLrv(), true);
		// Uses the singular string for exactly one reading and the plural otherwise, including
		// zero.
		countLabel.setText(getString(labs.size() == 1 ? R.string.x_lrv : R.string.x_lrvs,
				labs.size()));
		// Undo is hidden when there is nothing to remove.
		undoButton.setVisibility(labs.isEmpty() ? View.INVISIBLE : View.VISIBLE);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		initLayout(savedInstanceState, R.layout.activity_single_lrv);

		// init views

		this.titleLabel = findViewById(R.id.toolbar);
		this.lrvCard = findViewById(R.id.cardMatch);
		this.countLabel = findViewById(R.id.lblColors);
		this.undoButton = findViewById(R.id.btnUndo);
		this.averageLabel = findViewById(R.id.lblAverage);

		labs = new ArrayList<>();

		// init UI

		titleLabel.setText(R.string.multiple_lrv);
		countLabel.setVisibility(View.VISIBLE);
		averageLabel.setVisibility(View.VISIBLE);
		refreshViews();
	}

	public void onUndoClick(View v) {
		if (!labs.isEmpty()) {
			// Removes only the newest reading, so undo steps back one reading at a time.
			labs.remove(labs.size() - 1);
			refreshViews();
		}
	}

	@Override
	public void openLrvScreen(LabColor lab) {
		addLab(lab);
	}

}
