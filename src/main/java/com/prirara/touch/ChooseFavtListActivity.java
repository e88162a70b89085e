/*
 * Lets the user pick up to 8 apps for one group, named by the "key" intent extra, and stores them
 * in the preference file "apps_pref" plus that key as package name to position entries. Taps in
 * the app list (dAdapter) go to addApp. The one-row grid (mPkgAdapter) shows the chosen apps and
 * reports drags and removals back through resaveAppPositions and removeApp. Each of these rewrites
 * the whole file from the grid adapter's current order, then updateList refreshes both adapters,
 * the grid size and the hint text from the stored map. Confirming closes the screen, asks Util to
 * refresh the service and marks the group in main_pref.
 */
package com.prirara.touch;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.prirara.multisidebar.Util;
import com.prirara.multisidebar.adapter.AppChooserAdapter;
import com.prirara.multisidebar.adapter.ChooseFavAdapter;

import java.util.Map;

@SuppressWarnings("unused")
public class ChooseFavtListActivity extends Activity implements View.OnClickListener{

	/**
	 * Menu item ids passed to menu.add; onOptionsItemSelected does not act on them.
	 */
	static final int ID_ADD_APP = 1;
	static final int ID_CREATE_GROUP = 2;

	SharedPreferences mPref;
	SharedPreferences mMainPref;
	ChooseFavAdapter mPkgAdapter;
	AppChooserAdapter dAdapter;
	ListView mListView;
	GridView mChooseList;

	TextView mTitle;
	ImageButton mBack;
	Button mConfirm;
	TextView mChooseInfo;
	/**
	 * Group suffix from the launching intent; it selects the preference file and the main_pref key
	 * written by resaveAction.
	 */
	String mKey = null;
	
	int mGridItemSize;
	
