/*
 * Drives the setup screen: it stops the recognition service, shows status text while AssetsSync
 * runs, then offers buttons to edit the keyword, open advanced settings, start, or leave. onCreate
 * sets up every view, asks for RECORD_AUDIO and calls makeSync; its onSyncDone calls waitforStart,
 * which reveals the four hidden buttons 2000 ms later. The start button and onResume share one
 * path. Without usage-stats access, RequestPermissionDialog sends the user to system settings;
 * with it, a START intent goes to RecognitionService and ExitAndStartDialog finishes the activity.
 * The request_usage_permission field links these steps, so returning from settings repeats the
 * check.
 */
package de.dalteto.ite_library_voice;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.GradientDrawable.Orientation;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import de.dalteto.ite_library_voice.database.AssetsSync;
import de.dalteto.ite_library_voice.database.RecognitionDBSettings;
import de.dalteto.ite_library_voice.service.RecognitionService;

public class RecognitionMain extends Activity
{
	private Button bRun;
	private Button bStop;
	private Button bWord;
	private Button bAdvanced;

	private TextView mStatus;
	private TextView mStatus2;

	private SharedPreferences mMyPreferences;
	/**
	 * Loaded once in onCreate and reused by both inner dialogs, which can only be opened by clicks
	 * after it is set.
	 */
	private Typeface FONT;

	/**
	 * Static reference to the latest instance, set in onCreate; the usage-stats checks pass it as
	 * their Context.
	 */
	public static Activity mActivity = null;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// we do not need a background
		getWindow().setBackgroundDrawable(null);

		super.onCreate(savedInstanceState);

		setContentView(R.layout.recognition_main);

		// dbsettings
		RecognitionDBSettings.getInstance().Initialize(this);
		// logo
		ImageView image = (ImageView) findViewById(R.id.logo);
		// test version ?
		if (RecognitionDBSettings.getInstance().getInt("VOICE_USE_BALANCE_VALUE", 1) == 1)
		{
			// test logo
			image.setImageResource(R.drawable.voice_logo_test);
		}
		else
		{
			// normal logo
			image.setImageResource(R.drawable.voice_logo);
		}

		// M ?
		// if so we have to check permissions
		mActivity = RecognitionMain.this;

