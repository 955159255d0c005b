/*
 * Lets the user find a village by its location code, shows the matching village's details, and on
 * Next saves that village to settings and opens CampaignSitesDataListActivity. onCreate binds the
 * views and reads the launch extras, and setAdapter fills the autocomplete with the location codes
 * for the city stored in settings. Picking a suggestion runs loadSearchResults. The search button
 * either fills the fields directly or opens a chooser dialog when several villages match. Next
 * stays disabled until a lookup fills the fields. onResume clears the form, reloads the codes,
 * checks for a newer app version, and starts the settings task when the stored sync date differs
 * from today's.
 */
package com.jaltara.gavi;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.jaltara.gavi.entities.VillageEntity;
import com.jaltara.gavi.internetTask.GetSettingsTask;
import com.jaltara.gavi.logreports.Logger;
import com.jaltara.gavi.queries.InsertQueries;
import com.jaltara.gavi.queries.SelectQueries;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Also serves as the item-click listener for the autocomplete field; onCreate registers it, so
 * picking a suggestion calls onItemClick.
 */
public class LocationCodeOOHActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {

    private static final String TAG = LocationCodeOOHActivity.class.getSimpleName();

    AutoCompleteTextView editText_location;
    Button button_search;
    Button button_reset;

    Button imageView_next;
    TextView text_country;
    TextView text_subcountry;
    TextView text_district;
    TextView text_subdistrict;
    TextView text_tehsil;
    TextView text_population;

    ArrayAdapter<String> adapter;

    // determine if the activity is currently visible to the user i.e in foreground
    public static boolean isActivityInForeground = true;

    private ProgressDialog dialog;
    ArrayList<String> locCodeList;
    boolean isEnable = false;
    int villageId;
    private Context context;
    private String type;
    private String zipFilePath;

