/*
 * Shows and stores two numeric settings through seek bars, and lets the user tick launcher apps to
 * exclude. bindValue ties each bar to a settings key: it shows the stored value and writes every
 * change at once. The app list comes from a launcher query, with its rows kept index-parallel to
 * mLaunchable. Each tick rewrites the whole table of excluded packages from the current checks.
 */
package de.dalteto.ite_library_voice;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import de.dalteto.ite_library_voice.database.RecognitionDBApps;
import de.dalteto.ite_library_voice.database.RecognitionDBSettings;

/**
 * Advanced settings: sensitivity 0-5 and noise 0-9, as the service maps them, and the launcher
 * apps during which listening pauses.
 */
public class RecognitionSetupAdvanced extends Activity {

    private ListView mApps;
    /**
     * Kept in the same order as the list rows, so row i's label and package both come from entry
     * i.
     */
    private List<ResolveInfo> mLaunchable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.recognition_setup_advanced);

        RecognitionDBSettings.getInstance().Initialize(this);
        // The defaults 5 and 9 apply while nothing is stored, so a fresh screen shows sensitivity
        // 5.
        bindValue(R.id.sensitive, R.id.sensitive_text, R.string.voice_setup_sensitive, "VOICE_SENSITIVE_VALUE", 5);
        bindValue(R.id.noise, R.id.noise_text, R.string.voice_setup_noise, "VOICE_NOISE_VALUE", 9);

        Intent launcher = new Intent(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        // Lists every activity that appears in the launcher, in the package manager's order; an
        // app with two such activities gets two rows.
        mLaunchable = getPackageManager().queryIntentActivities(launcher, 0);
        String[] labels = new String[mLaunchable.size()];
        for (int i = 0; i < labels.length; i++)
            labels[i] = mLaunchable.get(i).loadLabel(getPackageManager()).toString();

        mApps = (ListView) findViewById(R.id.apps);
        mApps.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        mApps.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_multiple_choice, labels));
        // A row is checked when its package is in the stored exclusion list, so rows that share a
        // package are checked together.
        ArrayList<String> excluded = new RecognitionDBApps().getEliminatedPackages(this);
        for (int i = 0; i < labels.length; i++)
            mApps.setItemChecked(i, excluded.contains(mLaunchable.get(i).activityInfo.packageName));

        // Each change stores the whole list anew.
        mApps.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                RecognitionDBApps apps = new RecognitionDBApps();
                // The table is cleared first and every checked row is added back. For example,
                // with maps checked, a click that unchecks maps and a click that checks game leave
                // only game stored.
                apps.dropTable(RecognitionSetupAdvanced.this);
                for (int i = 0; i < mLaunchable.size(); i++)
                    if (mApps.isItemChecked(i))
                        apps.addPackage(RecognitionSetupAdvanced.this, mLaunchable.get(i).activityInfo.packageName);
            }
        });
    }

    /**
     * Shows the stored value on its bar and label, and stores each change.
     */
    private void bindValue(int barId, int textId, final int labelId, final String key, int def) {
        final TextView text = (TextView) findViewById(textId);
        SeekBar bar = (SeekBar) findViewById(barId);
        // With the label "Sensitivity (0 - 5)" and a stored 2, the text reads "Sensitivity (0 -
        // 5): 2".
        int value = RecognitionDBSettings.getInstance().getInt(key, def);
        text.setText(getResources().getString(labelId) + ": " + value);
        // Set before the listener is attached, so showing the stored value writes nothing back.
        bar.setProgress(value);
        bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // fromUser is ignored, so setProgress calls from code are stored as well as drags.
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                text.setText(getResources().getString(labelId) + ": " + progress);
                RecognitionDBSettings.getInstance().putInt(key, progress);
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }
}
