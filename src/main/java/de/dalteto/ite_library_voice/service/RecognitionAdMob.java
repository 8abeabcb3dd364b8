package de.dalteto.ite_library_voice.service;

import android.app.Activity;
import android.os.Bundle;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import de.dalteto.ite_library_voice.database.RecognitionDBSettings;

/**
 * Ad screen of the balance mode. VOICE_ADMOB_STATUS is 1 while it shows, so the service does not
 * open it again, and 2 once the user closes it, which lets the service listen again.
 */
public class RecognitionAdMob extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        RecognitionDBSettings.getInstance().Initialize(this);
        RecognitionDBSettings.getInstance().putInt("VOICE_ADMOB_STATUS", 1);

        AdView mAdView = new AdView(this);
        setContentView(mAdView);
        mAdView.loadAd(new AdRequest.Builder().build());
    }

    @Override
    public void onBackPressed() {
        RecognitionDBSettings.getInstance().putInt("VOICE_ADMOB_STATUS", 2);
        finish();
    }
}
