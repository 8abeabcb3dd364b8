/*
 * Entry point that starts or stops the recognition service from intent data, or opens the setup
 * menu. It initializes the settings store, writes VOICE_USE_BALANCE_VALUE as 1, and scans the
 * running services for RecognitionService. Data "voice_service_start" or "voice_service_stop"
 * sends the matching ACTION extra and finishes with no UI. Any other or null data, or any
 * exception while reading the intent, opens RecognitionMain and finishes.
 */
package de.dalteto.another_keyword_test;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import de.dalteto.ite_library_voice.RecognitionMain;
import de.dalteto.ite_library_voice.database.RecognitionDBSettings;
import de.dalteto.ite_library_voice.service.RecognitionService;

public class MainActivity extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// we do not need a background
		getWindow().setBackgroundDrawable(null);

		super.onCreate(savedInstanceState);

		RecognitionDBSettings.getInstance().Initialize(this);
		// Written as 1 on every launch; RecognitionMain reads this key to pick the test logo and
		// to decide whether ads load.
		RecognitionDBSettings.getInstance().putInt("VOICE_USE_BALANCE_VALUE", 1);

		Boolean ServiceIsRunning = false;

		ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);

		// Sevice IS RUNNING ?
		for (ActivityManager.RunningServiceInfo service : am.getRunningServices(Integer.MAX_VALUE))
		{
			// Matching uses the fully qualified class name, so only this service class sets the
			// flag.
			if (RecognitionService.class.getName().equals(service.service.getClassName()))
			{
				ServiceIsRunning = true;
			}
		}

		// start / stop command in the intent data ?
		try
		{
			Intent intent = getIntent();
			String action = intent.getAction();
			String data = intent.getDataString();
			String type = intent.getType();

			// Null data skips both commands and falls through to the log line and the main menu.
			if (data != null)
			{
				if (data.equalsIgnoreCase("voice_service_start"))
				{
					// If the service already runs, nothing is sent, but the activity still
					// finishes without showing the menu.
					if (!ServiceIsRunning)
					{
						Intent in = new Intent(this, RecognitionService.class);
						in.putExtra("ACTION", "START");

						startService(in);
					}

					finish();

					return;
				}
				else
					if (data.equalsIgnoreCase("voice_service_stop"))
					{

						// STOP is sent whether or not the scan found the service running.
						Intent in = new Intent(this, RecognitionService.class);
						in.putExtra("ACTION", "STOP");

						startService(in);

						finish();

						return;
					}
			}

			Log.d("_ITE", data + " / " + action + " / " + type);
		}
		catch (Exception e)
		{
			// ignored - fall through to the main menu
		}

		// call main setup menu
		Intent in = new Intent(MainActivity.this, RecognitionMain.class);
		startActivity(in);
		finish();

	}
}
