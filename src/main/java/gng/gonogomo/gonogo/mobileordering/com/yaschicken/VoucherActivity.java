/*
 * Shows one voucher in the voucher font, in one of two modes chosen by the static fromRewards
 * flag, which the caller sets before starting the screen. In offer mode it only shows the static
 * offer's texts and its expiration. In reward mode it shows the selected reward's item and point
 * cost, then immediately posts a redemption. A successful answer stores the new wallet balance in
 * LoginActivity.userDetailDict and fills in the code and balance; any other answer shows an alert
 * that closes the screen. onDestroy sets the flag back to false, so the next start defaults to
 * reward mode.
 */
package gng.gonogomo.gonogo.mobileordering.com.yaschicken;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows an offer picked on RewardsActivity (fromRewards, offer), or redeems the reward picked on
 * the loyalty card (LoyaltyActivity.redeemArray at selectedIdx) and shows its voucher code.
 */
public class VoucherActivity extends AppCompatActivity {
    /**
     * Static, so it outlives this activity; onDestroy resets it to false.
     */
    public static Boolean fromRewards = false;
    /**
     * Must be non-null whenever fromRewards is true, since onCreate calls its getters without a
     * check.
     */
    public static CustomObjects.UserOffer offer;
    private ProgressDialog mDialog;
    /**
     * tV_expire does double duty: the expiration line in offer mode and the wallet balance once a
     * reward is redeemed.
     */
    private TextView tV_title, tV_desc, tV_expire, tV_code;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_voucher);

        tV_title = (TextView) findViewById(R.id.textView_voucher_title);
        tV_desc = (TextView) findViewById(R.id.textView_voucher_desc);
        tV_expire = (TextView) findViewById(R.id.textView_voucher_expire);
        tV_code = (TextView) findViewById(R.id.textView_voucher_code);

        Typeface voucherFont = Typeface.createFromAsset(getAssets(), Constants.voucherFont);
        tV_title.setTypeface(voucherFont);
        tV_title.setTextSize(TypedValue.COMPLEX_UNIT_SP, Constants.voucherFontSize);
        tV_desc.setTypeface(voucherFont);
        tV_desc.setTextSize(TypedValue.COMPLEX_UNIT_SP, Constants.voucherFontDescSize);
        tV_code.setTypeface(voucherFont);
        tV_code.setTextSize(TypedValue.COMPLEX_UNIT_SP, Constants.voucherFontSize);

        mDialog = new ProgressDialog(this);
        mDialog.setMessage("Loading...");
        mDialog.setCancelable(false);
        mDialog.setIndeterminate(true);

        if (fromRewards) {
            tV_title.setText(offer.getDescription());
            tV_desc.setText(offer.getLongDescription());
            String expire = "No Expiration";
            if (offer.getExpirationDate() != null) {
                // Locale.US fixes the pattern's digits and separators whatever the phone's locale:
                // two-digit month and day and a four-digit year, with leading zeros.
                expire = "Expires: " + new SimpleDateFormat("MM/dd/yyyy", Locale.US).format(offer.getExpirationDate());
            }
            tV_expire.setText(expire);
        } else {
            // Precondition: selectedIdx is a valid index into redeemArray, and the entry holds
            // non-null "item", "ptCost" and "id" values, or toString throws.
            HashMap<String, Object> reward = LoyaltyActivity.redeemArray.get(LoyaltyActivity.selectedIdx);
            tV_title.setText(reward.get("item").toString());
            tV_desc.setText(reward.get("ptCost").toString() + " " + Constants.loyaltyCurrency);
            // Redemption starts as soon as the screen opens; this screen asks for no confirmation.
            redeemReward(reward);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cleared so that a later start without the flag set opens in reward mode.
        fromRewards = false;
        mDialog.dismiss();
    }

    /**
     * The server takes the reward's points from the wallet and answers with the new balance and
     * the voucher code. A refusal shows the server's message and OK closes the screen.
     */
    private void redeemReward(HashMap<String, Object> reward) {
        mDialog.show();
        Map<String, String> params = new HashMap<String, String>();
        // String.valueOf accepts any stored type; a missing userid is sent as the text "null".
        params.put("userid", String.valueOf(LoginActivity.userDetailDict.get("userid")));
        params.put("partnerID", Constants.partnerID.toString());
        params.put("rewardID", reward.get("id").toString());

        WebServiceCalls.callToAPI("https://www.ordering-support.example/api1909Secure/index.php/api/redeemLoyaltyReward", params, new WebServiceCalls.VolleyCallback() {
            @Override
            public void onReturn(String result) {
                mDialog.hide();
                // Kept when the body is not JSON or has no "desc". For example, the "" passed on a
                // network failure fails to parse and shows this text.
                String message = "Please verify you have an active internet connection and try again.";
                try {
                    JSONObject jObject = new JSONObject(result);
                    if (jObject.getString("msg").equals("success")) {
                        JSONObject desc = jObject.getJSONObject("desc");
                        // If a success answer lacks "wallet" or "code", the JSONException falls
                        // through to the alert with the default text. A missing "code" means the
                        // wallet has already been stored.
                        LoginActivity.userDetailDict.put("wallet", desc.getInt("wallet"));
                        tV_code.setText(desc.getString("code"));
                        tV_expire.setText("Balance: " + desc.getInt("wallet") + " " + Constants.loyaltyCurrency);
                        // Returning here skips the alert, so the screen stays open showing the
                        // code.
                        return;
                    }
                    // On a refusal, "desc" holds the server's own explanation, which replaces the
                    // default message.
                    message = jObject.getString("desc");
                } catch (JSONException ex) {
                }
                final AlertDialog.Builder builder = new AlertDialog.Builder(VoucherActivity.this);
                builder.setTitle("Uh Oh!");
                builder.setMessage(message).setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        // OK closes the screen, because no voucher code was obtained.
                        finish();
                    }
                });
                AlertDialog alert = builder.create();
                alert.show();
                // The button is styled after show(), since it exists only once the dialog has been
                // shown.
                alert.getButton(Dialog.BUTTON_POSITIVE).setTextColor(Color.BLACK);
            }
        });
    }
}