		// Runs only while RECORD_AUDIO is not yet granted. If the system says a rationale is due,
		// an explanation dialog comes first; otherwise the request is made at once.
		if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED)
		{
			if (ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.RECORD_AUDIO))
			{
				AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
				// Not cancelable, so leaving the dialog means pressing the button that issues the
				// permission request.
				alertBuilder.setCancelable(false);
				alertBuilder.setTitle("Permission necessary");
				alertBuilder.setMessage("Audio Record permission is necessary");

				alertBuilder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener()
				{
					@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
					public void onClick(DialogInterface dialog, int which)
					{
						ActivityCompat.requestPermissions(RecognitionMain.this, new String[] { android.Manifest.permission.RECORD_AUDIO }, 1234);
					}
				});

				AlertDialog alert = alertBuilder.create();

				alert.show();

			}
			else
			{
				ActivityCompat.requestPermissions(this, new String[] { android.Manifest.permission.RECORD_AUDIO }, 1234);
			}
		}

		// just to be shure - stop the service
		Intent in = new Intent(RecognitionMain.this, RecognitionService.class);
		// Sent on every creation, so opening this screen ends any running recognition; only the
		// start button sends START again.
		in.putExtra("ACTION", "STOP");

		startService(in);

		GradientDrawable mBackground = new GradientDrawable(Orientation.TL_BR, new int[] { 0xFFFFFFFF, 0xAAAAAAAA });
		mBackground.setGradientType(GradientDrawable.LINEAR_GRADIENT);

		LinearLayout mLayout = (LinearLayout) findViewById(R.id.rootview);
		mLayout.setBackground(mBackground);

		FONT = Typeface.createFromAsset(this.getAssets(), "font/Roboto-Light.ttf");

		TextView mTitle1 = (TextView) findViewById(R.id.title1);
		mTitle1.setTypeface(FONT);
		mTitle1.setText("Another Keyword");

		TextView mTitle2 = (TextView) findViewById(R.id.title2);
		mTitle2.setTypeface(FONT);
		mTitle2.setText(RecognitionMain.this.getResources().getString(R.string.voice_main_replace));

		TextView mVersion = (TextView) findViewById(R.id.version);
		mVersion.setTypeface(FONT);
		mVersion.setText(RecognitionMain.this.getResources().getString(R.string.voice_version));

		// STATUS
		mStatus = (TextView) findViewById(R.id.statustext1);
		mStatus.setTypeface(FONT);

		mStatus2 = (TextView) findViewById(R.id.statustext2);
		mStatus2.setTypeface(FONT);
		mStatus2.setText("Initializing - Wait.. ");

		// WORD
		bWord = (Button) findViewById(R.id.itevoice_button_word);
		bWord.setBackgroundResource(R.drawable.itevoice_round_corner_standard);
		bWord.setPadding(0, 0, 0, 0);
		bWord.setTag(new Integer(1000));
		bWord.setText(RecognitionMain.this.getResources().getString(R.string.voice_main_choose_keyword));
		bWord.setTextColor(Color.BLACK);
		bWord.setTextSize(18.0f);
		bWord.setTransformationMethod(null);
		bWord.setGravity(Gravity.CENTER);
		bWord.setTypeface(FONT);
		// All four buttons start invisible and only waitforStart shows them, so none can be
		// pressed before the asset sync reports done.
		bWord.setVisibility(View.INVISIBLE);

		// Background
		final GradientDrawable bgShape = (GradientDrawable) bWord.getBackground();
		bgShape.setColor(Color.WHITE);
		bgShape.setStroke(2, 0xAA000000);
		bgShape.setCornerRadius(50);

		bWord.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				Intent in = new Intent(RecognitionMain.this, RecognitionSetup.class);
				RecognitionMain.this.startActivity(in);
			}
		});

		// ADVANCED
		bAdvanced = (Button) findViewById(R.id.itevoice_button_advanced);
		bAdvanced.setBackgroundResource(R.drawable.itevoice_round_corner_standard);
		bAdvanced.setPadding(0, 0, 0, 0);
		bAdvanced.setTag(new Integer(1000));
		bAdvanced.setText(RecognitionMain.this.getResources().getString(R.string.voice_setup_advanced));
		bAdvanced.setTextColor(Color.BLACK);
		bAdvanced.setTextSize(18.0f);
		bAdvanced.setTransformationMethod(null);
		bAdvanced.setGravity(Gravity.CENTER);
		bAdvanced.setTypeface(FONT);
		bAdvanced.setVisibility(View.INVISIBLE);

		// Background
		final GradientDrawable bgShapeA = (GradientDrawable) bAdvanced.getBackground();
		bgShapeA.setColor(Color.WHITE);
		bgShapeA.setStroke(2, 0xAA000000);
		bgShapeA.setCornerRadius(50);

		bAdvanced.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				Intent in = new Intent(RecognitionMain.this, RecognitionSetupAdvanced.class);
				RecognitionMain.this.startActivity(in);
			}
		});

		// START
		bRun = (Button) findViewById(R.id.itevoice_button_run);
		bRun.setBackgroundResource(R.drawable.itevoice_round_corner_standard);
		bRun.setPadding(0, 0, 0, 0);
		bRun.setTag(new Integer(1000));
		// This button starts the service; its label comes from the voice_main_exit string.
		bRun.setText(RecognitionMain.this.getResources().getString(R.string.voice_main_exit));
		bRun.setTextColor(Color.BLACK);
		bRun.setTextSize(18.0f);
		bRun.setTransformationMethod(null);
		bRun.setGravity(Gravity.CENTER);
		bRun.setTypeface(FONT);
		bRun.setVisibility(View.INVISIBLE);

		// Background
		final GradientDrawable bgShapeE = (GradientDrawable) bRun.getBackground();
		bgShapeE.setStroke(2, 0xAA000000);
		bgShapeE.setCornerRadius(50);
		bgShapeE.setColor(0x88298D2D);

		bRun.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// M ?
				// Get Access is necessary
				request_usage_permission = true;

				// Below Lollipop the check always returns true, so the service starts directly.
				if (!hasUsageStatsPermission(mActivity))
				{
					RequestPermissionDialog cdd = new RequestPermissionDialog(RecognitionMain.this);
					cdd.setCancelable(false);
					cdd.setCanceledOnTouchOutside(false);
					cdd.show();
				}
				else
				{
					// no - run service
					Intent in = new Intent(RecognitionMain.this, RecognitionService.class);
					in.putExtra("ACTION", "START");

					RecognitionMain.this.startService(in);

					ExitAndStartDialog cdd = new ExitAndStartDialog(RecognitionMain.this);
					cdd.setCancelable(false);
					cdd.setCanceledOnTouchOutside(false);
					cdd.show();
				}

			}
		});

		// STOP
		bStop = (Button) findViewById(R.id.itevoice_button_stop);
		bStop.setBackgroundResource(R.drawable.itevoice_round_corner_standard);
		bStop.setPadding(0, 0, 0, 0);
		bStop.setTag(new Integer(1000));
		bStop.setText(RecognitionMain.this.getResources().getString(R.string.voice_main_stop));
		bStop.setTextColor(Color.BLACK);
		bStop.setTextSize(18.0f);
		bStop.setTransformationMethod(null);
		bStop.setGravity(Gravity.CENTER);
		bStop.setTypeface(FONT);
		bStop.setVisibility(View.INVISIBLE);

		// Background
		final GradientDrawable bgShapeS = (GradientDrawable) bStop.getBackground();
		bgShapeS.setColor(Color.WHITE);
		bgShapeS.setStroke(2, 0xAA000000);
		bgShapeS.setCornerRadius(50);
		bgShapeS.setColor(0x88D22013);

		bStop.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// The stop button sends nothing to the service itself. It relies on the STOP
				// already sent when this screen was created, and just closes the activity.
				Toast.makeText(RecognitionMain.this, "Another Keyword decativated !", Toast.LENGTH_LONG).show();
				RecognitionMain.this.finish();
			}
		});

		mActivity = RecognitionMain.this;

		// Lets loade some ling.. is asynct
		makeSync();

		// AD MOB ?
		if (RecognitionDBSettings.getInstance().getInt("VOICE_USE_BALANCE_VALUE", 0) == 1)
		{
			// normal
			new _async_showAdMob().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
		else
		{
			AdView mAdView = (AdView) findViewById(R.id.adView);
			mAdView.setVisibility(View.GONE);
		}
	}

	/**
	 * Stays false until the start button is pressed, so the onResume that follows onCreate does
	 * nothing extra.
	 */
	private Boolean request_usage_permission = false;

	/**
	 * After the start button has been pressed, every resume repeats the check. A user who returns
	 * from settings without granting access gets the permission dialog again; once access is
	 * granted, the service starts and the exit dialog appears.
	 */
	public void onResume()
	{
		super.onResume();

		// M ?
		// Get Access is necessary
		if (request_usage_permission)
		{
			if (!hasUsageStatsPermission(mActivity))
			{
				RequestPermissionDialog cdd = new RequestPermissionDialog(RecognitionMain.this);
				cdd.setCancelable(false);
				cdd.setCanceledOnTouchOutside(false);
				cdd.show();
			}
			else
			{
				// no - run service
				Intent in = new Intent(RecognitionMain.this, RecognitionService.class);
				in.putExtra("ACTION", "START");

				RecognitionMain.this.startService(in);

				ExitAndStartDialog cdd = new ExitAndStartDialog(RecognitionMain.this);
				cdd.setCancelable(false);
				cdd.setCanceledOnTouchOutside(false);
				cdd.show();
			}
		}
	}

	@Override
	public void onBackPressed()
	{
		// Back does not close the screen directly. It asks for confirmation: yes finishes the
		// activity with a toast, and no only cancels the dialog.
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(RecognitionMain.this);

		// set title
		alertDialogBuilder.setTitle("Exit");

		// set dialog message
		alertDialogBuilder.setMessage(RecognitionMain.this.getResources().getString(R.string.voice_main_askme)).setCancelable(false).setPositiveButton(RecognitionMain.this.getResources().getString(R.string.voice_main_yes), new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int id)
			{
				RecognitionMain.this.finish();

				Toast.makeText(RecognitionMain.this, "Another Keyword decativated !", Toast.LENGTH_LONG).show();
			}
		}).setNegativeButton(RecognitionMain.this.getResources().getString(R.string.voice_main_no), new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int id)
			{
				dialog.cancel();
			}
		});

		// create alert dialog
		AlertDialog alertDialog = alertDialogBuilder.create();

		// show it
		alertDialog.show();
	}

	/**
	 * Explains why usage access is needed and sizes itself to 95% of the screen. Back is ignored
	 * and the caller makes it non-cancelable, so its OK button, which opens the system
	 * usage-access settings, is the only way out.
	 */
	public class RequestPermissionDialog extends Dialog implements android.view.View.OnClickListener
	{
		private Button bYes;
		private Button bNo;

		public Activity c;
		public Dialog d;

		public RequestPermissionDialog(Activity a)
		{
			super(a);
			c = a;
		}

		public void onBackPressed()
		{
			// back is ignored
		}

		public void onStart()
		{
			DisplayMetrics displaymetrics = new DisplayMetrics();
			RecognitionMain.this.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

			// For example, a 1080 x 1920 display gives a width of (int)(1080 * 0.95) = 1026 and a
			// height of (int)(1920 * 0.95) = 1824.
			int height = (int) (displaymetrics.heightPixels * 0.95);
			int width = (int) (displaymetrics.widthPixels * 0.95);

			getWindow().setLayout(width, height);
		}

		@Override
		protected void onCreate(Bundle savedInstanceState)
		{
			super.onCreate(savedInstanceState);

			// Android requires window features to be requested before setContentView adds content,
			// so this order must stay.
			requestWindowFeature(Window.FEATURE_NO_TITLE);

			setContentView(R.layout.recognition_main_requestpermission);

			TextView title = (TextView) findViewById(R.id.txt_title);
			title.setText(RecognitionMain.this.getResources().getString(R.string.voice_setup_permission_title));

			TextView desc1 = (TextView) findViewById(R.id.txt_desc1);
			desc1.setText(RecognitionMain.this.getResources().getString(R.string.voice_setup_permission_desc1));
			desc1.setTypeface(FONT);

			TextView desc2 = (TextView) findViewById(R.id.txt_desc2);
			desc2.setText(RecognitionMain.this.getResources().getString(R.string.voice_setup_permission_desc2));

			TextView step1 = (TextView) findViewById(R.id.txt_step1);
			step1.setText(RecognitionMain.this.getResources().getString(R.string.voice_setup_permission_step1));
			step1.setTypeface(FONT);

			TextView step2 = (TextView) findViewById(R.id.txt_step2);
			step2.setText(RecognitionMain.this.getResources().getString(R.string.voice_setup_permission_step2));
			step2.setTypeface(FONT);

			// OK BUTTON
			bYes = (Button) findViewById(R.id.btn_yes);
			bYes.setBackgroundResource(R.drawable.itevoice_round_corner_standard);
			bYes.setPadding(0, 0, 0, 0);
			bYes.setTag(new Integer(2000));
			bYes.setText(RecognitionMain.this.getResources().getString(R.string.voice_setup_permission_ok));
			bYes.setTextColor(Color.BLACK);
			bYes.setTextSize(16.0f);
			bYes.setTransformationMethod(null);
			bYes.setGravity(Gravity.CENTER);
			bYes.setTypeface(FONT);

			// Button - Background
			final GradientDrawable bgShapei = (GradientDrawable) bYes.getBackground();
			bgShapei.setColor(Color.WHITE);
			bgShapei.setStroke(2, 0xAA000000);
			bgShapei.setCornerRadius(50);

			// OnClick
			bYes.setOnClickListener(this);

		}

		@Override
		public void onClick(View v)
		{
			// request permission
			if (v.getId() == R.id.btn_yes && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
			{
				Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
				RecognitionMain.this.startActivity(intent);

				// Dismissing before the user returns means onResume can show a fresh dialog if
				// access is still missing.
				dismiss();
			}
		}
	}

	/**
	 * Shown after START has been sent to the service; its OK button dismisses the dialog and
	 * finishes the activity. Back is ignored and the caller makes it non-cancelable.
	 */
	public class ExitAndStartDialog extends Dialog implements android.view.View.OnClickListener
	{
		private Button bYes;
		private Button bNo;

		public Activity c;
		public Dialog d;

		public ExitAndStartDialog(Activity a)
		{
			super(a);
			c = a;
		}

		public void onBackPressed()
		{
			// back is ignored
		}

		public void onStart()
		{
			DisplayMetrics displaymetrics = new DisplayMetrics();
			RecognitionMain.this.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

			int height = (int) (displaymetrics.heightPixels * 0.95);
			int width = (int) (displaymetrics.widthPixels * 0.95);

			getWindow().setLayout(width, height);
		}

		@Override
		protected void onCreate(Bundle savedInstanceState)
		{
			super.onCreate(savedInstanceState);

			requestWindowFeature(Window.FEATURE_NO_TITLE);

			// As in the permission dialog, the no-title feature is requested before the layout is
			// set.
			setContentView(R.layout.recognition_main_exitandstart);

			ImageView image = (ImageView) findViewById(R.id.task_image);
			image.setImageResource(R.drawable.tasker_icon);

			TextView title = (TextView) findViewById(R.id.txt_title);
			title.setText(RecognitionMain.this.getResources().getString(R.string.voice_setup_exit_title));

			TextView desc2 = (TextView) findViewById(R.id.txt_desc2);
			desc2.setText(RecognitionMain.this.getResources().getString(R.string.voice_setup_exit_desc2));

			// OK BUTTON
			bYes = (Button) findViewById(R.id.btn_yes);
			bYes.setBackgroundResource(R.drawable.itevoice_round_corner_standard);
			bYes.setPadding(0, 0, 0, 0);
			bYes.setTag(new Integer(2000));
			bYes.setText("OK");
			bYes.setTextColor(Color.BLACK);
			bYes.setTextSize(16.0f);
			bYes.setTransformationMethod(null);
			bYes.setGravity(Gravity.CENTER);
			bYes.setTypeface(FONT);

			// Button - Background
			final GradientDrawable bgShapei = (GradientDrawable) bYes.getBackground();
			bgShapei.setColor(0x88298D2D);
			bgShapei.setStroke(2, 0xAA000000);
			bgShapei.setCornerRadius(50);

			// OnClick
			bYes.setOnClickListener(this);

		}

		@Override
		public void onClick(View v)
		{
			if (v.getId() == R.id.btn_yes)
			{
				dismiss();
				RecognitionMain.this.finish();
			}
		}
	}

	// ASYNCTASK - SHOWS ADMOB
	private class _async_showAdMob extends AsyncTask<Void, Void, Void>
	{
		AdView mAdView;
		AdRequest request;

		@Override
		protected Void doInBackground(Void... params)
		{
			// FLAG_DEBUGGABLE is set in debuggable builds; only those requests register the
			// emulator and a second ID as test devices.
			if ((RecognitionMain.this.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0)
			{
				Log.d("_ITE", "LOAD_ADD");
				request = new AdRequest.Builder().
						addTestDevice(AdRequest.DEVICE_ID_EMULATOR).
						addTestDevice("YOUR_TEST_DEVICE_ID").
						build();
			}
			else
			{
				// Build an AdRequest for the adview
				request = new AdRequest.Builder().build();
			}

			// LOAD ADD
			mAdView = (AdView) findViewById(R.id.adView);

			// loading must happen on the UI thread
			RecognitionMain.this.runOnUiThread(new Runnable()
			{
				public void run()
				{
					mAdView.loadAd(request);
				}
			});

			return null;
		}

		/**
		 * Adds nothing beyond the base call; all work is finished or posted in doInBackground.
		 */
		protected void onPostExecute(Void d)
		{
			super.onPostExecute(d);
		}
	}

	/**
	 * On Lollipop and later, the app op for usage stats is checked for this process's uid and
	 * package, and only MODE_ALLOWED counts as granted; any other mode, including the default,
	 * returns false. On older versions it always returns true. checkOpNoThrow reports a mode
	 * instead of throwing.
	 */
	@TargetApi(Build.VERSION_CODES.KITKAT)
	boolean hasUsageStatsPermission(Context context)
	{

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
		{
			AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
			int mode = appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, android.os.Process.myUid(), context.getPackageName());
			return (mode == AppOpsManager.MODE_ALLOWED);
		}
		return true;
	}

	/**
	 * Starts AssetsSync with a listener that shows each status text in mStatus and calls
	 * waitforStart once the sync is done.
	 */
	private void makeSync()
	{
		AssetsSync as_sync = new AssetsSync();
		as_sync.setOnStatusListener(new AssetsSync.OnStatusListener()
		{
			public void onStatus(String text)
			{
				// The text is posted through runOnUiThread, so the listener may be called from any
				// thread without touching views off the UI thread.
				RecognitionMain.this.runOnUiThread(new Runnable()
				{
					public void run()
					{
						mStatus.setText(text);
					}
				});

			}

			@Override
			public void onSyncDone()
			{
				waitforStart();
			}
		});

		as_sync.syncronize(RecognitionMain.this);
	}

	private void waitforStart()
	{
		// The no-argument Handler binds to the looper of the thread that calls waitforStart; since
		// the runnable changes views, onSyncDone has to arrive on the UI thread.
		final Handler mHandler = new Handler();

		// The buttons become visible 2000 ms after the sync, without holding the handler's thread.
		mHandler.postDelayed(new Runnable()
		{
			public void run()
			{
				// Hide and set empty
				mStatus.setText("");
				mStatus2.setText("");
				mStatus.setVisibility(View.GONE);
				mStatus2.setVisibility(View.GONE);

				// show buttons
				bAdvanced.setVisibility(View.VISIBLE);
				bRun.setVisibility(View.VISIBLE);
				bStop.setVisibility(View.VISIBLE);
				bWord.setVisibility(View.VISIBLE);

			}
		}, 2000);
	}
}
