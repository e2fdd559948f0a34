/*
 * Lets the user edit a free-text note for one menu item and writes it back into shared order
 * state. onCreate first loads colors from resources, then overrides them with "r,g,b" strings from
 * MapsActivity.ntwkConstants when that map has entries, and tints the status bar, action bar and
 * add button. It then picks the target of the note. The sentinel index 999 means the item being
 * configured, SelectOptionsActivity.currMenuItem. Any other index means the first entry of that
 * slot in MapsActivity.finalOrderArray. The add button and the save menu action both strip double
 * quotes, store the note, confirm, and close the screen on Ok, while onSaveInstanceState keeps the
 * index across recreation.
 */
package gng.gonogomo.gonogo.mobileordering.com.yaschicken;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class NotesActivity extends AppCompatActivity {

    private EditText mEtSearch;
    private ImageButton mIbfoodBasket;
    private Button button_addNote;
    private EditText editText_notes;
    private Toolbar mToolBar;
    private ProgressDialog mDialog;
    private RecyclerView mRvMyBusinesses;
    private Button mBtnCancel;

    private static final String TAG = "NotesActivity";
    private LinearLayout linearLayout;

    Integer itemCt = 0;
    private Integer foodTypeFlag = 0;
    private int offset = 0;
    private boolean mIsLoading = false;
    private boolean mIsLastPage = false;
    private LinearLayoutManager layoutManager;
    private static final int PAGE_SIZE = 20;
    private ListView listview;

    /**
     * Index into MapsActivity.finalOrderArray, or the sentinel 999 meaning the note belongs to
     * currMenuItem rather than to an order slot.
     */
    private Integer posIdx = 0;
    private String note = "";
    /**
     * This placeholder is replaced in onCreate by the reference held in
     * SelectOptionsActivity.currMenuItem, so setComment on it changes that shared object.
     */
    private CustomObjects.MenuItem currMenuItem = new CustomObjects.MenuItem();
    private Button button_Save_Notes;

    // Local app color properties from network constants
    private Integer localBaseColor = 0;
    private Integer localAccentColor = 0;
    private Integer localAccentColorSecondary = 0;
    private Integer localNavigationBackgroundColor = 0;
    private Integer localButtonBackgroundColor = 0;
    private Integer localNavigationTitleColor = 0;
    private Integer localButtonTextColor = 0;
    private Integer localTextFieldColor = 0;
    private Integer localTextFieldActive = 0;
    private Integer localToolbarTintColor = 0;
    private Integer localActivityIndicatorColor = 0;
    /**
     * Maximum note length for the text field's LengthFilter; starts from Constants.notesCharLength
     * and may be replaced by the "notesCharLength" network constant.
     */
    private Integer localNotesCharLength = Constants.notesCharLength;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Get device colors from resources
        localBaseColor = AppApplication.getContext().getResources().getColor(R.color.colorPrimary);
        localAccentColor = AppApplication.getContext().getResources().getColor(R.color.colorAccent);
        localAccentColorSecondary = AppApplication.getContext().getResources().getColor(R.color.colorAccentSecondary);
        localNavigationBackgroundColor = AppApplication.getContext().getResources().getColor(R.color.navigationBarBackground);
        localButtonBackgroundColor = AppApplication.getContext().getResources().getColor(R.color.buttonBackgroundColor);
        localButtonTextColor = AppApplication.getContext().getResources().getColor(R.color.buttonTextColor);
        localTextFieldColor = AppApplication.getContext().getResources().getColor(R.color.textFieldColor);
        localTextFieldActive = AppApplication.getContext().getResources().getColor(R.color.colorPrimary);
        localToolbarTintColor = AppApplication.getContext().getResources().getColor(R.color.colorPrimary);
        localActivityIndicatorColor = AppApplication.getContext().getResources().getColor(R.color.colorAccent);

        // Overrides and window tinting run only when the constants map exists and has entries;
        // otherwise the bars keep their theme colors.
        if(MapsActivity.ntwkConstants != null && MapsActivity.ntwkConstants.size() > 0){
            // Get network constants and override device color defaults
            String baseColor = (String) MapsActivity.ntwkConstants.get("baseColor_app");
            // Each color constant is a comma-separated decimal "r,g,b" string, and the literal
            // "null" or an empty string counts as absent. For example, "255,128,0" is formatted as
            // "#ff8000" and then parsed to an int. Components are expected in 0–255 so each gives
            // two hex digits; a non-numeric or missing component throws from Integer.valueOf or
            // the array index.
            if(baseColor != null && !baseColor.equals("null") && !baseColor.equals("")){
                String baseColorStr[] = baseColor.split(",");
                String baseColorTmp = String.format("#%02x%02x%02x", Integer.valueOf(baseColorStr[0]), Integer.valueOf(baseColorStr[1]), Integer.valueOf(baseColorStr[2]));
                localBaseColor = Color.parseColor(baseColorTmp);
                // The base color also drives the text field, active text field and toolbar tint
                // values.
                localTextFieldColor = Color.parseColor(baseColorTmp);
                localTextFieldActive = Color.parseColor(baseColorTmp);
                localToolbarTintColor = Color.parseColor(baseColorTmp);
            }
            String accentColor = (String) MapsActivity.ntwkConstants.get("accentColor_app");
            if(accentColor != null && !accentColor.equals("null") && !accentColor.equals("")){
                String accentColorStr[] = accentColor.split(",");
                String accentColorTmp = String.format("#%02x%02x%02x", Integer.valueOf(accentColorStr[0]), Integer.valueOf(accentColorStr[1]), Integer.valueOf(accentColorStr[2]));
                localAccentColor = Color.parseColor(accentColorTmp);
            }
            String accentSecondaryColor = (String) MapsActivity.ntwkConstants.get("accentColorSecondary_app");
            if(accentSecondaryColor != null && !accentSecondaryColor.equals("null") && !accentSecondaryColor.equals("")){
                String accentSecondaryColorStr[] = accentSecondaryColor.split(",");
                String accentSecondaryColorTmp = String.format("#%02x%02x%02x", Integer.valueOf(accentSecondaryColorStr[0]), Integer.valueOf(accentSecondaryColorStr[1]), Integer.valueOf(accentSecondaryColorStr[2]));
                localAccentColorSecondary = Color.parseColor(accentSecondaryColorTmp);
            }
            String navColor = (String) MapsActivity.ntwkConstants.get("navColor_app");
            if(navColor != null && !navColor.equals("null") && !navColor.equals("")){
                String navColorStr[] = navColor.split(",");
                String navColorTmp = String.format("#%02x%02x%02x", Integer.valueOf(navColorStr[0]), Integer.valueOf(navColorStr[1]), Integer.valueOf(navColorStr[2]));
                localNavigationBackgroundColor = Color.parseColor(navColorTmp);
            }else{
                localNavigationBackgroundColor = AppApplication.getContext().getResources().getColor(R.color.navigationBarBackground);
            }
            String buttonColor = (String) MapsActivity.ntwkConstants.get("buttonColor_app");
            if(buttonColor != null && !buttonColor.equals("null") && !buttonColor.equals("")){
                String buttonColorStr[] = buttonColor.split(",");
                String buttonColorTmp = String.format("#%02x%02x%02x", Integer.valueOf(buttonColorStr[0]), Integer.valueOf(buttonColorStr[1]), Integer.valueOf(buttonColorStr[2]));
            }
            String navigationTitleColor = (String) MapsActivity.ntwkConstants.get("navigationTitleColor");
            if(navigationTitleColor != null && !navigationTitleColor.equals("null") && !navigationTitleColor.equals("")){
                String navigationTitleColorStr[] = navigationTitleColor.split(",");
                String navigationTitleColorTmp = String.format("#%02x%02x%02x", Integer.valueOf(navigationTitleColorStr[0]), Integer.valueOf(navigationTitleColorStr[1]), Integer.valueOf(navigationTitleColorStr[2]));
                localNavigationTitleColor = Color.parseColor(navigationTitleColorTmp);
            }
            String buttonBackgroundColor = (String) MapsActivity.ntwkConstants.get("buttonBackgroundColor");
            if(buttonBackgroundColor != null && !buttonBackgroundColor.equals("null") && !buttonBackgroundColor.equals("")){
                String buttonBackgroundColorStr[] = buttonBackgroundColor.split(",");
                String buttonBackgroundColorTmp = String.format("#%02x%02x%02x", Integer.valueOf(buttonBackgroundColorStr[0]), Integer.valueOf(buttonBackgroundColorStr[1]), Integer.valueOf(buttonBackgroundColorStr[2]));
                localButtonBackgroundColor = Color.parseColor(buttonBackgroundColorTmp);
            }else{
                localButtonBackgroundColor = AppApplication.getContext().getResources().getColor(R.color.buttonBackgroundColor);
            }
            String buttonTextColor = (String) MapsActivity.ntwkConstants.get("buttonTextColor");
            if(buttonTextColor != null && !buttonTextColor.equals("null") && !buttonTextColor.equals("")){
                String buttonTextColorStr[] = buttonTextColor.split(",");
                String buttonTextColorTmp = String.format("#%02x%02x%02x", Integer.valueOf(buttonTextColorStr[0]), Integer.valueOf(buttonTextColorStr[1]), Integer.valueOf(buttonTextColorStr[2]));
                localButtonTextColor = Color.parseColor(buttonTextColorTmp);
            }
            String activityIndicatorColor = (String) MapsActivity.ntwkConstants.get("activityIndicatorColor");
            if(activityIndicatorColor != null && !activityIndicatorColor.equals("null") && !activityIndicatorColor.equals("")){
                String activityIndicatorColorStr[] = activityIndicatorColor.split(",");
                String activityIndicatorColorTmp = String.format("#%02x%02x%02x", Integer.valueOf(activityIndicatorColorStr[0]), Integer.valueOf(activityIndicatorColorStr[1]), Integer.valueOf(activityIndicatorColorStr[2]));
                localActivityIndicatorColor = Color.parseColor(activityIndicatorColorTmp);
            }else{
                localActivityIndicatorColor = AppApplication.getContext().getResources().getColor(R.color.colorAccent);
            }

            // Parsed as a decimal integer; a non-numeric value throws NumberFormatException here.
            String notes_charLength = (String) MapsActivity.ntwkConstants.get("notesCharLength");
            if(notes_charLength != null && !notes_charLength.equals("null") && !notes_charLength.equals("")){
                localNotesCharLength = Integer.valueOf(notes_charLength);
            }

            //Change status bar color
            Window window = this.getWindow();
            // setStatusBarColor only takes effect with the translucent-status flag cleared and the
            // system-bar-backgrounds flag set.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(localNavigationBackgroundColor);

            //Change header color
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(localNavigationBackgroundColor));
        }

        //Set menu item - selected
        currMenuItem = SelectOptionsActivity.currMenuItem;

        //Set our view from the xml
        setContentView(R.layout.activity_notes);

        //Show progress dialog
        mDialog = new ProgressDialog(this);
        mDialog.setMessage("Loading...");
        mDialog.setCancelable(false);
        mDialog.setIndeterminate(true);
        mDialog.show();

        // Initialize notes views
        editText_notes = (EditText) findViewById(R.id.editText_notes);
        button_addNote = (Button) findViewById(R.id.button_addNote);
        // SRC_IN recolors the button background with the button color while keeping the drawable's
        // shape.
        button_addNote.getBackground().setColorFilter(localButtonBackgroundColor, PorterDuff.Mode.SRC_IN);

        //********************* Get selPosition value **********************//
        if (savedInstanceState == null) {
            Bundle extras = getIntent().getExtras();
            if(extras == null) {
                posIdx = 999;
                note = currMenuItem.getComment();
            }else {
                posIdx = extras.getInt("selPosition");
                // Only the first element of the slot's inner list carries the note.
                note = MapsActivity.finalOrderArray.get(posIdx).get(0).getComment();
            }
        } else {
            // Read from serialized object
            posIdx =(Integer) savedInstanceState.getSerializable("selPosition");
            note = posIdx == 999 ? currMenuItem.getComment() : MapsActivity.finalOrderArray.get(posIdx).get(0).getComment();
        }

        //Set length
        InputFilter[] FilterArray = new InputFilter[1];
        // TextView applies its filters to setText as well as to typing, so an existing note longer
        // than the limit is shown truncated.
        FilterArray[0] = new InputFilter.LengthFilter(localNotesCharLength);
        editText_notes.setFilters(FilterArray);

        //Load text from menu item
        editText_notes.setText(note);

        // ************************** Handle button click to pass message back to selected menu item *********************** //
        button_addNote.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Perform action on click
                String note = editText_notes.getText().toString().replaceAll("\"", "");

                // Send comment to proper array

                if (posIdx == 999) {
                    currMenuItem.setComment(note);
                } else {
                    // ************** Add note to order array ******************* //
                    MapsActivity.finalOrderArray.get(posIdx).get(0).setComment(note);
                }

                //Show success message
                AlertDialog.Builder builder = new AlertDialog.Builder(NotesActivity.this);
                builder.setTitle("Success");
                builder.setMessage("Note updated!");
                builder.setCancelable(true);
                builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.cancel();
                        // Close this screen
                        finish();
                    }
                });
                AlertDialog alertDialog = builder.create();
                alertDialog.show();
            }
        });

        //Hide progress dialog
        mDialog.hide();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored as a Serializable Integer and read back with a cast in onCreate.
        outState.putSerializable("selPosition", posIdx);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing here keeps the progress dialog's window from outliving the activity.
        mDialog.dismiss();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_save, menu);
        return true;
    }

    @Override
    public void onBackPressed() {
        // Closing without saving discards any unsaved edits in the text field.
        finish();
    }

    // ************************** Handle button click to pass message back to selected menu item *********************** //
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Duplicates the add button's save-and-confirm logic, so changes to one path need the same
        // change in the other.
        if(item.getItemId() == R.id.save){
            // Save note
            String note = editText_notes.getText().toString().replaceAll("\"", "");

            // Send comment to proper array

            if (posIdx == 999) {
                currMenuItem.setComment(note);
            } else {
                // ************** Add note to order array ******************* //
                MapsActivity.finalOrderArray.get(posIdx).get(0).setComment(note);
            }

            //Show success message
            AlertDialog.Builder builder = new AlertDialog.Builder(NotesActivity.this);
            builder.setTitle("Success");
            builder.setMessage("Note updated!");
            builder.setCancelable(true);
            builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.cancel();
                    // Close this screen
                    finish();
                }
            });
            AlertDialog alertDialog = builder.create();
            alertDialog.show();
        }
        // Every item, including save, also goes to the superclass handler.
        return super.onOptionsItemSelected(item);
    }
}
