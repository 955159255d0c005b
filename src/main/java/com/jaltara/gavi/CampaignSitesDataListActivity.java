/*
 * Shows the campaign site tasks stored on the device for one task type and village, and refreshes
 * them from the server first. onCreate reads the filters from the Intent and calls sync(), which
 * shows a progress dialog and starts a background download. When the download succeeds, its
 * callback calls onResume again. onResume rebuilds the list through populateList only if the last
 * sync happened after 06:30 today. The insync flag is set while a download runs and stops the list
 * from showing empty-list toasts, pending-data prompts or sync prompts during that time. Rows with
 * pending proof metadata restrict which row may be opened until that data is submitted.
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
import android.view.Menu;
import android.view.MenuInflater;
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

import androidx.appcompat.app.AppCompatActivity;

import com.jaltara.gavi.entities.CampaignSiteDataEntity;
import com.jaltara.gavi.internetTask.GetCapmSitesDataList;
import com.jaltara.gavi.logreports.Logger;
import com.jaltara.gavi.queries.InsertQueries;
import com.jaltara.gavi.queries.SelectQueries;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

public class CampaignSitesDataListActivity extends AppCompatActivity {
    private static final String TAG = CampaignSitesDataListActivity.class.getSimpleName();
    /**
     * Static, so it is shared by every instance. The download callback reads it to decide whether
     * to call onResume itself or leave that to the system when the screen returns.
     */
    public static boolean isActivityInForeground = true;
    private Context context;
    private ListView list;
    private ProgressDialog dialog;
    private CustomList adapter;
    private TextView noRecord;
    /**
     * Raw rows from the local query. populateList replaces it on every rebuild.
     */
    private ArrayList<CampaignSiteDataEntity> campaignSiteDataEntityArrayList=new ArrayList<>();

    private String district="";
    private String village="";
    private String type="";
    /**
     * Intent extra passed to the local queries; it is -1 when the extra is absent.
     */
    int campSiteId;
    /**
     * Row captions. populateList assigns the first eight on each rebuild. getView copies all ten
     * into every row, and rows 9 and 10 are hidden there.
     */
    private String label1="";
    private String label2="";
    private String label3="";
    private String label4="";
    private String label5="";
    private String label6="";
    private String label7="";
    private String label8="";
    private String label9="";
    private String label10="";

    /**
     * The list the adapter draws. applySearch and sortby reassign or reorder it, and getView
     * always reads the current field.
     */
    ArrayList<DisplayEntity> displayEntities=new ArrayList<>();
    /**
     * Rows that already have proof metadata stored for their start id and creation date. A
     * non-empty list limits row taps to its first entry.
     */
    ArrayList<DisplayEntity> incompleteEntities=new ArrayList<>();
    LinearLayout linearSearch;
    /**
     * The unfiltered base for searching. populateList makes it the same list object as
     * displayEntities, so sorting before any search reorders both.
     */
    ArrayList<DisplayEntity> filterDisplayEnt=new ArrayList<>();
    /**
     * True from the moment sync() starts a download until its callback runs.
     */
    private boolean insync=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shoplist_activity);
        context = this;
        Log.d(TAG, "inside onCreate");

        // Any failure while reading extras or finding views is printed and skipped, so sync()
        // still runs.
        try {
            Intent intent= getIntent();
            type=intent.getStringExtra("type");
            district=intent.getStringExtra("district");
            village=intent.getStringExtra("village");
            campSiteId=intent.getIntExtra("campSiteId",-1);

            linearSearch=findViewById(R.id.linear_search);
            noRecord =(TextView) findViewById(R.id.norecord);
            list = (ListView) findViewById(R.id.list_view);
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                if (getIntent().getStringExtra("title")!=null)
                    getSupportActionBar().setTitle(getIntent().getStringExtra("title"));
            }
            EditText search=(EditText) findViewById(R.id.search_shop);
            search.addTextChangedListener(new TextWatcher() {
                public void afterTextChanged(Editable s) {

                }
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                // Filters on every keystroke, so deleting the text back to empty restores the full
                // list.
                public void onTextChanged(CharSequence s, int start, int before,int count) {
                    applySearch(s);
                }
            });
        }catch (Exception e)
        {
            e.printStackTrace();
        }
        // Starts the first download. onResume then runs with insync already true, so it shows no
        // sync prompt while the progress dialog is up.
        sync();

    }

    /**
     * Rebuilds all four lists from the local database and switches between the empty view and the
     * list. The query is picked by type. The evidences-collected type filters by today's date. The
     * missing-photos and re-upload types use a second query. Every other type uses the open-task
     * query. All three receive campSiteId, type, today as yyyy-MM-dd, and village.
     */
    private void populateList() {
        Logger.d(TAG, "in populateList");
        try {
            // Fresh lists are made so that the adapter, the search base and the pending list never
            // keep rows from an earlier rebuild.
            campaignSiteDataEntityArrayList=new ArrayList<>();
            displayEntities=new ArrayList<>();
            incompleteEntities=new ArrayList<>();
            filterDisplayEnt=new ArrayList<>();
            String currentDate=new SimpleDateFormat("yyyy-MM-dd").format(new Date());
            if (type.equalsIgnoreCase(getString(R.string.evidences_collected_type)))
            {
                campaignSiteDataEntityArrayList=SelectQueries.getCampaignSiteDataByDate(context,campSiteId,type,currentDate,village);
            } else if (type.equalsIgnoreCase(getString(R.string.missing_photos_type)) || type.equalsIgnoreCase(getString(R.string.reupload_of_photos_type))) {
                campaignSiteDataEntityArrayList=SelectQueries.getCampaignSiteData(context,campSiteId,type,currentDate,village);
            } else
            {
                campaignSiteDataEntityArrayList = SelectQueries.getCampaignSiteDataOpen(context, campSiteId, type, currentDate, village);
            }

            for (int i=0;i<campaignSiteDataEntityArrayList.size();i++)
            {
                // The try is per row, so a row with a bad date or a non-numeric timestamp is
                // skipped and the remaining rows are still shown.
                try
                {
                    if (campaignSiteDataEntityArrayList.get(i)==null)
                        continue;
                    String uuid=campaignSiteDataEntityArrayList.get(i).field_2;
                    label1="Campaign: ";
                    label2="City: ";
                    label3="Area: ";
                    label4="Location: ";
                    label5="Size (W x H): ";
                    label6="Media Type: ";
                    label7="Start - End Date: ";
                    label8="Task Date: ";

                    String value1=campaignSiteDataEntityArrayList.get(i).campaign;
                    String value2=campaignSiteDataEntityArrayList.get(i).city;
                    String value3=campaignSiteDataEntityArrayList.get(i).location;
                    String value4=campaignSiteDataEntityArrayList.get(i).sub_location;
                    // Joins width and height with an asterisk. A 10 by 20 site reads "10*20",
                    // although the caption says W x H.
                    String value5=campaignSiteDataEntityArrayList.get(i).width+"*"+campaignSiteDataEntityArrayList.get(i).height;
                    String value6=campaignSiteDataEntityArrayList.get(i).media_type;
                    String startDate=campaignSiteDataEntityArrayList.get(i).date;

                    // The task date arrives as yyyy-MM-dd and is shown as dd/MM/yyyy. A row whose
                    // date does not parse throws here and is dropped.
                    Date dt= new SimpleDateFormat("yyyy-MM-dd").parse(startDate);
                    String value8=new SimpleDateFormat("dd/MM/yyyy").format(dt);
                    // start_date and end_date are read as epoch seconds and multiplied by 1000 for
                    // java.util.Date. For example, "1700000000" becomes 1700000000000 ms.
                    long startDT=Long.parseLong(campaignSiteDataEntityArrayList.get(i).start_date)*1000;
                    long endDT=Long.parseLong(campaignSiteDataEntityArrayList.get(i).end_date)*1000;
                    SimpleDateFormat yearFormat=new SimpleDateFormat("dd/MM/yy");
                    // Builds text of the form "dd/MM/yy - dd/MM/yy (duration + buffer)" from the
                    // two timestamps and the site's duration and buffer fields.
                    String value7=yearFormat.format(new Date(startDT))+" - "+
                            yearFormat.format(new Date(endDT))+" ("+ campaignSiteDataEntityArrayList.get(i).site_duration
                            +" + "+ campaignSiteDataEntityArrayList.get(i).buffer+")";
                    // color_flag is turned into a string here and parsed back to an Integer for
                    // the entity. getView colours rows by it, and sortby orders rows by it.
                    String value9=campaignSiteDataEntityArrayList.get(i).color_flag+"";
                    String value10=campaignSiteDataEntityArrayList.get(i).start_id+"";
                    String proofUpDate=campaignSiteDataEntityArrayList.get(i).screated;

                    // Entries that already have proof metadata are pending submission
                    if (SelectQueries.getMetadataFromDataIdFilterTagAndDate(context,campaignSiteDataEntityArrayList.get(i).start_id+"",campaignSiteDataEntityArrayList.get(i).screated).size()>0){
                        // Pending rows go into both lists, so they stay visible and searchable as
                        // well as being offered for submission.
                        incompleteEntities.add(new DisplayEntity(value1,value2,value3,value4,value5,value6,value7,value8,Integer.parseInt(value9),value10,uuid,campaignSiteDataEntityArrayList.get(i).id,campaignSiteDataEntityArrayList.get(i).village_id, proofUpDate));
                        displayEntities.add(new DisplayEntity(value1,value2,value3,value4,value5,value6,value7,value8,Integer.parseInt(value9),value10,uuid,campaignSiteDataEntityArrayList.get(i).id,campaignSiteDataEntityArrayList.get(i).village_id, proofUpDate));
                    }else{
                        displayEntities.add(new DisplayEntity(value1,value2,value3,value4,value5,value6,value7,value8,Integer.parseInt(value9),value10,uuid,campaignSiteDataEntityArrayList.get(i).id,campaignSiteDataEntityArrayList.get(i).village_id, proofUpDate));
                    }

                }catch (Exception e){
                    e.printStackTrace();
                }
            }
            // Assigns the same list object, not a copy. applySearch later points displayEntities
            // at a new filtered list and back to this one.
            filterDisplayEnt = displayEntities;
            Logger.d(TAG, "display List = " + displayEntities);
            if (displayEntities.size()==0)
            {
                // The toast is held back during a download, because the list is rebuilt again when
                // the download ends.
                if (!insync)
                {
                    Toast.makeText(this,"List is currently empty",Toast.LENGTH_LONG).show();
                }
                noRecord.setVisibility(View.VISIBLE);
                list.setVisibility(View.GONE);
                linearSearch.setVisibility(View.GONE);
            }else{
                // The pending-data prompt appears only outside a download and only when at least
                // one pending row exists.
                if (!insync && incompleteEntities.size() > 0){
                    incompleteAlert();
                }
                noRecord.setVisibility(View.GONE);
                linearSearch.setVisibility(View.VISIBLE);
                list.setVisibility(View.VISIBLE);
                // A new adapter is set on each rebuild. Because it reads the outer fields, it
                // always shows the current displayEntities.
                adapter =new CustomList();
                list.setAdapter(adapter);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Shows a dialog that only offers Submit, which opens the pending-data screen. It is used
     * after a rebuild and when a non-pending row is tapped while pending rows exist.
     */
    private void incompleteAlert(){
        Logger.d(TAG, "alert");
        AlertDialog alertDialog = new AlertDialog.Builder(context).create();
        // Setting Dialog Title
        alertDialog.setTitle("Alert");
        // Setting Dialog Message
        alertDialog.setMessage("You Have Some Pending Data To Be Submitted");
        alertDialog.setButton( DialogInterface.BUTTON_NEUTRAL,"Submit", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                pendingSubmit();
            }
        });
        // Showing Alert Message
        alertDialog.show();
    }

    /**
     * Opens IncompleteDataListActivity with the pending rows as a parcelable list. The type is
     * kept, the title gets the prefix "Incomplete - ", and the district, village and id filters
     * are cleared to empty or 0.
     */
    private void pendingSubmit(){
        Intent intent = new Intent(context, IncompleteDataListActivity.class);
        intent.putExtra("type",type);
        intent.putExtra("title","Incomplete - "+getIntent().getStringExtra("title"));
        intent.putExtra("district","");
        intent.putExtra("villageId",0);
        intent.putExtra("campSiteId",0);
        intent.putExtra("village","");
        intent.putParcelableArrayListExtra("list",incompleteEntities);
        startActivity(intent);
    }

    /**
     * Keeps rows from filterDisplayEnt whose campaign, city or area text contains the search text,
     * ignoring case. For example, "abc" matches a campaign named "ABC Outdoor". Empty text
     * restores the full base list. The adapter is then told to redraw.
     */
    private void applySearch(CharSequence searchtext)
    {
        try
        {
            ArrayList<DisplayEntity> newlist= new ArrayList<>();
            if (searchtext.toString().length() > 0)
            {
                for (int i = 0; i < filterDisplayEnt.size(); i++)
                {
                    if (filterDisplayEnt.get(i).value1.toLowerCase().contains(searchtext.toString().toLowerCase()) ||
                            filterDisplayEnt.get(i).value2.toLowerCase().contains(searchtext.toString().toLowerCase()) ||
                            filterDisplayEnt.get(i).value3.toLowerCase().contains(searchtext.toString().toLowerCase()))
                    {
                        newlist.add(filterDisplayEnt.get(i));

                    }
                }
                displayEntities=newlist;
            }else{
                displayEntities=filterDisplayEnt;
            }
            // The adapter exists only after a non-empty rebuild. Typing before that only changes
            // the field.
            if(adapter!=null)
            {
                adapter.notifyDataSetChanged();
                Log.d("++++", "adapter=" + adapter.toString());
            }

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }



    @Override
    protected void onPause() {
        // Cleared before the superclass call, so a download finishing while the screen is hidden
        // does not call onResume itself.
        isActivityInForeground = false;
        super.onPause();
    }

    /**
     * Decides, each time the screen shows, whether local data is fresh enough to display. It also
     * attaches the row tap handler, even when no list was built.
     */
    @Override
    protected void onResume() {
        super.onResume();
        isActivityInForeground = true;
        try{
            Logger.d(TAG,"onResume");
            // The stored last-sync value is parsed as a long and compared against seconds below. A
            // missing or non-numeric setting throws and skips the rest, including the tap handler.
            String synctime= SelectQueries.getSetting(this, Settings.CAMPSITE_TASK_LAST_SYNC);
            long time = Long.parseLong(synctime);
            Logger.d(TAG, "time CAMPSITE_TASK_LAST_SYNC= " + time);
            int isOfflineEnable = Integer.parseInt(SelectQueries.getSetting(context, Settings.IS_OFFLINE_AVAIL));

            // Without a network, the list is shown only when offline mode is set to 1. Otherwise
            // only a toast appears.
            if (!ContextCommons.isOnline(context) && isOfflineEnable!=1)
            {
                Toast.makeText(context, "Internet is unavailable. Please turn ON mobile data", Toast.LENGTH_LONG).show();
            }else{

                // The cutoff is today at 06:30:00.000 in the device's time zone, converted to
                // epoch seconds. For example, a sync at 07:00 today passes. A sync at 06:00 today,
                // or any time yesterday, counts as stale.
                Calendar mandatedate = Calendar.getInstance();
                mandatedate.set(Calendar.SECOND, 0);
                mandatedate.set(Calendar.MINUTE, 30);
                mandatedate.set(Calendar.HOUR_OF_DAY, 6);
                mandatedate.set(Calendar.MILLISECOND, 0);

                long mandatetime=mandatedate.getTimeInMillis()/1000;
                SimpleDateFormat sdf=new SimpleDateFormat("dd-MMM-yy HH:mm:ss");

                Logger.d(TAG,"Time mandate= "+mandatetime+" "+sdf.format(new Date(mandatedate.getTimeInMillis())));

                if (time>mandatetime)
                {
                    Log.d(TAG,"time insync = "+insync);
                    populateList();
                }else{
                    // A stale sync outside a download prompts for a new one. During a download,
                    // the callback's own onResume repeats this check later.
                    if (!insync)
                    {
                        sync_alert();
                    }
                }
            }
            initializeWidgets();
        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Posts the dismissal to the UI thread, so the download callback can call it whichever thread
     * it runs on. If no dialog was ever created, it does nothing.
     */
    private void closeDialog() {
        Logger.d(TAG,"inside closeDialog");
        if(dialog!=null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dialog.dismiss();
                }
            });
        }
    }

    /**
     * Shown when automatic date and time is off. Its button opens the system date settings, and
     * onResume runs again when the user comes back.
     */
    void alert(){
        Logger.d(TAG, "alert");
        AlertDialog alertDialog = new AlertDialog.Builder(context).create();
// Setting Dialog Title
        alertDialog.setTitle("Alert");
// Setting Dialog Message
        alertDialog.setMessage("Your device date has changed. Please set your device date to Automatic");
        alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL,"Go to Setting", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                startActivityForResult(new Intent(android.provider.Settings.ACTION_DATE_SETTINGS), 0);
            }
        });
