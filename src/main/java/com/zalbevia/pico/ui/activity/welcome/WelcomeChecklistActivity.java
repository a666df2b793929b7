/*
 * Lists the welcome steps and opens each step screen for a result. onActivityResult turns the
 * returned extra into a stored preference and then redraws the list from preferences, so the
 * list's state lives in AppPrefs. The first three steps share one stage number and unlock in
 * order, while the other four each have their own flag. The done button stores stage 3 and closes
 * the screen.
 */
package com.zalbevia.pico.ui.activity.welcome;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zalbevia.pico.prefs.AppPrefs;
import com.zalbevia.pico.ui.activity.BasePicoActivity;
import com.zalbevia.pico.ui.view.ChecklistItem;
import com.zalbevia.pico.ui.view.CircleCard;
import com.zalbevia.picocromocon.R;

public class WelcomeChecklistActivity extends BasePicoActivity {

    /**
     * Seven items, matched by index to the click listeners built in onCreate and to the cases in
     * updateChecklist.
     */
    private ChecklistItem[] items;
    private TextView actionLabel;

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled result, such as leaving the pairing screen before it connects, changes
        // nothing.
        if (resultCode != RESULT_OK) {
            return;
        }

        // Every step screen uses request code 10, so the extra's name alone says which step
        // finished; only the first match in this order is handled.
        if (data.hasExtra("resultDoneStage")) {
            // Taking the larger value stops progress from going back: a stored stage of 2 plus a
            // returned 1 stays at 2.
            AppPrefs.setWelcomeStage(this, Math.max(
                    data.getIntExtra("resultDoneStage", 0),
                    AppPrefs.getWelcomeStage(this)
            ));
        } else if (data.hasExtra("resultCharging")) {
            AppPrefs.setWelcomeChargingComplete(this);
        } else if (data.hasExtra("resultLanyard")) {
            AppPrefs.setWelcomeLanyardComplete(this);
        } else if (data.hasExtra("resultTurningOff")) {
            AppPrefs.setWelcomeTurningOffComplete(this);
        } else if (data.hasExtra("resultCaring")) {
            AppPrefs.setWelcomeStatusLightComplete(this);
        }

        updateChecklist();
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.initLayout(savedInstanceState, R.layout.activity_welcome_checklist);

        CircleCard doneButton = findViewById(R.id.btnDone);
        actionLabel = findViewById(R.id.lblDone);

        items = new ChecklistItem[]{
                findViewById(R.id.btn2),
                findViewById(R.id.btn3),
                findViewById(R.id.btn4),
                findViewById(R.id.btn6),
                findViewById(R.id.btn7),
                findViewById(R.id.btn8),
                findViewById(R.id.btn9)
        };

        View.OnClickListener[] clickListeners = new View.OnClickListener[]{
                openWelcome2Listener,
                openWelcome3Listener,
                openWelcome4Listener,
                openWelcome6Listener,
                openWelcome7Listener,
                openWelcome8Listener,
                openWelcome9Listener
        };

        // Both arrays must have the same length and order, because the shared index pairs each
        // item with its screen.
        for (int index = 0; index < items.length; index++) {
            ChecklistItem item = items[index];
            item.card.setOnClickListener(clickListeners[index]);
        }


        updateChecklist();
        updateActionLabel();
    }

    private final View.OnClickListener openWelcome2Listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Every step screen is started with request code 10, which onActivityResult does not
            // check.
            Intent intent = new Intent(WelcomeChecklistActivity.this, Welcome2Activity.class);
            startActivityForResult(intent, 10);
        }
    };
    private final View.OnClickListener openWelcome3Listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(WelcomeChecklistActivity.this, Welcome3Activity.class);
            startActivityForResult(intent, 10);
        }
    };
    private final View.OnClickListener openWelcome4Listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(WelcomeChecklistActivity.this, Welcome4Activity.class);
            startActivityForResult(intent, 10);
        }
    };
    private final View.OnClickListener openWelcome6Listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(WelcomeChecklistActivity.this, Welcome6Activity.class);
            startActivityForResult(intent, 10);
        }
    };
    private final View.OnClickListener openWelcome7Listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(WelcomeChecklistActivity.this, Welcome7Activity.class);
            startActivityForResult(intent, 10);
        }
    };
    private final View.OnClickListener openWelcome8Listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(WelcomeChecklistActivity.this, Welcome8Activity.class);
            startActivityForResult(intent, 10);
        }
    };
    private final View.OnClickListener openWelcome9Listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(WelcomeChecklistActivity.this, Welcome9Activity.class);
            startActivityForResult(intent, 10);
        }
    };

    private void updateChecklist() {
        boolean welcomeComplete = AppPrefs.isWelcomeComplete(this);
        int stage = AppPrefs.getWelcomeStage(this);

        // The first three steps unlock one after another
        for (int i = 0; i < 3; i++) {
            items[i].setEnabled(stage > i - 1);
            items[i].setChecked(stage > i);
        }

        // Indexes 3 to 6 map in turn to the charging, lanyard, turning off and status light flags.
        for (int i = 3; i < items.length; i++) {
            switch (i) {
                case 3:
                    items[i].setChecked(AppPrefs.isWelcomeChargingComplete(this));
                    break;
                case 4:
                    items[i].setChecked(AppPrefs.isWelcomeLanyardComplete(this));
                    break;
                case 5:
                    items[i].setChecked(AppPrefs.isWelcomeTurningOffComplete(this));
                    break;
                case 6:
                    items[i].setChecked(AppPrefs.isWelcomeStatusLightComplete(this));
                    break;
            }

            // Until the welcome is complete, these items can be opened only once they are already
            // checked.
            items[i].setEnabled(welcomeComplete || items[i].isChecked());
        }

        updateActionLabel();
    }

    private void updateActionLabel() {
        actionLabel.setText(AppPrefs.isWelcomeComplete(this)
                ? R.string.lets_go
                : R.string.skip);
    }

    public final void onDoneClick(View view) {
        // Stage 3 is the highest stage any step returns, so all three staged items show as checked
        // afterwards.
        AppPrefs.setWelcomeStage(this, 3);
        finish();
    }
}