    /**
     * Holds the rows from the latest lookup; each search, suggestion pick or Next press replaces
     * it.
     */
    ArrayList<VillageEntity> entity = new ArrayList<>();
    /**
     * The row whose details are on screen. The chooser dialog and each successful lookup set it,
     * and Next reads its village id, district and village name.
     */
    VillageEntity selectedentity = new VillageEntity();
    private String locationCode;

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_location_code);

        context = LocationCodeOOHActivity.this;

        try {
            editText_location = (AutoCompleteTextView) findViewById(R.id.search_location);
            button_search = (Button) findViewById(R.id.button_search);
            imageView_next = (Button) findViewById(R.id.next);
            button_reset = (Button) findViewById(R.id.button_reset);
            text_country = (TextView) findViewById(R.id.text_country);
            text_subcountry = (TextView) findViewById(R.id.text_subcountry);
            text_tehsil = (TextView) findViewById(R.id.text_tehsil);
            text_population = (TextView) findViewById(R.id.text_population);
            text_district = (TextView) findViewById(R.id.text_district);
            text_subdistrict = (TextView) findViewById(R.id.text_subdistrict);
            // Next starts disabled, and only a lookup that finds a village enables it.
            imageView_next.setEnabled(false);

            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            }

            Intent enrolManual = getIntent();
            // The village id defaults to 0 when the launcher passes none.
            villageId = enrolManual.getIntExtra("villageId", 0);
            type = enrolManual.getStringExtra("type");

            // A missing type extra makes this comparison throw; the catch below absorbs it, and
            // the adapter and item listener are then never set.
            if (type.equalsIgnoreCase(getString(R.string.reupload_of_photos_type))) {
                // For the photo re-upload type, village selection is skipped and the list screen
                // opens with empty or zero village data. finish() does not return, so setAdapter
                // still runs before this activity closes.
                Intent intent = new Intent(context, CampaignSitesDataListActivity.class);
                intent.putExtra("type", type);
                intent.putExtra("title", getIntent().getStringExtra("title"));
                intent.putExtra("district", "");
                intent.putExtra("villageId", 0);
                intent.putExtra("campSiteId", 0);
                intent.putExtra("village", "");
                startActivity(intent);
                finish();
            }
            setAdapter();
            editText_location.setOnItemClickListener(this);
        } catch (Exception e) {
            e.printStackTrace();
        }



    }

    private void setAdapter() {
        try {
            // Suggestions are limited to the location codes of the city id stored under
            // CITY_SELECTED.
            String stateId = SelectQueries.getSetting(context, Settings.CITY_SELECTED);
            locCodeList = SelectQueries.getAllLocCodeByCity(context, stateId);
            adapter = new ArrayAdapter<String>(
                    this, R.layout.textviewmultiline, R.id.text1, locCodeList);
            // AutoCompleteTextView applies a threshold of 1 for values of 0 or below, so
            // suggestions appear after the first typed character.
            editText_location.setThreshold(0);
            editText_location.setAdapter(adapter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        Logger.d(TAG, "inside onBackPressed");
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        Logger.d(TAG, "inside onCreateOptionsMenu");

        return true;
    }

    /**
     * The field already holds the chosen suggestion when this runs. Only the first matching row is
     * shown, even when the query returns several, unlike the search button, which offers a
     * chooser. A null result throws on size() and is caught below.
     */
    void loadSearchResults() {
        try {
            locationCode = editText_location.getText().toString();
            // The typed text is passed as both query arguments.
            entity = SelectQueries.getFilteredVillageFromLocCode(context, locationCode,locationCode);
            if (entity.size() > 0) {

                text_country.setText(entity.get(0).village);
                text_subcountry.setText(entity.get(0).cluster);
                text_district.setText(entity.get(0).district);
                text_tehsil.setText(entity.get(0).sub_district);
                // Prefixing the empty string turns stateId into text for the population field.
                text_population.setText(""+entity.get(0).stateId);
                imageView_next.setEnabled(true);


                selectedentity = entity.get(0);
            } else {
                Toast.makeText(getBaseContext(), "Invalid Location!", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only checks that the field is non-empty. On failure it puts the error message on the field
     * and the search is not run.
     */
    boolean validate() {
        boolean valid = true;
        if (editText_location.getText().toString().length() <= 0) {
            valid = false;

            editText_location.setError("Please provide value for Location Name");
        }
        return valid;
    }

    // establish reset and search operation
    public void onClickResect(View v) {

        // Clears the same fields as resetUi and disables Next, so an old selection cannot be
        // carried forward.
        if (v.getId() == R.id.button_reset) {
            isEnable = true;
            editText_location.setText("");

            text_country.setText("");
            text_subcountry.setText("");
            text_district.setText("");
            text_tehsil.setText("");
            text_population.setText("");
            text_subdistrict.setText("");
            imageView_next.setEnabled(false);

        } else if (v.getId() == R.id.button_search) {
            // A lookup can give three outcomes. With several matches the user chooses from a
            // dialog. With exactly one match the fields are filled at once. With no match, or a
            // null result, a toast is shown.
            if (validate()) {
                locationCode = editText_location.getText().toString();
                entity = SelectQueries.getFilteredVillageFromLocCode(context, locationCode,locationCode);
                if (entity != null && entity.size() > 1) {
                    // Labels are built in the same order as the entity list, so the dialog's
                    // clicked index picks the matching row.
                    List<String> stateTownList = new ArrayList<>();

                    for (VillageEntity item : entity) {
                        stateTownList.add(item.village + " - " + item.district);
                    }
                    showListInAlert(stateTownList, entity);
                } else if (entity != null && entity.size() == 1) {
                    // Runs the same query again and shows the first row of the fresh result.
                    entity = SelectQueries.getFilteredVillageFromLocCode(context, locationCode,locationCode);
                    text_country.setText(entity.get(0).village);
                    text_subcountry.setText(entity.get(0).cluster);
                    text_district.setText(entity.get(0).district);
                    text_tehsil.setText(entity.get(0).sub_district);
                    text_population.setText(""+entity.get(0).stateId);
                    imageView_next.setEnabled(true);


                    selectedentity = entity.get(0);
                } else {
                    Toast.makeText(getBaseContext(), "Invalid Location!", Toast.LENGTH_SHORT).show();
                }
            }
        } else if (v.getId() == R.id.next) {

            int isOffline = Integer.parseInt(SelectQueries.getSetting(context,Settings.IS_OFFLINE_AVAIL));
            // Next is blocked only when the device is offline and the offline flag is not 1. For
            // example, offline with flag 0 gives the toast, while offline with flag 1 or any
            // online state continues.
            if(!ContextCommons.isOnline(context) && isOffline != 1){

                Toast.makeText(context,"Internet is unavailable. Please turn ON mobile data",Toast.LENGTH_LONG).show();
            }else{
                locationCode = editText_location.getText().toString();
                // Next re-queries with the exact-match lookup on whatever text is in the box now,
                // so editing the text after a search is picked up here; a pick from the
                // multi-result dialog puts its village's location code in the box.
                entity = SelectQueries.getFilteredVillageFromLocCodeMatch(context, locationCode,locationCode);
                // Needs non-empty text and at least one exact match. The first row becomes the
                // selection.
                if (locationCode.length()  > 0 && entity.size() > 0) {
                    text_country.setText(entity.get(0).village);
                    text_subcountry.setText(entity.get(0).cluster);
                    text_district.setText(entity.get(0).district);
                    text_tehsil.setText(entity.get(0).sub_district);
                    text_population.setText(""+entity.get(0).stateId);
                    imageView_next.setEnabled(true);


                    selectedentity = entity.get(0);

                    // The selection is stored in settings before the list screen starts. The
                    // district is saved under the TOWN key.
                    InsertQueries.setSetting(getBaseContext(), Settings.VILLAGE_ID, String.valueOf(selectedentity.villageId));
                    InsertQueries.setSetting(getBaseContext(), Settings.TOWN, String.valueOf(selectedentity.district));
                    InsertQueries.setSetting(getBaseContext(), Settings.VILLAGE, String.valueOf(selectedentity.village));
                    Intent intent = new Intent(context, CampaignSitesDataListActivity.class);
                    intent.putExtra("type", type);
                    intent.putExtra("title", getIntent().getStringExtra("title"));
                    intent.putExtra("district", selectedentity.district);
                    intent.putExtra("villageId", selectedentity.villageId);
                    // The village id is also sent as the campsite id.
                    intent.putExtra("campSiteId", selectedentity.villageId);
                    intent.putExtra("village", selectedentity.village);
                    // This activity is not finished, so Back returns here, and onResume then
                    // clears the form.
                    startActivity(intent);

                } else {

                    Toast.makeText(getBaseContext(), "Invalid Location!", Toast.LENGTH_SHORT).show();
                }

            }
        }
    }

    /**
     * The dialog index maps straight into entity because both lists share one order. Choosing an
     * entry fills the fields and enables Next without another query.
     */
    void showListInAlert(List<String> stateTownList, final ArrayList<VillageEntity> entity) {
        try {
            CharSequence[] cs = stateTownList.toArray(new String[stateTownList.size()]);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("State - Town List");
            builder.setItems(cs, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        text_country.setText(entity.get(which).village);
                        text_subcountry.setText(entity.get(which).cluster);
                        text_district.setText(entity.get(which).district);
                        text_tehsil.setText(entity.get(which).sub_district);
                        text_population.setText(""+entity.get(which).stateId);
                        imageView_next.setEnabled(true);

                        selectedentity = entity.get(which);
                        // Passing false sets the text without filtering, so no suggestion dropdown
                        // opens. The field then holds the chosen village's own location code,
                        // which Next looks up by exact match.
                        editText_location.setText(selectedentity.loc_code, false);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            AlertDialog alert = builder.create();
            alert.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Log.d(TAG, "inside onOptionsItemSelected");
        int id = item.getItemId();

        // The toolbar up arrow behaves like Back and finishes the activity.
        if (id == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The dialog cannot be dismissed by the user. Only dismissLoading closes it, and only the
     * latest dialog is kept in the field.
     */
    void showLoading(String dialogMessage) {
        Logger.d(TAG, "showLoading");
        try {
            dialog = new ProgressDialog(this);
            dialog.setMessage(dialogMessage);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void dismissLoading() {
        try {
            // Does nothing if showLoading was never called.
            if (dialog != null) {
                dialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        isActivityInForeground = true;
        // onResume also runs right after onCreate, so the form is cleared and the codes are
        // reloaded on every return. This picks up a city setting changed on another screen.
        resetUi();
        setAdapter();

        // check for new version
        if (ContextCommons.checkForLastestVersion(this)) {
            ContextCommons.showLatestVersionAlert(this);
        }

        // calling settings task
        try {
            // The date is formatted to day precision with US month names, so the check below
            // allows at most one task start per calendar day unless the stored value changes.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MMM_dd_yyyy", Locale.US);
            String systemDateTime = simpleDateFormat.format(new Date());

            String lastSyncDateTime = SelectQueries.getSetting(this, Settings.SETTINGS_TASK_LAST_SYNC);
            // A missing stored value also fails this comparison, because equalsIgnoreCase returns
            // false for null, so the task starts.
            if (!systemDateTime.equalsIgnoreCase(lastSyncDateTime)) {
                Logger.d(TAG, "SETTINGS_TASK_LAST_SYNC date did not matched, calling settings task");
                GetSettingsTask getSettingsTask = new GetSettingsTask(this, "") {
                    @Override
                    protected void afterExecution(boolean isSuccess, String msg) {
                        // The result is only logged. This screen does not react to success or
                        // failure.
                        Logger.d(TAG, "in afterExecution of GetSettingsTask()");
                    }
                };
                // Runs on the thread pool executor, so other AsyncTasks do not delay it, as they
                // would on the default serial executor.
                getSettingsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                Logger.d(TAG, "SETTINGS_TASK_LAST_SYNC date matched, avoiding webservice call");
            }
        } catch (Exception e) {
            // Any exception from the date handling, the settings read or the task start ends up
            // here and is only logged.
            Logger.d(TAG, "error in saving SETTINGS_TASK_LAST_SYNC, error: " + e.getMessage());
        }
    }

    @Override
    protected void onPause() {
        // The shared static flag is cleared before the superclass pause, so code that reads it
        // sees the activity as not in the foreground.
        isActivityInForeground = false;
        super.onPause();
    }

    /**
     * Unlike the reset button, this also clears the subdistrict field.
     */
    void resetUi() {
        try {
            isEnable = true;
            editText_location.setText("");

            text_country.setText("");
            text_subcountry.setText("");
            text_district.setText("");
            text_subdistrict.setText("");
            text_tehsil.setText("");
            text_population.setText("");
            imageView_next.setEnabled(false);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        try {

            // The position and id are ignored. The lookup uses the field text, which the
            // autocomplete has already replaced with the chosen suggestion.
            loadSearchResults();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