// Showing Alert Message
        alertDialog.show();
    }

    /**
     * Cannot be dismissed by back or by touching outside, so Sync is the only way out. That button
     * calls sync(), which may itself show a toast or the date alert again.
     */
    void sync_alert() {
        Logger.d(TAG, "alert");
        AlertDialog alertDialog = new AlertDialog.Builder(context).create();
        alertDialog.setTitle("Alert");
        alertDialog.setMessage("Tasks are not up to date, Please switch on internet.");
        alertDialog.setButton( DialogInterface.BUTTON_NEUTRAL,"Sync", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                sync();
            }
        });
        alertDialog.setCancelable(false);
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
    }

    /**
     * Reads the auto-time flag from Settings.Global on API 17 and above, and from Settings.System
     * below that. A missing flag defaults to 0, so it counts as not automatic.
     */
    public static boolean isTimeAutomatic(Context c) {
        Logger.d(TAG, "isTimeAutomatic");
        if (Build.VERSION.SDK_INT >= 17) {
            //Check for Android 4.2 and above
            return android.provider.Settings.Global.getInt(c.getContentResolver(), android.provider.Settings.Global.AUTO_TIME, 0) == 1;
        } else {
            return android.provider.Settings.System.getInt(c.getContentResolver(), android.provider.Settings.System.AUTO_TIME, 0) == 1;
        }
    }

    /**
     * A download starts only when automatic time is on and the device is online. insync is set
     * before the non-cancelable progress dialog appears, and a lack of network only shows a toast.
     */
    void sync(){
        if (isTimeAutomatic(getBaseContext()))
        {
            if (ContextCommons.isOnline(this))
            {
                insync=true;
                dialog=new ProgressDialog(this);
                dialog.setMessage("Downloading data....");
                dialog.setCanceledOnTouchOutside(false);
                dialog.setCancelable(false);
                dialog.show();
                GetCampSiteDataList();


            }else{
                Toast.makeText(context, "Internet is unavailable. Please turn ON mobile data", Toast.LENGTH_LONG).show();
            }
        }else{
            alert();
        }
    }

    /**
     * Runs the server fetch for this village and type, with an empty first argument.
     * afterExecution always clears insync first. On success it closes the dialog and, if the
     * screen is in front, calls onResume to re-check the sync time and rebuild. A "403" message
     * clears the stored password and restarts at LoginActivity in a new task. Any other failure
     * shows the message as a toast.
     */
    void GetCampSiteDataList()
    {
        try
        {
            new GetCapmSitesDataList(getBaseContext(),"",village,type)
            {
                @Override
                protected void afterExecution(boolean sucessfull, String message) {
                    insync = false;
                    if(sucessfull) {
                        Logger.d(CampaignSitesDataListActivity.TAG, "call getDailyEvidencesData");
                        closeDialog();
                        if(isActivityInForeground){
                            onResume();
                        }
                    }
                    else {
                        if("403".equals(message)) {
                            closeDialog();
                            androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(CampaignSitesDataListActivity.this.context);
                            builder.setMessage("Session expired. Please login again.")
                                    .setCancelable(false)
                                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            Intent intent=new Intent(CampaignSitesDataListActivity.this.context, LoginActivity.class);
                                            // The saved password is blanked before login is
                                            // reopened, so the login screen starts with no stored
                                            // password.
                                            InsertQueries.setSetting(CampaignSitesDataListActivity.this.context,Settings.PASSWORD,"");
                                            // CLEAR_TASK with NEW_TASK removes this task's
                                            // existing activities from the back stack, so Back
                                            // cannot return here after logout.
                                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK| Intent.FLAG_ACTIVITY_NEW_TASK);
                                            startActivity(intent);
                                            finish();
                                        }
                                    });
                            androidx.appcompat.app.AlertDialog alert = builder.create();
                            alert.show();
                        }
                        else {
                            closeDialog();
                            Toast.makeText(CampaignSitesDataListActivity.this.context, message, Toast.LENGTH_LONG).show();
                        }
                    }
                }
            }.execute();
        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed()
    {

        Log.d(TAG, "inside onBackPressed");
        super.onBackPressed();
    }

    public boolean onCreateOptionsMenu(Menu menu)
    {
        Logger.d(TAG, "inside onCreateOptionsMenu");
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.sort_menu, menu);
        return true;
    }

    /**
     * The up arrow goes back, and the two sort items reorder the visible rows. Every path still
     * returns the superclass result.
     */
    public boolean onOptionsItemSelected(final MenuItem item) {

        Log.d(TAG, "inside onOptionsItemSelected");
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();

        }else if (item.getItemId() == R.id.campaign) {
            sortby("campaign");

        } else if (item.getItemId() == R.id.location) {
            sortby("location");

        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Sorts the visible list in place by color flag, highest first, then by campaign or by area
     * text, ignoring case. For example, flags 5 "Beta", 10 "Zeta" and 5 "Alpha" sorted by campaign
     * give Zeta, Alpha, Beta. It does nothing before a non-empty list has an adapter.
     */
    private void sortby(final String sortby) {

        if (displayEntities!=null && displayEntities.size()>0 && adapter!=null)
        {
            Collections.sort(displayEntities, new Comparator<DisplayEntity>() {
                @Override
                public int compare(DisplayEntity displayEntity, DisplayEntity t1) {
                    if (sortby.equalsIgnoreCase("campaign")) {
                        // The arguments are reversed, so a larger flag comes first.
                        int status=t1.value9.compareTo(displayEntity.value9);
                        if (status==0)
                        {
                            return displayEntity.value1.compareToIgnoreCase(t1.value1);
                        }else{
                            return status;
                        }
                    }else{
                        int status=t1.value9.compareTo(displayEntity.value9);
                        if (status==0)
                        {
                            return displayEntity.value3.compareToIgnoreCase(t1.value3);
                        }else{
                            return status;
                        }
                    }

                }
            });
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Attaches the row tap handler. A tap opens a task only when automatic time is on and the
     * device is online or offline mode is 1.
     */
    public void initializeWidgets() {
        Log.d(TAG, "inside initializeWidgets");
        try
        {
            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    try{
                        if (isTimeAutomatic(getBaseContext()))
                        {
                            int isOfflineEnable = Integer.parseInt(SelectQueries.getSetting(context, Settings.IS_OFFLINE_AVAIL));
                            if (!ContextCommons.isOnline(context) && isOfflineEnable!=1)
                            {
                                Toast.makeText(context, "Internet is unavailable. Please turn ON mobile data", Toast.LENGTH_LONG).show();
                            }else{
                                // While pending rows exist, only the row whose start id equals the
                                // first pending row's start id can be opened. Any other tap shows
                                // the pending-data prompt again.
                                if (incompleteEntities.size()>0) {
                                    if (displayEntities.get(position).value10.equalsIgnoreCase(incompleteEntities.get(0).value10)) {
                                        gotoActivity(position, false);
                                    } else {
                                        incompleteAlert();
                                    }
                                }else{
                                    gotoActivity(position, false);
                                }
                            }
                        }else{
                            alert();
                        }

                    }catch (Exception e){
                        e.printStackTrace();
                    }

                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Opens StartDayActivity for the tapped row. The row's uuid (field_2) is sent under the
     * "campSiteId" key, and its start id is parsed back to an int. The position indexes the
     * current, possibly filtered or sorted, list.
     */
    void gotoActivity(int position, boolean openForm) {
        Logger.d(TAG, "gotoActivity");
        try{
            Intent intent=new Intent(context, StartDayActivity.class);
            intent.putExtra("day", "");
            intent.putExtra("type", type);
            intent.putExtra("campSiteId", displayEntities.get(position).uuid);
            intent.putExtra("start_id", Integer.parseInt(displayEntities.get(position).value10));
            startActivity(intent);

        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Draws displayEntities with the view-holder pattern. Count, items and ids always follow the
     * outer field, so reassigning it and calling notifyDataSetChanged switches what is shown.
     */
    public class CustomList extends BaseAdapter
    {

        @Override
        public int getCount() {
            return displayEntities.size();
        }

        @Override
        public Object getItem(int i) {
            return displayEntities.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            ViewHolder holder=null;
            try{
                // A new row is inflated and its views are looked up once. Recycled rows reuse the
                // holder stored in the view's tag.
                if (view == null) {
                    view = getLayoutInflater().inflate(R.layout.shop_list_item, null);
                    holder = new ViewHolder();
                    holder.parentview = (LinearLayout) view.findViewById(R.id.txt_holder);
                    holder.linearLayout1 =(LinearLayout) view.findViewById(R.id.linear1);
                    holder.linearLayout2 =(LinearLayout) view.findViewById(R.id.linear2);
                    holder.linearLayout3 =(LinearLayout) view.findViewById(R.id.linear3);
                    holder.linearLayout4 =(LinearLayout) view.findViewById(R.id.linear4);
                    holder.linearLayout5 =(LinearLayout) view.findViewById(R.id.linear5);
                    holder.linearLayout6 =(LinearLayout) view.findViewById(R.id.linear6);
                    holder.linearLayout7 =(LinearLayout) view.findViewById(R.id.linear7);
                    holder.linearLayout8 =(LinearLayout) view.findViewById(R.id.linear8);
                    holder.linearLayout9 =(LinearLayout) view.findViewById(R.id.linear9);
                    holder.linearLayout10 =(LinearLayout) view.findViewById(R.id.linear10);


                    holder.field1 = (TextView) view.findViewById(R.id.shop_name);//campaign
                    holder.field2 = (TextView) view.findViewById(R.id.visit);
                    holder.field3 = (TextView) view.findViewById(R.id.status);
                    holder.loc_code = (TextView) view.findViewById(R.id.shop_loc_code);
                    holder.field4 = (TextView) view.findViewById(R.id.textfield4);//location
                    holder.field5 = (TextView) view.findViewById(R.id.textfield5);
                    holder.field6 = (TextView) view.findViewById(R.id.textfield6);//media Type
                    holder.field7 = (TextView) view.findViewById(R.id.textfield7);//start-end Date
                    holder.field8 = (TextView) view.findViewById(R.id.textfield8);
                    holder.field9 = (TextView) view.findViewById(R.id.textfield9);
                    holder.field10 = (TextView) view.findViewById(R.id.textfield10);

                    holder.label1 = (TextView) view.findViewById(R.id.textView1);
                    holder.label2 = (TextView) view.findViewById(R.id.textView2);
                    holder.label3 = (TextView) view.findViewById(R.id.textView3);
                    holder.label4 = (TextView) view.findViewById(R.id.textView4);
                    holder.label5 = (TextView) view.findViewById(R.id.textView5);
                    holder.label6 = (TextView) view.findViewById(R.id.textView6);
                    holder.label7 = (TextView) view.findViewById(R.id.textView7);
                    holder.label8 = (TextView) view.findViewById(R.id.textView8);
                    holder.label9 = (TextView) view.findViewById(R.id.textView9);
                    holder.label10 = (TextView) view.findViewById(R.id.textView10);
                    view.setTag(holder);
                }
                else {
                    holder = (ViewHolder) view.getTag();
                }
                // A hint shows " Empty" whenever a field's text is empty.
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


                // Flag 10 gives a light red background, 5 gives amber, and any other value gives
                // the open-status colour. Recycled rows are always recoloured, so no colour
                // carries over from a previous row.
                if (10==displayEntities.get(position).value9.intValue())
                {
                    view.setBackgroundColor(getResources().getColor(R.color.red_light));
                }else if (5==displayEntities.get(position).value9.intValue()) {
                    view.setBackgroundColor(getResources().getColor(R.color.amber));
                }
                else{
                    view.setBackgroundColor(getResources().getColor(R.color.status_open));

                }
                // Rows 9 and 10, which would hold the flag and the start id, are hidden in every
                // row.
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
                holder.field9.setText(displayEntities.get(position).value9+"");
                holder.field10.setText(displayEntities.get(position).value10);
            }
            catch (Exception e){
                e.printStackTrace();
            }
            return view;
        }

        private class ViewHolder
        {
            TextView field1,field2,field3,field4,field5,field6,field7,field8,field9,field10,loc_code,
                    label1,label2,label3,label4,label5,label6,label7,label8,label9,label10;
            LinearLayout parentview,linearLayout1,linearLayout2,linearLayout3,
                    linearLayout4,linearLayout5,linearLayout6,linearLayout7,linearLayout8,
                    linearLayout9,linearLayout10;
        }
    }

    void getCampainSitesData(){

    }

}
