/*
 * Shows the locations in businessArray as a single-choice list; the send button posts the chosen
 * location's ntwkid, the user's id, the partner id and the typed visit date, receipt number and
 * amount to the server. The callback parses the reply. On success it stores the new wallet in
 * LoginActivity.userDetailDict and shows a dialog whose OK closes the screen; otherwise a dialog
 * shows the server's message or a connection hint, and the form stays open. One non-cancelable
 * progress dialog covers the request; the callback hides it and onDestroy dismisses it.
 */
package gng.gonogomo.gonogo.mobileordering.com.yaschicken;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Claims the points of a visit that was not scanned: the user picks the location from
 * businessArray (set by LoyaltyActivity), gives the visit's date, receipt number and amount, and
 * the server adds the points and answers with the balance.
 */
public class ForgotToScanActivity extends AppCompatActivity {
    /**
     * Static and shared, so it must be filled before this screen starts. Each map needs
     * "loc_shortName", "businesslocation" and "ntwkid", and list row i is businessArray entry i.
     */
    public static ArrayList<HashMap<String, Object>> businessArray = new ArrayList<HashMap<String, Object>>();
    private ListView listview;
    private EditText eT_date, eT_receipt, eT_amount;
    private ProgressDialog mDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_to_scan);

        listview = (ListView) findViewById(R.id.lv_forgot_scan_locations);
        eT_date = (EditText) findViewById(R.id.editText_visit_date);
        eT_receipt = (EditText) findViewById(R.id.editText_receipt_num);
        eT_amount = (EditText) findViewById(R.id.editText_receipt_amount);

        mDialog = new ProgressDialog(this);
        mDialog.setMessage("Loading...");
        // Not cancelable, so Back cannot close it; only the callback's hide() or onDestroy removes
        // it.
        mDialog.setCancelable(false);
        mDialog.setIndeterminate(true);

        ArrayList<String> names = new ArrayList<String>();
        for (HashMap<String, Object> location : businessArray) {
            // The label joins two values with " - ", so {"loc_shortName": "Main",
            // "businesslocation": "Downtown"} shows as "Main - Downtown"; a missing key shows as
            // the text "null".
            names.add(location.get("loc_shortName") + " - " + location.get("businesslocation"));
        }
        // Single-choice mode is what lets getCheckedItemPosition() in sendClaim return the one
        // chosen row.
        listview.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listview.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_single_choice, names));

        ((Button) findViewById(R.id.button_send_claim)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendClaim();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses the dialog so its window is not left behind if the screen closes while a
        // request is still running.
        mDialog.dismiss();
    }

    private void sendClaim() {
        int position = listview.getCheckedItemPosition();
        // INVALID_POSITION means no row is checked, so nothing is sent and the progress dialog is
        // never shown.
        if (position == ListView.INVALID_POSITION) {
            showAlert("Uh Oh!", "Please choose the location you visited.", false);
            return;
        }
        mDialog.show();
        Map<String, String> params = new HashMap<String, String>();
        // String.valueOf turns a missing userid into the text "null" rather than throwing.
        params.put("userid", String.valueOf(LoginActivity.userDetailDict.get("userid")));
        params.put("partnerID", Constants.partnerID.toString());
        // toString() throws NullPointerException if the chosen location has no "ntwkid" key.
        params.put("ntwkid", businessArray.get(position).get("ntwkid").toString());
        // The three fields are sent as typed, with no checking here.
        params.put("visitDate", eT_date.getText().toString());
        params.put("receiptNum", eT_receipt.getText().toString());
        params.put("amount", eT_amount.getText().toString());

        WebServiceCalls.callToAPI("https://www.ordering-support.example/api1909Secure/index.php/api/forgotToScan", params, new WebServiceCalls.VolleyCallback() {
            @Override
            public void onReturn(String result) {
                mDialog.hide();
                try {
                    JSONObject jObject = new JSONObject(result);
                    // On "success", "desc" is an object holding "points" and "wallet"; otherwise
                    // "desc" is the message to show. A reply that isn't JSON, or that lacks a key,
                    // throws JSONException and gets the connection message.
                    if (jObject.getString("msg").equals("success")) {
                        JSONObject desc = jObject.getJSONObject("desc");
                        // Stores the new balance in the shared user dictionary, so screens that
                        // read "wallet" from it see the new balance.
                        LoginActivity.userDetailDict.put("wallet", desc.getInt("wallet"));
                        // With points 10 and wallet 120, this reads "10 X added. Your balance is
                        // 120 X.", where X is Constants.loyaltyCurrency; finishOnOk is true, so OK
                        // closes the screen.
                        showAlert("Success", desc.getInt("points") + " " + Constants.loyaltyCurrency + " added. Your balance is " + desc.getInt("wallet") + " " + Constants.loyaltyCurrency + ".", true);
                    } else {
                        showAlert("Uh Oh!", jObject.getString("desc"), false);
                    }
                } catch (JSONException ex) {
                    showAlert("Uh Oh!", "Please verify you have an active internet connection and try again.", false);
                }
            }
        });
    }

    /**
     * Not cancelable, so only OK closes it. finishOnOk is true only for the success dialog, so the
     * errors leave the form open for another try.
     */
    private void showAlert(String title, String message, final boolean finishOnOk) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(message).setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
                if (finishOnOk) {
                    finish();
                }
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
        // AlertDialog creates its buttons in show(), so getButton must come after show() or it
        // returns null.
        alert.getButton(Dialog.BUTTON_POSITIVE).setTextColor(Color.BLACK);
    }
}
