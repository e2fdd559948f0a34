/*
 * Sends a transfer request when the button is tapped, carrying the user id, the partner id and the
 * two typed fields. The reply decides what the screen shows. On success the new wallet value is
 * written into the shared LoginActivity.userDetailDict, so other screens read the updated balance,
 * and the alert closes the activity on OK. Any other reply shows the server's desc and leaves the
 * form open for another try. The one progress dialog is shown before each request and hidden when
 * its reply arrives.
 */
package gng.gonogomo.gonogo.mobileordering.com.yaschicken;

import android.app.AlertDialog;
import android.app.Dialog;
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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Moves points from the user's wallet to another user, named by e-mail. The server refuses more
 * points than the balance or an unknown user, and the screen shows its answer.
 */
public class BalanceTransferActivity extends AppCompatActivity {
    private EditText eT_email, eT_points;
    private ProgressDialog mDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_balance_transfer);

        eT_email = (EditText) findViewById(R.id.editText_transfer_email);
        eT_points = (EditText) findViewById(R.id.editText_transfer_points);

        // One dialog is created and reused for every request, and it is non-cancelable so the user
        // cannot dismiss it while a reply is pending.
        mDialog = new ProgressDialog(this);
        mDialog.setMessage("Loading...");
        mDialog.setCancelable(false);
        mDialog.setIndeterminate(true);

        ((Button) findViewById(R.id.button_transfer)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendTransfer();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing here keeps the dialog window from outliving the destroyed activity.
        mDialog.dismiss();
    }

    private void sendTransfer() {
        mDialog.show();
        Map<String, String> params = new HashMap<String, String>();
        // String.valueOf turns a missing userid into the text "null" rather than throwing.
        params.put("userid", String.valueOf(LoginActivity.userDetailDict.get("userid")));
        params.put("partnerID", Constants.partnerID.toString());
        // Both fields go out exactly as typed, empty included, and the server's reply decides the
        // outcome.
        params.put("email", eT_email.getText().toString());
        params.put("points", eT_points.getText().toString());

        WebServiceCalls.callToAPI("https://www.ordering-support.example/api1909Secure/index.php/api/balanceTransfer", params, new WebServiceCalls.VolleyCallback() {
            @Override
            public void onReturn(String result) {
                // Hidden before parsing so the dialog goes away on every path below, error paths
                // included.
                mDialog.hide();
                try {
                    JSONObject jObject = new JSONObject(result);
                    // getString throws JSONException when "msg" is absent, which sends the reply
                    // to the catch branch.
                    if (jObject.getString("msg").equals("success")) {
                        // A non-integer wallet also throws JSONException, so the stored balance is
                        // updated only when the value is readable.
                        int wallet = jObject.getJSONObject("desc").getInt("wallet");
                        LoginActivity.userDetailDict.put("wallet", wallet);
                        showAlert("Success", "Transfer complete. Your balance is " + wallet + " " + Constants.loyaltyCurrency + ".", true);
                    } else {
                        showAlert("Uh Oh!", jObject.getString("desc"), false);
                    }
                } catch (JSONException ex) {
                    // A body that is not valid JSON is reported as a connectivity problem.
                    showAlert("Uh Oh!", "Please verify you have an active internet connection and try again.", false);
                }
            }
        });
    }

    /**
     * finishOnOk is true only for the success alert, so failures keep the user on the form.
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
        // AlertDialog creates its buttons during show(), so the recolouring has to come after it.
        alert.getButton(Dialog.BUTTON_POSITIVE).setTextColor(Color.BLACK);
    }
}
