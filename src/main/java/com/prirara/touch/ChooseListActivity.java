/*
 * Runs the main selection screen, where the user picks up to 15 apps. They are stored in the
 * "apps_pref" file as package name to position entries and shown in a one-row, horizontally
 * scrolling grid. A tap in the app list toggles that app: one already chosen is removed, and any
 * other is appended while under the limit. Each change rewrites the whole file from the grid
 * adapter's order, then updateList refreshes both adapters, the grid size, the title and the hint,
 * and scrolls toward the newest entries. At creation it applies the stored language, may request
 * the camera permission and may start SidebarService. Leaving through confirm, back or destruction
 * asks Util to refresh the service.
 */
package com.prirara.touch;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBarActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.prirara.multisidebar.SettingMainActivity;
import com.prirara.multisidebar.UpdateApk;
import com.prirara.multisidebar.Util;
import com.prirara.multisidebar.adapter.AppChooserAdapter;
import com.prirara.multisidebar.adapter.ChooseFavAdapter;
import com.prirara.multisidebar.sidebar.SidebarService;
import com.prirara.multisidebar.sidebar.util.RenderScriptBlurHelper;

import java.util.Locale;
import java.util.Map;

@SuppressWarnings("unused")
public class ChooseListActivity extends ActionBarActivity implements
		View.OnClickListener {

	static final int ID_ADD_APP = 1;
	static final int ID_CREATE_GROUP = 2;
	/**
	 * Limit on stored apps; the list click handler enforces it, and the title and hint display it.
	 */
	static final int MAX_APP_SIZE = 15;

	SharedPreferences mPref;
	SharedPreferences mMainPref;
	ChooseFavAdapter mPkgAdapter;
	AppChooserAdapter dAdapter;
	ListView mListView;
	GridView mChooseList;

	private ImageView tempImg;
	/**
	 * BlurAsyncTask reads and replaces this field; the task does nothing while it is null.
	 */
	private Bitmap bitmap;

	Button mConfirm;
	TextView mChooseInfo;
	String mKey = null;

	HorizontalScrollView mScroll;
	int mGridItemSize;
	
	 /**
	  * Request code matched again in onRequestPermissionsResult.
	  */
	 final static int camear_requestCode = 999;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView so the layout inflates with the chosen locale's strings.
		setLanguage();
		setContentView(R.layout.chooser_main_list);
		mPref = getSharedPreferences("apps_pref", MODE_PRIVATE);
		mMainPref = getSharedPreferences("main_pref", MODE_PRIVATE);

		mListView = (ListView) findViewById(R.id.listView1);
		mChooseList = (GridView) findViewById(R.id.grid_view);
		mConfirm = (Button) findViewById(R.id.choose_ok);
		mChooseInfo = (TextView) findViewById(R.id.choose_info);
		mScroll = (HorizontalScrollView) findViewById(R.id.grid_container);
		initView();
		tempImg = (ImageView) findViewById(R.id.tempImg);
		check();
	}

	private void check(){
		// Runtime permission checks apply from API 23, so no request is made on 22 or below or
		// when the SDK string could not be parsed (0).
		if (getSDKVersionNumber() > 22 && (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)) {
			if (shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
				requestPermissions(new String[]{Manifest.permission.CAMERA}, camear_requestCode);
			} else {
				requestPermissions(new String[]{Manifest.permission.CAMERA}, camear_requestCode);
			}
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
										   String[] permissions, int[] grantResults) {
		switch (requestCode) {
			case camear_requestCode: {
				// An empty result array, as when the request is interrupted, counts as a refusal
				// and shows the toast.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					// Camera permission granted
				} else {
					Toast.makeText(this, "You don't give the permission for the camera.", Toast.LENGTH_SHORT).show();
				}
				break;
			}
		}
	}

		@SuppressWarnings("deprecation")
	private int getSDKVersionNumber(){
		int sdkVersion;
		try {
			// Parses the legacy string field; a non-numeric value gives 0 instead of an exception.
			sdkVersion = Integer.valueOf(Build.VERSION.SDK);
		} catch (NumberFormatException e) {
			sdkVersion = 0;
		}
		return sdkVersion;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so the blur is reapplied each time the screen returns to the
		// foreground.
		startBlurTask();
	}

	@SuppressWarnings("deprecation")
	protected void startBlurTask() {
		new BlurAsyncTask().execute();
	}

	private void initView() {
		loadList();
		mConfirm.setOnClickListener(this);

		if (getSetStrings().size() <= 0) {
			String msg = String.format(getResources().getString(
					R.string.str_setting_item_count), MAX_APP_SIZE);
			mChooseInfo.setText(msg);
			mChooseInfo.setVisibility(View.VISIBLE);
		} else {
			mChooseInfo.setVisibility(View.GONE);
		}

		// The service starts when "keep_app_bg" is true or has never been set.
		if (mMainPref.getBoolean("keep_app_bg", true))
			startService(new Intent(this, SidebarService.class));
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.action_about) {
			Intent intent = new Intent(this, AboutActivity.class);
			startActivity(intent);
		} else if (id == R.id.action_settings) {
			Intent intent = new Intent(this, SettingMainActivity.class);
			startActivity(intent);
		} else if (id == R.id.action_feed) {
			Intent intent = new Intent(this, FeedbackActivity.class);
			startActivity(intent);
		} else if (id == R.id.action_update) {
			UpdateApk.getInstance(this).checkVersion();
		} else {
			// Other ids fall back to the superclass; the four handled ones return true.
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	private void loadList() {
		Map<String, Integer> saved_apps = getSetStrings();
		mPkgAdapter = new ChooseFavAdapter(this, saved_apps) {
			@Override
			public void onSwappedListPositions() {
				resaveAppPositions();
			}

			@Override
			public void onRemoveButtonPress(ChooseFavAdapter.PackageItem app_info) {
				removeApp(app_info.packageName);
			}
		};

		dAdapter = new AppChooserAdapter(this) {
			@Override
			public void onStartUpdate() {
			}

			@Override
			public void onFinishUpdate() {
			}
		};

		mListView.setAdapter(dAdapter);
		mChooseList.setAdapter(mPkgAdapter);
		Log.i("alexkim", "alexkim--choose---gridlist string==" + saved_apps);
		dAdapter.update(getSetStrings());

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> av, View v, int pos, long id) {
				AppChooserAdapter.AppItem info = (AppChooserAdapter.AppItem) av.getItemAtPosition(pos);
				// With nothing chosen, the duplicate scan and the limit check are skipped and the
				// app is added directly.
				if (mPkgAdapter.getCount() > 0) {
					// Tapping an already chosen app removes it
					for (ChooseFavAdapter.PackageItem item : mPkgAdapter.getList()) {
						Log.i("alexkim", "alexkim--list---appname=="
								+ info.packageName + " choose-app ="
								+ item.packageName);
						if (item.packageName.equals(info.packageName)) {
							Log.i("alexkim", "alexkim--list---appname=="
									+ "  remove?");
							removeApp(info.packageName);
							return;
						}
					}
					// Reached only for a package not yet in the grid; at 15 stored apps the tap
					// just shows a toast.
					if (getSetStrings().size() >= MAX_APP_SIZE) {
						Toast.makeText(
								ChooseListActivity.this,
								getResources().getString(
										R.string.str_item_select_info),
								Toast.LENGTH_SHORT).show();
					} else {
						addApp(info.packageName);
					}
				} else {
					addApp(info.packageName);
				}

			}

		});

		refreshGridLayout();
	}

	private void refreshGridLayout() {

		final int maxGridRows = 1;
		mGridItemSize = getResources().getDimensionPixelSize(
				R.dimen.image_gridview_width);
		final int singleRowHeight = mGridItemSize;
		final int gridRowGap = getResources().getDimensionPixelSize(
				R.dimen.image_gridview_gap);
		// One row means one column per stored app; e.g. 4 apps with 100 px items and a 10 px gap
		// give a 440 x 110 px grid for the horizontal scroll view to pan across.
		int gridColumns = getSetStrings().size() / maxGridRows;
		if (gridColumns % maxGridRows != 0)
			gridColumns++;
		final int totalColumnWidth = (mGridItemSize + gridRowGap)
				* gridColumns;
		final int totalRowHeight = (singleRowHeight + gridRowGap)
				* maxGridRows;

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				totalColumnWidth, totalRowHeight);
		mChooseList.setLayoutParams(params);

		mChooseList.setColumnWidth(mGridItemSize);
		mChooseList.setHorizontalSpacing(gridRowGap);
		mChooseList.setVerticalSpacing(gridRowGap);
		mChooseList.setStretchMode(GridView.NO_STRETCH);
		mChooseList.setNumColumns(gridColumns);

	}

	private void refreshInfo() {
		final String appname = getResources().getString(R.string.app_name);
		final String settings = " (" + getSetStrings().size() + "/"
				+ MAX_APP_SIZE + ")";
		String title = appname + settings;
		setTitle(title);

		if (getSetStrings().size() <= 0) {
			String msg = String.format(getResources().getString(
					R.string.str_setting_item_count), MAX_APP_SIZE);
			mChooseInfo.setText(msg);
			mChooseInfo.setVisibility(View.VISIBLE);
		} else {
			mChooseInfo.setVisibility(View.GONE);
		}
	}

	@SuppressWarnings("unchecked")
	private Map<String, Integer> getSetStrings() {
		// Assumes every stored value is an Integer position keyed by package name; the unchecked
		// cast does not verify this.
		return (Map<String, Integer>) mPref.getAll();
	}

	/**
	 * Rewrites the file from the grid's order without pkg; e.g. a,b,c with b removed is stored as
	 * a=0, c=1. clear() and the puts apply together at commit.
	 */
	public void removeApp(String pkg) {
		int x = 0;
		SharedPreferences.Editor editor = mPref.edit().clear();
		for (ChooseFavAdapter.PackageItem item : mPkgAdapter.getList()) {
			if (!item.packageName.equals(pkg)) {
				editor.putInt(item.packageName, x);
				x++;
			}
		}
		editor.commit();
		updateList();
	}

	public void addApp(String pkg) {
		int x = 0;
		SharedPreferences.Editor editor = mPref.edit().clear();
		for (ChooseFavAdapter.PackageItem item : mPkgAdapter.getList()) {

			editor.putInt(item.packageName, x);
			x++;

		}
		// The new package gets the index after all existing ones, so it appears last in the grid.
		editor.putInt(pkg, x);
		editor.commit();
		updateList();
	}

	/**
	 * Runs after a drag swap; the adapter's current order becomes positions 0 to n-1.
	 */
	public void resaveAppPositions() {
		int x = 0;
		SharedPreferences.Editor editor = mPref.edit().clear();
		for (ChooseFavAdapter.PackageItem item : mPkgAdapter.getList()) {
			editor.putInt(item.packageName, x);
			x++;
		}
		editor.commit();
		updateList();
	}

	public void updateList() {
		mPkgAdapter.update(getSetStrings());
		dAdapter.update(getSetStrings());
		refreshGridLayout();
		refreshInfo();
	
		// Posted 50 ms later so the grid's new layout size can apply before scrolling; with 4 or
		// more apps it scrolls toward the right end, and the scroll view limits 10000 to its
		// actual range.
		Runnable r = new Runnable() {
			 
            @Override
            public void run() {
               if(mPkgAdapter.getCount() >= 4)
            	mScroll.smoothScrollTo(10000, 0);
            }
        };
 
        Handler h = new Handler();
        h.postDelayed(r, 50);
	}
	


	/**
	 * Writes 2 under "pref_key" plus mKey in main_pref, and only when mKey is non-null.
	 */
	public void resaveAction() {
		if (mKey != null) {
			Log.i("alexkim", "alexkim--pref--mKey==" + mKey);
			SharedPreferences.Editor editor = mMainPref.edit();
			editor.putInt("pref_key" + mKey, 2);
			editor.commit();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.returnBtn_Settings:
			finish();
			break;
		case R.id.choose_ok:
			// finish() does not stop this method, so the service refresh still runs, and onDestroy
			// refreshes it again.
			finish();
			Util.refreshService(this);
			break;

		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// Refreshes before the default handling closes the activity.
		Util.refreshService(this);
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		Util.refreshService(this);
		super.onDestroy();
	}

	/**
	 * 设置语言
	 */
	private void setLanguage() {
		// Index stored in main_pref: 0 or unset gives English, 1 to 7 select the locales below,
		// and any other value keeps the device default.
		int which = getSharedPreferences("main_pref", MODE_PRIVATE)
				.getInt("language", 0);

		Resources resources = getResources();
		Configuration config = resources.getConfiguration();
		DisplayMetrics dm = resources.getDisplayMetrics();

		Log.i("Lan", "setLanguage :" + which);
		switch (which) {
		case 0:
			config.locale = Locale.ENGLISH;
			break;
		case 1:
			config.locale = new Locale("ro");
			break;
		case 2:
			config.locale = new Locale("pl");
			break;
		case 3:
			config.locale = Locale.GERMAN;
			break;
		case 4:
			config.locale = new Locale("hu");
			break;
		case 5:
			config.locale = new Locale("bg");
			break;
		case 6:
			config.locale = new Locale("es");
			break;
		case 7:
			config.locale = new Locale("ru");
			break;
		default:
			config.locale = Locale.getDefault();
			break;
		}

		// Changes the shared Resources configuration in place, so strings fetched afterwards, such
		// as the one logged below, use the new locale.
		resources.updateConfiguration(config, dm);
		Log.i("Lan",
				"lan:"
						+ resources.getString(R.string.str_key_setting));
	}

	/**
	 * A raw AsyncTask, so both callbacks use Object; doInBackground runs off the UI thread and
	 * onPostExecute sets the image on it.
	 */
	private class BlurAsyncTask extends AsyncTask {

		@Override
		protected Object doInBackground(Object... params) {
			// Passes 5, false and this activity to the helper, and keeps the returned bitmap in
			// the field for onPostExecute.
			if (bitmap != null)
				bitmap = RenderScriptBlurHelper.doBlur(bitmap, 5, false,
						ChooseListActivity.this);
			return null;
		}

		@Override
		protected void onPostExecute(Object result) {
			if (bitmap != null)
				tempImg.setImageBitmap(bitmap);
		}
	}
}
