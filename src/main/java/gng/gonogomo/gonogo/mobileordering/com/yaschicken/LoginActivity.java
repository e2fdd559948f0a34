/*
 * Signs a user in with an e-mail and password. The submit button checks both fields, shows a
 * blocking progress dialog and calls the static login. Its callback then shows an alert on
 * failure, returns to the checkout, or opens the map screen. login sends the credentials with the
 * partner id and rebuilds userDetailDict from the answer through setUserDetails. On success it
 * copies the tokens into Helpers.jwt and saves the login. login and setUserDetails touch only
 * static state, so MapsActivity calls them without this screen open.
 */
package gng.gonogomo.gonogo.mobileordering.com.yaschicken;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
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
 * Logs a user in with e-mail and password. The user's details stay in userDetailDict and the tokens
 * in Helpers.jwt for every later user call.
 */
public class LoginActivity extends AppCompatActivity {

    /**
     * Shared across screens. It holds the fields of the answer's "desc" object; token,
     * refreshToken, userid and firstName are the keys read in these files.
     */
    public static HashMap<String, Object> userDetailDict = new HashMap<>();
    /**
     * MapsActivity reads this to choose between Log In and Sign Out and to send guests here before
     * the user-only screens.
     */
    public static boolean globalLoggedIn = false;
    /**
     * When true, a successful login closes this screen back to its caller instead of opening the
     * map. It is reset on that path, so a later login goes to the map again.
     */
    public static boolean loginFromCheckout = false;

    private EditText eT_email, eT_password;
    private ProgressDialog mDialog;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mDialog.dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        setTitle("Log In");

        mDialog = new ProgressDialog(this);
        mDialog.setMessage("Logging in...");
        mDialog.setCancelable(false);
        mDialog.setIndeterminate(true);

        eT_email = (EditText) findViewById(R.id.eT_login_email);
        eT_password = (EditText) findViewById(R.id.eT_login_password);

        Button loginBtn = (Button) findViewById(R.id.button_login_submit);
        loginBtn.setBackgroundColor(Helpers.localButtonBackgroundColor);
        loginBtn.setTextColor(Helpers.localButtonTextColor);
        loginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The e-mail is trimmed but the password is not, so spaces typed in a password are
                // sent as they are.
                String email = eT_email.getText().toString().trim();
                String password = eT_password.getText().toString();
                // The check runs after trimming, so an e-mail made only of spaces counts as
                // missing.
                if (email.equals("") || password.equals("")) {
                    showAlert("Missing Information", "Please enter your e-mail and password.");
                    return;
                }

                // The dialog cannot be cancelled, so the form stays covered until the callback
                // hides it.
                mDialog.show();
                login(email, password, new Helpers.BoolCallback() {
                    @Override
                    public void onReturn(Boolean success) {
                        mDialog.hide();
                        if (!success) {
                            showAlert("Login Failed", "The e-mail or password is not correct.");
                        } else if (loginFromCheckout) {
                            // Checkout refetches the user's cards and offers in its onResume.
                            loginFromCheckout = false;
                            finish();
                        } else {
                            Intent intent = new Intent(LoginActivity.this, MapsActivity.class);
                            // With CLEAR_TOP, a map screen already in the back stack is brought
                            // forward and the screens above it are removed, instead of a second
                            // map screen being stacked.
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                            finish();
                        }
                    }
                });
            }
        });
    }

    /**
     * Logs in on the server. Also used at start for a login that Helpers.setLoggedIn saved.
     */
    public static void login(final String email, final String password, final Helpers.BoolCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("email", email);
        params.put("password", password);
        params.put("partnerID", Constants.partnerID.toString());

        WebServiceCalls.callToAPI("https://www.ordering-api.example/mobileApiSecure/index.php/api/userLogin", params, new WebServiceCalls.VolleyCallback() {
            @Override
            public void onReturn(String result) {
                // The dict is cleared before parsing, so a failed login leaves it empty rather
                // than holding an earlier user's fields. MapsActivity treats an empty dict as a
                // reason to log in again.
                userDetailDict.clear();
                boolean success = setUserDetails(result);
                if (success) {
                    Helpers.jwt.setToken((String) userDetailDict.get("token"));
                    Helpers.jwt.setRefreshToken((String) userDetailDict.get("refreshToken"));
                    // The login is saved only on success, so MapsActivity can repeat it at start
                    // when the saved logged_in setting is true.
                    Helpers.setLoggedIn(email, password);
                }
                callback.onReturn(success);
            }
        });
    }

    /**
     * Puts the user object of a {"msg":"success","desc":{...}} answer into userDetailDict.
     */
    public static boolean setUserDetails(String result) {
        try {
            JSONObject jObject = new JSONObject(result);
            // Non-JSON text, a missing msg or desc, or any msg other than "success" gives false.
            // putAll merges into what the dict already holds, and only login clears it first.
            if (jObject.getString("msg").equals("success")) {
                userDetailDict.putAll(Helpers.breakJsonObject(jObject.getJSONObject("desc")));
                return true;
            }
        } catch (JSONException e) {}
        return false;
    }

    private void showAlert(String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(message).setCancelable(false).setPositiveButton("OK", null);
        AlertDialog alert = builder.create();
        alert.show();
        // getButton returns the button only once the dialog is shown, so the colour is set after
        // show.
        alert.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.BLACK);
    }
}