	@SuppressLint("WorldReadableFiles") @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chooser_list);
		// getExtras() must be non-null here, so the launching intent has to carry extras; a
		// missing "key" string yields null, which the concatenation below turns into the text
		// "null".
		mKey  = this.getIntent().getExtras().getString("key");
		mPref =  getSharedPreferences("apps_pref" + mKey, Activity.MODE_PRIVATE);
		mMainPref = getSharedPreferences("main_pref", Activity.MODE_PRIVATE);
		
		mListView = (ListView) findViewById(R.id.listView1);
		mChooseList = (GridView) findViewById(R.id.grid_view);
		mTitle = (TextView) findViewById(R.id.setting_title) ;
		mBack = (ImageButton) findViewById(R.id.returnBtn_Settings);
		mConfirm = (Button) findViewById(R.id.choose_ok);
		mChooseInfo = (TextView)findViewById(R.id.choose_info);
		loadList();
		initAppList();
		mBack.setOnClickListener(this);
		mConfirm.setOnClickListener(this);
		
		// The hint naming the limit of 8 shows only while no app is stored.
		if(getSetStrings().size() <= 0){
			String msg = String.format(getResources().getString(R.string.str_setting_item_count), 8);
			mChooseInfo.setText(msg);
			mChooseInfo.setVisibility(View.VISIBLE);
		}else{
			mChooseInfo.setVisibility(View.GONE);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuItem add = menu.add(0, ID_ADD_APP, 0, R.string.add_app);
		add.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);

		MenuItem create = menu.add(0, ID_CREATE_GROUP, 0, R.string.create_group);
		create.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Returning false for every item leaves all selections, including the two added above, to
		// default handling.
		return false;
	}

	private void initAppList() {
		
	}

	private void loadList() {
		Map<String,Integer> saved_apps = getSetStrings();
		// The anonymous subclass routes grid callbacks: a drag swap rewrites all positions, and a
		// remove button drops that package.
		mPkgAdapter = new ChooseFavAdapter(this,saved_apps) {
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
			public void onStartUpdate() { }
			@Override
			public void onFinishUpdate() { }
		};

		mListView.setAdapter(dAdapter);
		mChooseList.setAdapter(mPkgAdapter);
		Log.i("alexkim", "alexkim--choose---gridlist string==" + saved_apps );
		// The app list also gets the stored selection; updateList repeats this after each change.
		dAdapter.update(getSetStrings());

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> av, View v, int pos, long id)
			{
				AppChooserAdapter.AppItem info = (AppChooserAdapter.AppItem) av.getItemAtPosition(pos);
				// At 8 stored entries a tap only shows a toast; below it, a tap on an already
				// stored app goes to addApp, which moves it to the end, e.g. a=0,b=1 with a tapped
				// becomes b=1,a=2.
				if(getSetStrings().size() >= 8)
					Toast.makeText(ChooseFavtListActivity.this, 
							getResources().getString(R.string.str_item_select_info), Toast.LENGTH_SHORT).show();
				else
					addApp(info.packageName);
			}
		});
		Log.i("alexkim", "alexkim--list---gridlist size==" +  mPkgAdapter.getCount());
		
		refreshGridLayout();
	}

	private void refreshGridLayout() {
		
		
		// With one row there is one column per stored app; e.g. 3 apps, a 100 px item width and a
		// 10 px gap give a 330 x 110 px grid with 3 fixed-width columns.
		final int maxGridRows = 1;
		mGridItemSize = getResources().getDimensionPixelSize(R.dimen.image_gridview_width);
		final int singleRowHeight = mGridItemSize;
		final int gridRowGap = getResources().getDimensionPixelSize(R.dimen.image_gridview_gap);
		int gridColumns = getSetStrings().size() / maxGridRows;
		if(gridColumns % maxGridRows !=0)
			gridColumns++;
		// The grid gets an exact pixel width covering all columns rather than its parent's width.
		final int totalColumnWidth = (mGridItemSize  + gridRowGap ) * gridColumns;
		final int totalRowHeight = (singleRowHeight + gridRowGap ) * maxGridRows;
		
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				totalColumnWidth, totalRowHeight);
		mChooseList.setLayoutParams(params);
		
		
		mChooseList.setColumnWidth(mGridItemSize);
		mChooseList.setHorizontalSpacing(gridRowGap);
		mChooseList.setVerticalSpacing(gridRowGap);
		mChooseList.setStretchMode(GridView.NO_STRETCH);
		mChooseList.setNumColumns(gridColumns);

	}

	private void refreshInfo(){
		// Shows the stored count against the limit, e.g. "Settings(3/8)".
		mTitle.setText("Settings(" + getSetStrings().size() + "/8)");
		
		if(getSetStrings().size() <= 0){
			String msg = String.format(getResources().getString(R.string.str_setting_item_count), 8);
			mChooseInfo.setText(msg);
			mChooseInfo.setVisibility(View.VISIBLE);
		}else{
			mChooseInfo.setVisibility(View.GONE);
		}
	}
	@SuppressWarnings("unchecked")
	private Map<String,Integer> getSetStrings(){
		// Assumes every stored value is an Integer position keyed by package name; the unchecked
		// cast does not verify this.
		return (Map<String,Integer>)mPref.getAll();
	}
	/**
	 * Rebuilds positions from the grid's order without pkg; e.g. a,b,c with b removed becomes a=0,
	 * c=1, so positions stay contiguous from 0.
	 */
	public void removeApp(String pkg) {
		int x = 0;
		// clear() and the puts apply together at commit, so the file ends up holding only what the
		// loop writes.
		SharedPreferences.Editor editor = mPref.edit().clear();
		for(ChooseFavAdapter.PackageItem item : mPkgAdapter.getList() ) {
			if(!item.packageName.equals(pkg)) {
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
		for(ChooseFavAdapter.PackageItem item : mPkgAdapter.getList() ) {

			editor.putInt(item.packageName, x);
			x++;

		}
		// Uses the index after all existing entries; if pkg is already in the grid, its entry is
		// overwritten with that last index.
		editor.putInt(pkg, x);
		editor.commit();
		updateList();
	}

	/**
	 * Runs after a swap in the grid adapter, so the adapter's list order already reflects the drag
	 * and becomes the stored order.
	 */
	public void resaveAppPositions() {
		int x = 0;
		SharedPreferences.Editor editor = mPref.edit().clear();
		for(ChooseFavAdapter.PackageItem item : mPkgAdapter.getList() ) {
			editor.putInt(item.packageName, x);
			x++;
		}
		editor.commit();
		updateList();
	}

	public void updateList(){ 
		// Both adapters are refreshed from the committed map, not from the grid's in-memory list.
		mPkgAdapter.update(getSetStrings());
		dAdapter.update(getSetStrings());
		refreshGridLayout();
		refreshInfo();
	}
	
	public void resaveAction(){
		if(mKey != null){
			Log.i("alexkim","alexkim--pref--mKey==" + mKey);
			SharedPreferences.Editor editor = mMainPref.edit();
			// Stores 2 under "pref_key" plus the group suffix in the shared main_pref file;
			// nothing is written when no key was given.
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
			// finish() only schedules closing, so the service refresh and resaveAction below still
			// run.
			finish();
			Util.refreshService(this);
			resaveAction();
			break;

		default:
			break;
		}
	}
}
