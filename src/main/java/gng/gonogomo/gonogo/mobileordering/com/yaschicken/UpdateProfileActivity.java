/*
 * Fills four fields from the shared user map when the screen opens and, on Save, posts the trimmed
 * values with the user's id and token to the profile endpoint. An empty field stops the save with
 * an alert before any request is made. The answer goes to LoginActivity.setUserDetails, and its
 * boolean result picks the alert; on success the stored login is also rewritten. OK on the success
 * alert closes the screen, while an error alert leaves it open for another try.
 */
package gng.gonogomo.gonogo.mobileordering.com.yaschicken;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * Shows the logged-in user's details from LoginActivity.userDetailDict and saves changes on the
 * server and in that map.
 */
public class UpdateProfileActivity extends AppCompatActivity {

    private EditText eT_firstName, eT_lastName, eT_email, eT_phone;
    /**
     * Built once in onCreate, shown for the length of a save request and dismissed in onDestroy.
     */
    private ProgressDialog mDialog;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the loader with the screen, so a dialog still showing when the activity is
        // destroyed does not outlive its window.
        mDialog.dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_profile);
        setTitle("Update Profile");

        mDialog = new ProgressDialog(this);
        mDialog.setMessage("Saving...");
        mDialog.setCancelable(false);
        // Not cancelable, so the user cannot dismiss the loader and tap Save again while a request
        // is running.
        mDialog.setIndeterminate(true);

        eT_firstName = (EditText) findViewById(R.id.eT_first_name);
        eT_lastName = (EditText) findViewById(R.id.eT_last_name);
        eT_email = (EditText) findViewById(R.id.eT_profile_email);
        eT_phone = (EditText) findViewById(R.id.eT_profile_phone);

        HashMap<String, Object> user = LoginActivity.userDetailDict;
        // A key that is absent or mapped to null shows as an empty field, instead of the text
        // "null" or a NullPointerException from toString.
        eT_firstName.setText(user.get("firstName") == null ? "" : user.get("firstName").toString());
        eT_lastName.setText(user.get("lastName") == null ? "" : user.get("lastName").toString());
        eT_email.setText(user.get("email") == null ? "" : user.get("email").toString());
        eT_phone.setText(user.get("phone") == null ? "" : user.get("phone").toString());

        Button saveBtn = (Button) findViewById(R.id.button_save_profile);
        saveBtn.setBackgroundColor(Helpers.localButtonBackgroundColor);
        saveBtn.setTextColor(Helpers.localButtonTextColor);
        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveProfile();
            }
        });
    }

    private void saveProfile() {
        // Kept final so the callback rewrites the saved login with the same trimmed e-mail that
        // was sent.
        final String email = eT_email.getText().toString().trim();
        Map<String, String> params = new HashMap<>();
        // The casts assume userid and token are stored as Strings; any other type throws
        // ClassCastException here, before the request is built.
        params.put("userid", (String) LoginActivity.userDetailDict.get("userid"));
        params.put("token", (String) LoginActivity.userDetailDict.get("token"));
        params.put("firstName", eT_firstName.getText().toString().trim());
        params.put("lastName", eT_lastName.getText().toString().trim());
        params.put("email", email);
        params.put("phone", eT_phone.getText().toString().trim());

        // The values are already trimmed, so a field holding only spaces counts as empty: a first
        // name of "  " becomes "" and blocks the save.
        if (params.get("firstName").equals("") || params.get("lastName").equals("") || email.equals("") || params.get("phone").equals("")) {
            showAlert("Missing Information", "Please fill in every field.", false);
            return;
        }

        mDialog.show();
        WebServiceCalls.callToAPI("https://www.ordering-api.example/mobileApiSecure/index.php/api/updateUserProfile", params, new WebServiceCalls.VolleyCallback() {
            @Override
            public void onReturn(String result) {
                // hide, not dismiss, so the same dialog can be shown again by the next save.
                mDialog.hide();
                if (LoginActivity.setUserDetails(result)) {
                    // The saved login follows a changed e-mail, so the next start logs in again.
                    Helpers.setLoggedIn(email, Helpers.settings.getString("Password", ""));
                    showAlert("Success", "Your profile was updated!", true);
                } else {
                    showAlert("Error", "Unable to update your profile. " + Constants.CONTACT_SUPPORT_PHRASE, false);
                }
            }
        });
    }

    /**
     * finishOnOk is true only for the success alert, so errors and missing fields keep the user on
     * the form.
     */
    private void showAlert(String title, String message, final boolean finishOnOk) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(message).setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                if (finishOnOk) {
                    finish();
                }
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
        // The button is looked up after show(), since an AlertDialog's buttons exist only once it
        // has been shown.
        alert.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.BLACK);
    }
}
