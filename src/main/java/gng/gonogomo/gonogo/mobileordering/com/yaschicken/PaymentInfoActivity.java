/*
 * Collects a card from five fields, checks it, and builds the one map of card keys that both
 * CreateObjects.createCreditCards and the add-payment call take. A guest's card skips the cipher
 * and the server and goes straight into the payment list. A logged-in user's card is split and
 * encrypted first, then sent to the server. Its keys and other parts are written to settings only
 * after the reply supplies a methodID. Either path ends in cardAdded; a validation, cipher or
 * reply failure shows an alert and leaves the screen open with the typed fields intact.
 */
package gng.gonogomo.gonogo.mobileordering.com.yaschicken;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Checkout's "add card" where the location does not use Square. A guest's card goes into Helpers.paymentArray
 * with its plain number as raw code. A logged-in user's card is saved on the server with its number in three
 * AES pieces, the way Clover.buildCloverCardDict reads it back: the first six digits (rawCode) and the last four
 * (last4) under a key and iv kept in settings as key<methodID> / iv<methodID>, the digits between them in settings
 * as code<methodID> under the card's keyset and salt.
 */
public class PaymentInfoActivity extends AppCompatActivity {

    private EditText mEtNumber, mEtExpiry, mEtCvv, mEtZip, mEtName;
    /**
     * Shown only while the logged-in save waits for the server; it is not cancelable, so back
     * cannot dismiss it mid-request.
     */
    private ProgressDialog mDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_info);
        setTitle(R.string.add_card);

        mDialog = new ProgressDialog(this);
        mDialog.setMessage("Saving card...");
        mDialog.setCancelable(false);
        mDialog.setIndeterminate(true);

        mEtNumber = findViewById(R.id.eT_card_number);
        mEtExpiry = findViewById(R.id.eT_card_expiry);
        mEtCvv = findViewById(R.id.eT_card_cvv);
        mEtZip = findViewById(R.id.eT_card_zip);
        mEtName = findViewById(R.id.eT_card_name);

        findViewById(R.id.button_add_card).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addCard();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissed here so the dialog's window is not left attached once the activity is gone.
        mDialog.dismiss();
    }

    private void addCard() {
        // Spaces, dashes and any other non-digits are stripped, so "4000 1234-5678 9010" becomes
        // "4000123456789010"; every substring below works on these digits only.
        final String number = mEtNumber.getText().toString().replaceAll("[^0-9]", "");
        final String expiry = mEtExpiry.getText().toString().trim();
        final String cvv = mEtCvv.getText().toString().trim();
        final String zip = mEtZip.getText().toString().trim();
        String name = mEtName.getText().toString().trim();

        // At least 13 digits also keeps the split below valid with a non-empty middle: 13 digits
        // give pieces of 6, 3 and 4. The expiry must be exactly two digits, a slash and two
        // digits, which the later substring(3) relies on.
        if (number.length() < 13 || !expiry.matches("\\d\\d/\\d\\d") || cvv.equals("") || zip.equals("") || name.equals("")) {
            showAlert("Incomplete Card!", "Please enter the card number, the expiration as MM/YY, the CVV, the zip code and the name on the card.");
            return;
        }

        // The keys CreateObjects.createCreditCards reads
        final HashMap<String, String> card = new HashMap<>();
        card.put("cleanCardType", cardType(number));
        card.put("cleanFullName", name);
        // cleanLast4 stays in plain text for display in both paths; the logged-in path adds an
        // encrypted last4 beside it.
        card.put("cleanLast4", number.substring(number.length() - 4));
        card.put("cleanExDate", expiry);
        card.put("cvv", cvv);
        card.put("cardZip", zip);

        // Guest path: the full number stays in rawCode unencrypted, and nothing is sent to the
        // server or written to settings.
        if (!LoginActivity.globalLoggedIn) {
            card.put("rawCode", number);
            ArrayList<HashMap<String, Object>> rows = new ArrayList<>();
            // Copied into an Object-valued map because createCreditCards takes rows of that type,
            // while the card map is typed for the API call.
            rows.add(new HashMap<String, Object>(card));
            Helpers.paymentArray.addAll(CreateObjects.createCreditCards(rows));
            cardAdded();
            return;
        }

        // Four fresh 16-character strings per card: key and iv cover the first six and last four
        // digits, keyset and salt cover the middle digits.
        final String key = CreateObjects.createRandomStr(16);
        final String iv = CreateObjects.createRandomStr(16);
        final String keyset = CreateObjects.createRandomStr(16);
        final String salt = CreateObjects.createRandomStr(16);
        final String middle;
        try {
            // For a 16-digit number the pieces are indices 0–5, 6–11 and 12–15. Any cipher
            // exception aborts here, before anything is sent or stored.
            card.put("rawCode", encrypt(number.substring(0, 6), key, iv));
            card.put("last4", encrypt(number.substring(number.length() - 4), key, iv));
            middle = encrypt(number.substring(6, number.length() - 4), keyset, salt);
        } catch (Exception ex) {
            showAlert("Card Not Saved!", "We were unable to secure your card. Please try again.");
            return;
        }
        // keyset and salt go to the server with the card, while key and iv stay only on the
        // device, in settings.
        card.put("keyset", keyset);
        card.put("salt", salt);
        // userDetailDict must hold the id as a String for this cast to succeed.
        card.put("userid", (String) LoginActivity.userDetailDict.get("userid"));

        mDialog.show();
        WebServiceCalls.callToAPI("https://www.ordersupport.example/orderApiSecure/index.php/api/addPaymentMethod", card,
                new WebServiceCalls.VolleyCallback() {
                    @Override
                    public void onReturn(String response) {
                        // Hidden before parsing, so both the success path and the alert path run
                        // without it on screen.
                        mDialog.hide();
                        try {
                            // A reply without a desc object, methodID or token throws
                            // JSONException, and then nothing is written to settings.
                            JSONObject saved = new JSONObject(response).getJSONObject("desc");
                            String mid = saved.getString("methodID");

                            // Every entry is keyed by the server's methodID, so each saved card
                            // gets its own set of keys, and saving under the same methodID again
                            // overwrites them.
                            SharedPreferences.Editor editor = Helpers.settings.edit();
                            editor.putString("key" + mid, key);
                            editor.putString("iv" + mid, iv);
                            editor.putString("code" + mid, middle);
                            // Only the two digits after the slash are kept, so "MM/YY" gives "YY".
                            editor.putString("year" + mid, expiry.substring(3));
                            editor.putString("cardType" + mid, card.get("cleanCardType"));
                            editor.putString("addCode" + mid, cvv);
                            editor.putString("token" + mid, saved.getString("token"));
                            editor.putString("zip" + mid, zip);
                            // Address fields are written as empty strings because this screen
                            // collects no address.
                            editor.putString("address" + mid, "");
                            editor.putString("city" + mid, "");
                            editor.putString("state" + mid, "");
                            editor.apply();

                            cardAdded();
                        } catch (JSONException ex) {
                            showAlert("Card Not Saved!", "We were unable to save your card. If this problem persists, please contact support for assistance.");
                        }
                    }
                });
    }

    // Back to checkout, which selects the first card once it sees the flag.
    private void cardAdded() {
        Checkout_Activity.paymentMethodAdded = true;
        finish();
    }

    /**
     * Prefix rules are checked in order: 4 is Visa; 51–55 or 22–27 is MasterCard, so "5412…" and
     * "2221…" both match; 34 or 37 is Amex; any other leading 6 is Discover; everything else is
     * Other.
     */
    private static String cardType(String number) {
        if (number.startsWith("4")) return "Visa";
        if (number.matches("(5[1-5]|2[2-7]).*")) return "MasterCard";
        if (number.matches("3[47].*")) return "Amex";
        if (number.startsWith("6")) return "Discover";
        return "Other";
    }

    // The inverse of CreateObjects.decryptMsg: AES/CBC/PKCS5Padding, Base64 text.
    private static String encrypt(String text, String key, String iv) throws Exception {
        // The same key and iv pair encrypts both rawCode and last4. init throws unless the key
        // encodes to 16, 24 or 32 bytes and the iv to 16 bytes.
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes("UTF-8"), "AES"), new IvParameterSpec(iv.getBytes("UTF-8")));
        // NO_WRAP keeps the Base64 text on one line, so it goes into a request field or a settings
        // value unchanged.
        return Base64.encodeToString(cipher.doFinal(text.getBytes("UTF-8")), Base64.NO_WRAP);
    }

    private void showAlert(String title, String message) {
        // Used for every failure on this screen; OK only closes the dialog, so the entered values
        // remain for another try.
        new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                })
                .show();
    }
}
