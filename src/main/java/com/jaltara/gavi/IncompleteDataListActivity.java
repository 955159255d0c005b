/*
 * Shows a searchable, sortable list of DisplayEntity rows passed in the launching Intent, keeps
 * only the rows that have local metadata, and opens StartDayActivity when a row is tapped.
 * onCreate stores the Intent list in filterDisplayEnt. On each onResume, if the device is online
 * or offline use is enabled, populateList prunes that list and builds a CustomList adapter, which
 * draws whatever list displayEntities holds at the time. Search and sorting replace or reorder
 * displayEntities and notify the adapter, so click positions always refer to the rows in view. A
 * sync path downloads campaign site data behind a progress dialog and, on success, reruns onResume
 * while the screen is in the foreground.
 */
package com.jaltara.gavi;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.jaltara.gavi.entities.CampaignSiteDataEntity;
import com.jaltara.gavi.internetTask.GetCapmSitesDataList;
import com.jaltara.gavi.logreports.Logger;
import com.jaltara.gavi.queries.InsertQueries;
import com.jaltara.gavi.queries.SelectQueries;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class IncompleteDataListActivity extends AppCompatActivity {
	private static final String TAG = IncompleteDataListActivity.class.getSimpleName();
	/**
	 * Created anew by each populateList that finds rows and null before that, so applySearch and
	 * sortby skip their refresh until then.
	 */
	private CustomList adapter;
	private ListView list;
	LinearLayout linearSearch;
	private TextView noRecord;
	private ArrayList<CampaignSiteDataEntity> campaignSiteDataEntityArrayList = new ArrayList<>();
	/**
	 * Row captions shared by every list item. populateList sets label1 to label8, while label9 and
	 * label10 keep their empty start value.
	 */
	private String district="", village="",type="",label1="",label2="",label3="",label4="",label5="",label6="",label7="",label8="",label9="",label10="";
	/**
	 * displayEntities is what the adapter draws and filterDisplayEnt is the full list. Outside a
	 * search both names point to one list object, so pruning or sorting through one name changes
	 * the other.
	 */
	ArrayList<DisplayEntity> displayEntities = new ArrayList<>(), filterDisplayEnt = new ArrayList<>();
	/**
	 * Set when a download starts and cleared in its callback.
	 */
	private boolean insync = false;
	int campSiteId;
	private ProgressDialog dialog;
	/**
	 * Static, so every instance of this screen shares it. onPause clears it, onResume sets it, and
	 * the download callback checks it before refreshing.
	 */
	public static boolean isActivityInForeground = true;
	private Context context;
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shoplist_activity);
		context = this;
		Log.d(TAG,"inside onCreate");
		try {
			Intent intent = getIntent();
			// A missing string extra sets these fields to null, replacing their empty defaults.
			// campSiteId falls back to -1 when absent.
			type = intent.getStringExtra("type");
			district = intent.getStringExtra("district");
			village = intent.getStringExtra("village");
			campSiteId = intent.getIntExtra("campSiteId",-1);

			linearSearch = (LinearLayout) findViewById(R.id.linear_search);
			noRecord = (TextView) findViewById(R.id.norecord);
			list = (ListView) findViewById(R.id.list_view);

			if (getSupportActionBar() != null) {
				getSupportActionBar().setDisplayHomeAsUpEnabled(true);
				// The action bar keeps its default title unless the Intent carries one.
				if(getIntent().getStringExtra("title") != null){
					getSupportActionBar().setTitle(getIntent().getStringExtra("title"));
				}
			}
			// The list comes from the launching Intent and is kept whole in filterDisplayEnt;
			// populateList filters it in place on each resume.
			filterDisplayEnt = intent.getParcelableArrayListExtra("list");

			((EditText) this.findViewById(R.id.search_shop)).addTextChangedListener(new TextWatcher() {
				public void afterTextChanged(Editable arg0) {}
				public void beforeTextChanged(CharSequence s, int start, int count,int after) {}
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					// Every keystroke filters again from the full list.
					IncompleteDataListActivity.this.applySearch(s);
				}
			});
		}
		catch (Exception e){
			e.printStackTrace();
		}
	}
	private void populateList() {
		Logger.d(TAG,"in populateList");
		try {
			label1 = "Campaign: ";
			label2 = "City: ";
			label3 = "Area: ";
			label4 = "Location: ";
			label5 = "Size (W x H): ";
			label6 = "Media Type: ";
			label7 = "Start - End Date: ";
			label8 = "Task Date: ";
			// The whole list is pruned and shown again, not the rows a search had left in view.
			displayEntities = filterDisplayEnt;
			// A row survives only if the metadata query for its value10 id and screated date
			// returns at least one entry. After a removal, i steps back so the element that slid
			// into slot i is also tested. For example, with 5 rows, removing index 2 moves the old
			// index 3 into slot 2, and i-- makes the next pass test slot 2 again.
			for(int i =0;i<displayEntities.size();i++){
				if(SelectQueries.getMetadataFromDataIdFilterTagAndDate(context,String.valueOf(displayEntities.get(i).value10),String.valueOf(displayEntities.get(i).screated)).size()==0){
					displayEntities.remove(i);
					i--;
				}
			}
			Logger.d(TAG,"display List = "+displayEntities);
			if (displayEntities.size() == 0) {
				// With no rows left, the screen closes itself instead of showing the empty-state
				// view.
				finish();
			} else {
				noRecord.setVisibility(View.GONE);
				linearSearch.setVisibility(View.VISIBLE);
				list.setVisibility(View.VISIBLE);
				// A fresh adapter resets the list to its first row each time the list is rebuilt.
				adapter = new CustomList();
				list.setAdapter(adapter);
			}

		}catch (Exception e){
			e.printStackTrace();
		}
	}
	/**
	 * Reads the displayEntities field on every call instead of keeping its own copy, so
	 * reassigning that field and then calling notifyDataSetChanged is enough to change what is
	 * shown.
	 */
	public class CustomList extends BaseAdapter{
		@Override
		public int getCount() {
			return displayEntities.size();
		}

		@Override
		public Object getItem(int position) {
			return displayEntities.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the id, so ids shift whenever filtering or sorting reorders
			// rows.
			return position;
		}

		/**
		 * Keeps a row's child views in the row's tag, so a recycled row skips the findViewById
		 * lookups.
		 */
		private class ViewHolder{
			LinearLayout parentview,linearLayout1,linearLayout2,linearLayout3,linearLayout4,linearLayout5,linearLayout6,linearLayout7,linearLayout8,linearLayout9,linearLayout10;
			TextView field1,field2,field3,loc_code,field4,field5,field6,field7,field8,field9,field10,label1,label2,label3,label4,label5,label6,label7,label8,label9,label10;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			try {
				// A null convertView means there is no recycled row, so one is inflated and its
				// holder built. Otherwise the holder stored by setTag is reused.
				if (convertView == null) {
					LayoutInflater inflater = getLayoutInflater();

					convertView = inflater.inflate(R.layout.shop_list_item, null);

					holder = new ViewHolder();

					holder.parentview= convertView.findViewById(R.id.txt_holder);
					holder.linearLayout1 = (LinearLayout)convertView.findViewById(R.id.linear1);
					holder.linearLayout2 = (LinearLayout)convertView.findViewById(R.id.linear2);
					holder.linearLayout3 = (LinearLayout)convertView.findViewById(R.id.linear3);
					holder.linearLayout4 = (LinearLayout)convertView.findViewById(R.id.linear4);
					holder.linearLayout5 = (LinearLayout)convertView.findViewById(R.id.linear5);
					holder.linearLayout6 = (LinearLayout)convertView.findViewById(R.id.linear6);
					holder.linearLayout7 = (LinearLayout)convertView.findViewById(R.id.linear7);
					holder.linearLayout8 = (LinearLayout)convertView.findViewById(R.id.linear8);
					holder.linearLayout9 = (LinearLayout)convertView.findViewById(R.id.linear9);
					holder.linearLayout10 = (LinearLayout)convertView.findViewById(R.id.linear10);

					holder.field1 = (TextView) convertView.findViewById(R.id.shop_name);
					holder.field2 = (TextView) convertView.findViewById(R.id.visit);
					holder.field3 = (TextView) convertView.findViewById(R.id.status);
					holder.loc_code = (TextView) convertView.findViewById(R.id.shop_loc_code);
					holder.field4 = (TextView) convertView.findViewById(R.id.textfield4);
					holder.field5 = (TextView) convertView.findViewById(R.id.textfield5);
					holder.field6 = (TextView) convertView.findViewById(R.id.textfield6);
					holder.field7 = (TextView) convertView.findViewById(R.id.textfield7);
					holder.field8 = (TextView) convertView.findViewById(R.id.textfield8);
					holder.field9 = (TextView) convertView.findViewById(R.id.textfield9);
					holder.field10 = (TextView) convertView.findViewById(R.id.textfield10);
					holder.label1 = (TextView) convertView.findViewById(R.id.textView1);
					holder.label2 = (TextView) convertView.findViewById(R.id.textView2);
					holder.label3 = (TextView) convertView.findViewById(R.id.textView3);
					holder.label4 = (TextView) convertView.findViewById(R.id.textView4);
					holder.label5 = (TextView) convertView.findViewById(R.id.textView5);
					holder.label6 = (TextView) convertView.findViewById(R.id.textView6);
					holder.label7 = (TextView) convertView.findViewById(R.id.textView7);
					holder.label8 = (TextView) convertView.findViewById(R.id.textView8);
					holder.label9 = (TextView) convertView.findViewById(R.id.textView9);
					holder.label10 = (TextView) convertView.findViewById(R.id.textView10);
					convertView.setTag(holder);
				}
				else
				{
					holder = (ViewHolder) convertView.getTag();
				}


				// The hint shows in any field whose value is empty or null.
				holder.field1.setHint(" Empty");
				holder.field2.setHint(" Empty");
				holder.field3.setHint(" Empty");
				holder.field4.setHint(" Empty");
				holder.field5.setHint(" Empty");
				holder.field6.setHint(" Empty");
				holder.field7.setHint(" Empty");
				holder.field8.setHint(" Empty");
				holder.field9.setHint(" Empty");
				holder.field10.setHint(" Empty");

				holder.label1.setText(label1);
				holder.label2.setText(label2);
				holder.label3.setText(label3);
				holder.label4.setText(label4);
				holder.label5.setText(label5);
				holder.label6.setText(label6);
				holder.label7.setText(label7);
				holder.label8.setText(label8);
				holder.label9.setText(label9);
				holder.label10.setText(label10);

				// value9 picks the row colour: 10 gives red_light, 5 gives amber, and any other
				// value gives status_open. Every branch sets a colour, so a recycled row never
				// keeps its previous item's colour.
				if(10 == displayEntities.get(position).value9){
					convertView.setBackgroundColor(getResources().getColor(R.color.red_light));
				}
				else if(5 == displayEntities.get(position).value9){
					convertView.setBackgroundColor(getResources().getColor(R.color.amber));
				}
				else{
					convertView.setBackgroundColor(getResources().getColor(R.color.status_open));
				}

				// Rows 9 and 10 stay hidden even though their fields are filled below.
				holder.linearLayout9.setVisibility(View.GONE);
				holder.linearLayout10.setVisibility(View.GONE);

				holder.field1.setText(displayEntities.get(position).value1);

                    holder.field2.setText(displayEntities.get(position).value2);
                    holder.field3.setText(displayEntities.get(position).value3);
                    holder.field4.setText(displayEntities.get(position).value4);
                    holder.field5.setText(displayEntities.get(position).value5);
                    holder.field6.setText(displayEntities.get(position).value6);
                    holder.field7.setText(displayEntities.get(position).value7);
                    holder.field8.setText(displayEntities.get(position).value8);
                    // value9 is numeric, and appending an empty string makes it text, so 10 shows
                    // as "10". Passed bare, setText would treat the number as a string resource
                    // id.
                    holder.field9.setText(displayEntities.get(position).value9+"");
                    holder.field10.setText(displayEntities.get(position).value10);
			}
			catch (Exception e){
				e.printStackTrace();
			}
			return convertView;
		}
	}

	/**
	 * Checks the query, ignoring case, as a substring of value1, value2 or value3 over the full
	 * list rather than the current results, so deleting characters widens the results again. For
	 * example, "MG" keeps a row whose value3 is "mg road". An empty query puts back
	 * filterDisplayEnt itself.
	 */
	private void applySearch(CharSequence s) {
		try {
			ArrayList<DisplayEntity> filtered = new ArrayList<>();
			if (s.toString().length() > 0) {
				for(int i = 0; i < filterDisplayEnt.size(); i++) {
					if(filterDisplayEnt.get(i).value1.toLowerCase().contains(s.toString().toLowerCase()) || filterDisplayEnt.get(i).value2.toLowerCase().contains(s.toString().toLowerCase()) || filterDisplayEnt.get(i).value3.toLowerCase().contains(s.toString().toLowerCase())){
						filtered.add(filterDisplayEnt.get(i));
					}
				}
				// Results go into a new list. Sorting during a search therefore reorders only
				// these rows, and clearing the search brings back the full list in its earlier
				// order.
				displayEntities = filtered;
			} else {
				displayEntities = filterDisplayEnt;
			}


			// Before the first adapter exists, a search only swaps the field, and the result
			// appears once populateList sets an adapter.
			if (adapter != null) {
				adapter.notifyDataSetChanged();
				Log.d("++++", "adapter=" + adapter.toString());
			}
		}
		catch (Exception e){
			e.printStackTrace();
		}
	}
	@Override
	protected void onPause() {
		isActivityInForeground = false;
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		isActivityInForeground = true;
		try {
			Logger.d(TAG,"onResume");
			// The setting is parsed as an integer. A value that does not parse throws, and the
			// catch below then skips both populateList and initializeWidgets.
			int offlineEnable = Integer.parseInt(SelectQueries.getSetting(context, Settings.IS_OFFLINE_AVAIL));

			// A network connection, or the offline setting equal to 1, allows a rebuild. Otherwise
			// the rows from an earlier resume stay on screen.
			if (ContextCommons.isOnline(context) || offlineEnable == 1) {
				populateList();
			} else {
				Toast.makeText(context, "Internet is unavailable. Please turn ON mobile data", Toast.LENGTH_LONG).show();
			}
			// Runs on every resume and replaces the earlier click listener.
			initializeWidgets();
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Does nothing until sync has created a dialog. The dismiss is posted through runOnUiThread so
	 * the download callback can call this.
	 */
	private void closeDialog(){
		Logger.d(TAG,"inside closeDialog");
		if (dialog != null)
			runOnUiThread(new Runnable() {
				public void run() {
					dialog.dismiss();
				}
			});
	}

	/**
	 * Offers the system date settings screen, started with request code 0.
	 */
	void alert() {
		Logger.d(TAG, "alert");
		final AlertDialog alertDialog = new AlertDialog.Builder(context).create();
		alertDialog.setTitle("Alert");
		alertDialog.setMessage("Your device date has changed. Please set your device date to Automatic");
		alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "Go to Setting",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Intent intentActionLocationSettings = new Intent(android.provider.Settings.ACTION_DATE_SETTINGS);
						startActivityForResult(intentActionLocationSettings, 0);
					}
				});
		alertDialog.show();
	}

	/**
	 * Back presses and outside touches cannot dismiss it, so the Sync button, which starts sync,
	 * is the only way out.
	 */
	void sync_alert() {
		Logger.d(TAG, "alert");
		final AlertDialog alertDialog = new AlertDialog.Builder(context).create();
		alertDialog.setTitle("Alert");
		alertDialog.setMessage("Tasks are not up to date, Please Sync.");
		alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "Sync",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						sync();
					}
				});
		alertDialog.setCancelable(false);
		alertDialog.setCanceledOnTouchOutside(false);
		alertDialog.show();
	}

	/**
	 * Reads AUTO_TIME from Settings.Global on API 17 and later, and from Settings.System before
	 * that. A missing value defaults to 0, which counts as not automatic.
	 */
	public static boolean isTimeAutomatic(Context c) {
		Logger.d(TAG,"isTimeAutomatic");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			return android.provider.Settings.Global.getInt(c.getContentResolver(), android.provider.Settings.Global.AUTO_TIME, 0) == 1;
		} else {
			return android.provider.Settings.System.getInt(c.getContentResolver(), android.provider.Settings.System.AUTO_TIME, 0) == 1;
		}
	}

	/**
	 * Offline, only a toast appears and no dialog is created.
	 */
	void sync(){
		if (ContextCommons.isOnline(this)) {
			insync = true;
			// Back presses and outside touches cannot close this dialog, so it stays until
			// closeDialog runs from the download callback.
			dialog = new ProgressDialog(this);
			dialog.setMessage("Downloading data....");
			dialog.setCanceledOnTouchOutside(false);
			dialog.setCancelable(false);
			dialog.show();
			GetCampSiteDataList();
		} else {
			Toast.makeText(context, "Internet is unavailable. Please turn ON mobile data", Toast.LENGTH_LONG).show();
		}

	}

	void GetCampSiteDataList() {
		try {
			// Passes the base context, an empty string, and the village and type read from the
			// Intent.
			new GetCapmSitesDataList(getBaseContext(),"",village, type) {
				@Override
				protected void afterExecution(boolean result, String statusCode) {
					// insync is cleared before the branches, so every outcome ends the sync state.
					insync = false;
					if (result) {
						Logger.d(TAG, "call getDailyEvidencesData");
						closeDialog();
						// onResume runs again only while the screen is in the foreground. That
						// rebuilds the list and reattaches the click listener.
						if (isActivityInForeground) {
							onResume();
						}
					} else if ("403".equals(statusCode)) {
						closeDialog();
						androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(context);
						builder.setMessage("Session expired. Please login again.")
								.setCancelable(false)
								.setPositiveButton("OK", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {
										Intent i = new Intent(context, LoginActivity.class);
										// The stored password is blanked before the login screen
										// starts. NEW_TASK with CLEAR_TASK empties the back stack,
										// so this screen cannot be returned to.
										InsertQueries.setSetting(context, Settings.PASSWORD, "");
										i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
										startActivity(i);
										IncompleteDataListActivity.this.finish();
									}
								});
						androidx.appcompat.app.AlertDialog alert = builder.create();
						alert.show();
					} else {
						closeDialog();
						// Any other failure shows the status code text as a toast.
						Toast.makeText(context, statusCode, Toast.LENGTH_LONG).show();
					}
				}
			}.execute();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	void getCampainSitesData(){

	}


	@Override
	public void onBackPressed() {
		Log.d(TAG,"inside onBackPressed");
		super.onBackPressed();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		Logger.d(TAG,"inside onCreateOptionsMenu");
		// The sort menu supplies the campaign and location items handled below.
		getMenuInflater().inflate(R.menu.sort_menu, menu);
		return true;
	}



	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Log.d(TAG,"inside onOptionsItemSelected");
		int id = item.getItemId();

		//noinspection SimplifiableIfStatement
		if (id == android.R.id.home) {
			// The action bar's up arrow behaves like back.
			this.onBackPressed();
		}
		else if (id == R.id.campaign) {
			sortby("campaign");
		}
		else if(id == R.id.location){
			sortby("location");
		}

		// Every item, handled or not, is still passed to the superclass.
		return super.onOptionsItemSelected(item);
	}

	private void sortby(final String sortby) {

		// Sorts displayEntities in place and skips when no rows are shown or no adapter exists
		// yet.
		if(displayEntities != null && displayEntities.size() > 0 && adapter != null) {
			Collections.sort(displayEntities, new Comparator<DisplayEntity>() {

				@Override
				public int compare(DisplayEntity siteEntity, DisplayEntity siteEntity2) {
					if (sortby.equalsIgnoreCase("campaign")) {
						// Both orders first put higher value9 first, because the second item is
						// compared with the first. For example, values 5, 10, 0 become 10, 5, 0,
						// so red rows lead and amber rows follow. Ties fall back to an ascending,
						// case-insensitive compare of value1 for campaign and of value3 for any
						// other key.
						int i = siteEntity2.value9.compareTo(siteEntity.value9);
						if (i == 0) {
							return siteEntity.value1.compareToIgnoreCase(siteEntity2.value1);
						}
						return i;
					} else {
						int i = siteEntity2.value9.compareTo(siteEntity.value9);
						if (i == 0) {
							return siteEntity.value3.compareToIgnoreCase(siteEntity2.value3);
						}
						return i;
					}
				}
			});
			adapter.notifyDataSetChanged();
		}

	}

	public void initializeWidgets(){
		Log.d(TAG,"inside initializeWidgets");
		try {
			list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
					try {
						// A tap first needs automatic device time, or the date settings alert
						// appears instead. After that, the same online-or-offline-setting check as
						// in onResume applies.
						if (isTimeAutomatic(getBaseContext())) {
							int offlineEnable = Integer.parseInt(SelectQueries.getSetting(context, Settings.IS_OFFLINE_AVAIL));
							if (ContextCommons.isOnline(context) || offlineEnable == 1) {
								// The position indexes displayEntities, so it matches the filtered
								// or sorted row that was tapped.
								gotoActivity(position, false);
							} else {
									Toast.makeText(context, "Internet is unavailable. Please turn ON mobile data", Toast.LENGTH_LONG).show();
							}
						} else {
							alert();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}
		catch (Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Opens StartDayActivity for the row at position in displayEntities. It passes an empty day,
	 * the type from this screen's Intent, the row's uuid as campSiteId, and its value10 as
	 * start_id.
	 */
	void gotoActivity(int position,boolean flag){
		Logger.d(TAG,"gotoActivity");
		try{
			Intent siteIntent = new Intent(context, StartDayActivity.class);
			siteIntent.putExtra("day","");
			siteIntent.putExtra("type",type);
			siteIntent.putExtra("campSiteId", displayEntities.get(position).uuid);
			// A value10 that is not an integer throws here, the catch logs it, and no activity
			// starts.
			siteIntent.putExtra("start_id", Integer.parseInt(displayEntities.get(position).value10));

			startActivity(siteIntent);
		}
		catch (Exception e){
			e.printStackTrace();
		}
	}

}
