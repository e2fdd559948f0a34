/*
 * Loyalty screen that shows the user's points balance, a badge for new offers and a list of
 * redeemable rewards, with buttons to the earn, rewards and balance transfer screens. onCreate
 * reads the wallet entry of the shared LoginActivity.userDetailDict into balance and wires the
 * views. onStart fetches the reward list from the server, and its reply replaces the static
 * redeemArray and attaches the list adapter. onResume refreshes the user details and redraws the
 * total. The balance field is shared by the adapter, which recolours rewards costing more than it,
 * and by the row click handler, which blocks them. One progress dialog is shown while loading,
 * hidden when the balance callback or the reward list finishes, and dismissed in onDestroy.
 */
package gng.gonogomo.gonogo.mobileordering.com.yaschicken;

import android.animation.ValueAnimator;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoyaltyActivity extends AppCompatActivity {

    private static final String TAG = "LoyaltyActivity";
    private SharedPreferences settings;
    private ImageView iV_icon, iV_icon_left, iV_icon_right, iV_Logo, iV_balance_transfer_icon, imageView_loyalty_bg;
    private Button earnBtn, rewardsBtn, btn_balance_transfer;
    /**
     * Start value of the count-up in runAnimation, and the balance until onCreate parses the
     * wallet.
     */
    private Integer initialValue = 0;
    /**
     * Points balance as a whole number, taken from the wallet entry of
     * LoginActivity.userDetailDict and compared against each reward's ptCost by the adapter and
     * the row click handler.
     */
    private Integer balance = initialValue;
    private TextView tV_pointsTotal, currencyLabel, tV_rewards_TEXT, tV_balance_transfer_text;
    private Button badge_lbl;
    private Typeface loyaltyFont, rewardsTextFont;
    /**
     * One progress dialog reused for every load; hideDialog only hides it, so onDestroy dismisses
     * it.
     */
    private ProgressDialog mDialog;
    private FirebaseAnalytics mFirebaseAnalytics;


    @Override
    public void onResume() {
        super.onResume();
        // Raising the flag first makes updateUserBalance below take its refresh branch, so every
        // return to this screen fetches fresh user details.
        MapsActivity.refreshLoyalty = true;
        showDialog();
        // The badge uses the cached newOfferCt; the refresh branch of updateUserBalance updates
        // only the total, not the badge.
        updateBadgeImages();
        updateUserBalance();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loyalty);
        settings = getSharedPreferences("UserInfo", MODE_PRIVATE);

        mDialog = new ProgressDialog(this);
        mDialog.setMessage("Loading...");
        // Not cancelable, so Back cannot dismiss it while data loads; only hideDialog clears it.
        mDialog.setCancelable(false);
        mDialog.setIndeterminate(true);
        showDialog();

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        // Kept if every conversion below throws, for example when the dictionary itself is
        // missing.
        String balanceString = "0";
        try {
            // Three-step conversion of the wallet value: toString, then an Integer cast, then
            // String.valueOf, each failed step logging a SELECT_CONTENT analytics event whose
            // ITEM_ID names that step. A null wallet throws at the first two steps and
            // String.valueOf turns it into "null".
            balanceString = LoginActivity.userDetailDict.get("wallet").toString();
        }
        catch(Exception e1)
        {
            Bundle params = new Bundle();   // Track exception issues with 'toString()'

            params.putString(FirebaseAnalytics.Param.ITEM_ID, "toString cast failed");
            mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);
            try {
                balanceString = Integer.toString((Integer) LoginActivity.userDetailDict.get("wallet"));  // Fall back to Integer.toString(int)
            }
            catch(Exception e2)
            {
                Bundle params2 = new Bundle();
                params2.putString(FirebaseAnalytics.Param.ITEM_ID, "Integer.toString failed");
                mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params2);
                try {
                    balanceString = String.valueOf(LoginActivity.userDetailDict.get("wallet"));  // Fall back to String.valueOf(obj)
                }
                catch(Exception e3)
                {
                    Bundle params3 = new Bundle();
                    params3.putString(FirebaseAnalytics.Param.ITEM_ID, "String.valueOf failed");
                    mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params3);
                }
            }
        }

        // A missing wallet ("null") starts at 0; any other text must be a plain integer such as
        // "250", since parseInt throws on anything else, decimals included.
        if (balanceString.equals("null")) {
            balance = 0;
        } else {
            balance = Integer.parseInt(balanceString);
        }

        //Set Features of Loyalty Card
        tV_pointsTotal = (TextView) findViewById(R.id.textView_points_total);
        iV_icon = (ImageView) findViewById(R.id.imageView_icon);
        iV_icon_left = (ImageView) findViewById(R.id.imageView_left);
        iV_icon_right = (ImageView) findViewById(R.id.imageView_right);
        earnBtn = (Button) findViewById(R.id.button_earn);
        rewardsBtn = (Button) findViewById(R.id.button_rewards);
        currencyLabel = (TextView) findViewById(R.id.currencyLabel);
        iV_Logo = (ImageView) findViewById(R.id.imageView_sombrero);
        tV_rewards_TEXT = (TextView) findViewById(R.id.textView5_rewards_TEXT);
        badge_lbl = (Button) findViewById(R.id.badge_lbl);
        btn_balance_transfer = (Button) findViewById(R.id.btn_balance_transfer);
        iV_balance_transfer_icon = (ImageView) findViewById(R.id.iV_balance_transfer_icon);
        tV_balance_transfer_text = (TextView) findViewById(R.id.tV_balance_transfer_text);
        imageView_loyalty_bg = (ImageView) findViewById(R.id.imageView_loyalty_bg);

        iV_Logo.setVisibility(View.GONE);

        // The brand icon is loaded through Glide only when Constants.hasLoyaltyIcon is set;
        // otherwise GONE removes it from the layout.
        if(Constants.hasLoyaltyIcon)
        {
            Glide.with(this)
                    .load(R.drawable.co_loyalty_icon)
                    .into(iV_icon);

            iV_icon.setVisibility(View.VISIBLE);
        }
        else
        {
            iV_icon.setVisibility(View.GONE);
        }

        // INVISIBLE, unlike GONE, keeps the transfer controls' space, so the surrounding layout
        // does not move when the feature is off.
        if(Constants.showBalTferBtn)
        {
            btn_balance_transfer.setVisibility(View.VISIBLE);
            iV_balance_transfer_icon.setVisibility(View.VISIBLE);
            tV_balance_transfer_text.setVisibility(View.VISIBLE);
        }
        else
        {
            btn_balance_transfer.setVisibility(View.INVISIBLE);
            iV_balance_transfer_icon.setVisibility(View.INVISIBLE);
            tV_balance_transfer_text.setVisibility(View.INVISIBLE);
        }

        if(Constants.hasLoyaltyBgImage)
        {
            imageView_loyalty_bg.setVisibility(View.VISIBLE);
        }
        else
        {
            imageView_loyalty_bg.setVisibility(View.GONE);
        }

        // The side icons stay hidden except while runAnimation makes them visible.
        iV_icon_left.setVisibility(View.INVISIBLE);
        iV_icon_right.setVisibility(View.INVISIBLE);
        currencyLabel.setText("POINTS");
        loyaltyFont = Typeface.createFromAsset(getAssets(), "font/HelveticaNeue.otf");
        rewardsTextFont = Typeface.createFromAsset(getAssets(), "font/HelveticaNeue.otf");
        tV_pointsTotal.setTypeface(loyaltyFont);
        // Sizes come from Constants in scaled pixels, so they follow the user's font-size setting.
        tV_pointsTotal.setTextSize(TypedValue.COMPLEX_UNIT_SP, Constants.loyaltyFontSize.floatValue());
        tV_rewards_TEXT.setTypeface(rewardsTextFont);
        tV_rewards_TEXT.setTextSize(TypedValue.COMPLEX_UNIT_SP, Constants.loyaltyRewardsLabelFontSize.floatValue());

        // Only visibility changes; the click listener below is still attached, but a GONE button
        // cannot be tapped.
        if (!Constants.showEarn) {
            earnBtn.setVisibility(View.GONE);
        }

        earnBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LoyaltyActivity.this, ScanViewActivity.class);
                startActivity(intent);
            }
        });

        rewardsBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Connectivity is checked before opening RewardsActivity; hideDialog clears the
                // loading dialog so it does not stay up under the alert.
                if (!AccessUtility.checkInternetConnection(LoyaltyActivity.this)) {
                    hideDialog();
                    final AlertDialog.Builder builder = new AlertDialog.Builder(LoyaltyActivity.this);
                    builder.setTitle("No Internet Connection");
                    builder.setMessage("Please verify you have an active internet connection and try again.").setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
                    AlertDialog alert = builder.create();
                    alert.show();
                    // getButton returns null before show(), so the colour can only be set after
                    // the dialog is shown.
                    alert.getButton(Dialog.BUTTON_POSITIVE).setTextColor(Color.BLACK);
                } else {
                    Intent intent = new Intent(LoyaltyActivity.this, RewardsActivity.class);
                    startActivity(intent);
                }
            }
        });

        btn_balance_transfer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When Constants.requiresProfileChg is set, the user goes to the profile screen
                // instead of the transfer screen.
                if (Constants.requiresProfileChg)
                {
                    LoyaltyActivity.this.segueUpdateProfile();
                }
                else
                {
                    Intent intent = new Intent(LoyaltyActivity.this, BalanceTransferActivity.class);
                    startActivity(intent);
                }
            }
        });

        // Replaces the adapter made by the field initializer; the list receives it only in
        // setupList, after the rewards reply arrives.
        listview = (ListView) findViewById(R.id.lv_market_rewards);
        customAdapter = new CustomAdapter();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_forgot_to_scan, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem itemFTS = menu.findItem(R.id.forgot_to_scan);

        // The forgot-to-scan item inflated in onCreateOptionsMenu is shown only when
        // Constants.forgotToScan is set.
        if (Constants.forgotToScan) {
            itemFTS.setVisible(true);
        } else {
            itemFTS.setVisible(false);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.forgot_to_scan) {
            // Only a logged-in user gets through; the static locationsArray is assigned as the
            // business list before the screen starts.
            if (LoginActivity.globalLoggedIn) {
                ForgotToScanActivity.businessArray = locationsArray;
                Intent intent = new Intent(this, ForgotToScanActivity.class);
                startActivity(intent);
            }
        }
        // Every item, handled or not, also goes to the superclass.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Opened by the transfer button and by UpdateProfileButtonListener.
     */
    final void segueUpdateProfile()
    {
        Intent intent = new Intent(this, UpdateProfileActivity.class);
        startActivity(intent);
    }

    /**
     * Dialog button listener that opens the profile screen, then dismisses the dialog it belongs
     * to.
     */
    class UpdateProfileButtonListener implements DialogInterface.OnClickListener {
        public void onClick(DialogInterface dialog, int which) {
            segueUpdateProfile();
            dialog.dismiss();
        }
    }

    /**
     * Dialog button listener that cancels the dialog, which also fires any cancel listener set on
     * it.
     */
    class CancelButtonListener implements DialogInterface.OnClickListener {
        public void onClick(DialogInterface dialog, int which) {
            dialog.cancel();
        }
    }

    /**
     * Puts the wallet balance into the total. With MapsActivity.refreshLoyalty set, it clears the
     * flag and refreshes the user dictionary from the server, updating the total in the callback;
     * otherwise it reads the cached dictionary at once.
     */
    private void updateUserBalance() {

        if (MapsActivity.refreshLoyalty) {
            showDialog();
            // Clearing the flag before the request means a second call before the reply takes the
            // cached branch instead of starting another refresh.
            MapsActivity.refreshLoyalty = false;

            // Without userid or token the session cannot be refreshed, so the user is logged out,
            // the globals are reset and MapsActivity is opened.
            if(LoginActivity.userDetailDict.get("userid") == null || LoginActivity.userDetailDict.get("token") == null)
            {
                Helpers.setLoggedOut();
                Helpers.resetGlobalVariables();

                Intent intent = new Intent(this, MapsActivity.class);
                startActivity(intent);
            }
            else {
                // The callback ignores completed and re-reads the wallet either way, so a failed
                // refresh shows whatever the dictionary still holds.
                MapsActivity.refreshUserDetailDict(new Helpers.BoolCallback() {
                    @Override
                    public void onReturn(Boolean completed) {

                        // Same three-step wallet conversion as onCreate, with the same analytics
                        // events.
                        String balanceString = "0";
                        try {
                            balanceString = LoginActivity.userDetailDict.get("wallet").toString();
                        }
                        catch(Exception e1)
                        {
                            Bundle params = new Bundle();
                            params.putString(FirebaseAnalytics.Param.ITEM_ID, "toString cast failed");
                            mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);
                            try {
                                balanceString = Integer.toString((Integer) LoginActivity.userDetailDict.get("wallet"));  // Fall back to Integer.toString(int)
                            }
                            catch(Exception e2)
                            {
                                Bundle params2 = new Bundle();
                                params2.putString(FirebaseAnalytics.Param.ITEM_ID, "Integer.toString failed");
                                mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params2);
                                try {
                                    balanceString = String.valueOf(LoginActivity.userDetailDict.get("wallet"));    // Fall back to String.valueOf(obj)
                                }
                                catch(Exception e3)
                                {
                                    Bundle params3 = new Bundle();
                                    params3.putString(FirebaseAnalytics.Param.ITEM_ID, "String.valueOf failed");
                                    mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params3);
                                }
                            }
                        }

                        // "null" (no wallet) keeps the balance shown before.
                        if (!balanceString.equals("null")) {
                            balance = Integer.parseInt(balanceString);
                        }

                        String balanceStr;
                        try {
                            balanceStr = String.valueOf(balance);
                        } catch (Exception e) {
                            balanceStr = balance.toString();
                        }
                        tV_pointsTotal.setText(balanceStr);

                        // Redraws the reward rows so each ptCost is compared against the new
                        // balance; in the refresh path the dialog is hidden only here.
                        customAdapter.notifyDataSetChanged();
                        hideDialog();
                    }
                });
            }
        } else {
            // Cached path: no request is made, and the dictionary is read as it stands.
            String balanceString = "0";
            try {
                balanceString = LoginActivity.userDetailDict.get("wallet").toString();
            }
            catch(Exception e1)
            {
                Bundle params = new Bundle();
                params.putString(FirebaseAnalytics.Param.ITEM_ID, "toString cast failed");
                mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);
                try {
                    balanceString = Integer.toString((Integer) LoginActivity.userDetailDict.get("wallet"));  // Fall back to Integer.toString(int)
                }
                catch(Exception e2)
                {
                    Bundle params2 = new Bundle();
                    params2.putString(FirebaseAnalytics.Param.ITEM_ID, "Integer.toString failed");
                    mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params2);
                    try {
                        balanceString = String.valueOf(LoginActivity.userDetailDict.get("wallet"));    // Fall back to String.valueOf(obj)
                    }
                    catch(Exception e3)
                    {
                        Bundle params3 = new Bundle();
                        params3.putString(FirebaseAnalytics.Param.ITEM_ID, "String.valueOf failed");
                        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params3);
                    }
                }
            }

            // Here a "null" wallet is treated as a failed connection: the dialog is hidden, and
            // the alert's OK closes the screen with finish().
            if (!balanceString.equals("null")) {
                balance = Integer.parseInt(balanceString);

                String balanceStr;
                try {
                    balanceStr = String.valueOf(balance);
                } catch (Exception e) {
                    balanceStr = balance.toString();
                }
                tV_pointsTotal.setText(balanceStr);


                // The badge is redrawn too, from the same cached dictionary.
                updateBadgeImages();
            } else {
                hideDialog();
                final AlertDialog.Builder alertDialog = new AlertDialog.Builder(LoyaltyActivity.this);
                alertDialog.setTitle("No Internet Connection");
                alertDialog.setMessage("Please verify you have an active internet connection and try again.").setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        finish();
                    }
                });
                AlertDialog alertDialogObject = alertDialog.create();
                alertDialogObject.show();
                alertDialogObject.getButton(Dialog.BUTTON_POSITIVE).setTextColor(Color.BLACK);
            }
        }
    }

    /**
     * Posted to the UI thread so network callbacks can call it; on the UI thread, runOnUiThread
     * runs it at once.
     */
    private void showDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mDialog.show();
            }
        });
    }

    /**
     * hide() keeps the dialog for the next showDialog; the dismiss in onDestroy releases it.
     */
    private void hideDialog() {
        runOnUiThread(new Runnable() {
            public void run() {
                mDialog.hide();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing removes the dialog's window with the activity; a dialog still showing at
        // destroy would leak its window.
        mDialog.dismiss();
    }

    /**
     * Shows the count from newOfferCt on the badge, so 3 shows "3"; null, 0 or a negative count
     * hides it. The cast expects an Integer and throws on other number types such as Long.
     */
    public void updateBadgeImages() {
        Integer newToUpdate = (Integer) LoginActivity.userDetailDict.get("newOfferCt");

        if (newToUpdate != null) {
            if (newToUpdate > 0)//when newToUpdate is <= 0 then do not show badge icon
            {
                badge_lbl.setText(newToUpdate.toString());
                badge_lbl.setVisibility(View.VISIBLE);
            } else {
                badge_lbl.setVisibility(View.INVISIBLE);
            }
        } else {
            badge_lbl.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Attaches the adapter and the row click handler once a rewards reply has filled redeemArray,
     * then hides the loading dialog. Each successful reply calls it again, replacing the listener.
     */
    public void setupList() {
        listview.setAdapter(customAdapter);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                //Start a new intent or a dialog that allows the user to purchase an item or needs more points activities here
                //This is the onclick listener for the listview of rewards
                Integer rewardCost = Integer.parseInt(redeemArray.get(position).get("ptCost").toString());
                // Stored statically before either branch, so the tapped row's index is already set
                // when VoucherActivity starts.
                selectedIdx = position;

                // Only a strictly greater cost is blocked: ptCost 300 with balance 250 shows the
                // prompt, while 250 with 250 opens VoucherActivity.
                if (rewardCost > balance) {
                    insuffBalPrompt();
                } else {
                    Intent intent = new Intent(LoyaltyActivity.this, VoucherActivity.class);
                    startActivity(intent);
                }
            }
        });
        hideDialog();
    }

    /**
     * Modal notice for a reward costing more than the balance; OK only dismisses it.
     */
    public void insuffBalPrompt()
    {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Uh Oh!");
        builder.setMessage("You need more POINTS to redeem this reward.").setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
        alert.getButton(Dialog.BUTTON_POSITIVE).setTextColor(Color.BLACK);
    }

    /**
     * Endpoint of the last request, set in getLoyaltyRewards.
     */
    private String url = "";
    private CustomAdapter customAdapter = new CustomAdapter();
    private ListView listview;
    /**
     * Tags which request is in flight: getLoyaltyRewards sets 1, and queryResponseHandler acts on
     * a reply only while it is 1.
     */
    private Integer queryNum;
    /**
     * Static, so the last parsed reply is shared by every instance of this screen.
     */
    private static JSONObject jObject = new JSONObject();
    private static JSONArray jArray = new JSONArray();
    /**
     * Rewards from the last successful reply, each map read here for "item" and "ptCost". It is
     * public and static, outlives this activity and is replaced whole on each success.
     */
    public static ArrayList<HashMap<String, Object>> redeemArray = new ArrayList<HashMap<String, Object>>();
    private ArrayList<HashMap<String, Object>> resultArray = new ArrayList<HashMap<String, Object>>();
    /**
     * Row last tapped in the rewards list, kept static so it stays readable after VoucherActivity
     * opens.
     */
    public static Integer selectedIdx = 0;
    /**
     * Business list handed to ForgotToScanActivity from the options menu.
     */
    public static ArrayList<HashMap<String, Object>> locationsArray = new ArrayList<HashMap<String, Object>>();

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, before onResume, so the reward list is fetched again each time the
        // screen returns to view; listview already exists because onCreate ran first.
        getLoyaltyRewards();
    }

    /**
     * Fetches the partner's custom rewards. Without a connection it shows an alert and hides the
     * loading dialog and the list; otherwise it sends partnerID through WebServiceCalls.callToAPI
     * and passes the reply string to queryResponseHandler.
     */
    private void getLoyaltyRewards() {
        Map<String, String> params = new HashMap<String, String>();

        // Make sure internet connection is still available before making the request
        if (!AccessUtility.checkInternetConnection(this)) {
            final AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("No Internet Connection");
            builder.setMessage("Please verify you have an active internet connection and try again.").setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            AlertDialog alert = builder.create();
            alert.show();
            alert.getButton(Dialog.BUTTON_POSITIVE).setTextColor(Color.BLACK);
            hideDialog();
            listview.setVisibility(View.GONE);
        } else {
            // Set before the call so the reply is recognised as this rewards request.
            queryNum = 1;

            url = "https://www.ordering-support.example/api1909Secure/index.php/api/pullCustomLoyaltyRewards";

            params.put("partnerID", Constants.partnerID.toString());

            WebServiceCalls.callToAPI(url, params, new WebServiceCalls.VolleyCallback() {
                @Override
                public void onReturn(String result) {
                    queryResponseHandler(result);
                }
            });
        }
    }

    /**
     * Adapter over the static redeemArray. It reads the list directly, so notifyDataSetChanged
     * after a balance change is enough to recolour the rows.
     */
    class CustomAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return redeemArray.size();
        }

        @Override
        public Object getItem(int position) {
            // Rows are read straight from redeemArray by position, so getItem and getItemId return
            // fixed values.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated on every call, so each starts with the layout's colours and
            // only the short-of-points case has to be set.
            View view = getLayoutInflater().inflate(R.layout.layout_listview_market_rewards, parent, false);
            TextView textView_loyalty_name = (TextView) view.findViewById(R.id.textView_loyalty_name);
            TextView textView_loyalty_points = (TextView) view.findViewById(R.id.textView_loyalty_points);
            TextView textView_currency = (TextView) view.findViewById(R.id.textView_currency);

            //CHANGE THE COLOR OF THE TEXT IF THE USER DOES NOT HAVE ENOUGH POINTS
            Integer rewardCost = Integer.parseInt(redeemArray.get(position).get("ptCost").toString());
            // For example, ptCost "300" against balance 250 gives both labels the
            // insufficient-points colour; at 250 or less the layout colours stay.
            if (rewardCost > balance) {
                textView_loyalty_name.setTextColor(getResources().getColor(R.color.loyaltyInsufficientPointsColor));
                textView_loyalty_points.setTextColor(getResources().getColor(R.color.loyaltyInsufficientPointsColor));
            }

            textView_loyalty_name.setText(redeemArray.get(position).get("item").toString());
            textView_loyalty_points.setText(redeemArray.get(position).get("ptCost").toString());
            textView_currency.setText("POINTS");

            return view;
        }
    }

    /**
     * Counts the total up from initialValue to balance over one second, for example 0 to 250. At
     * the same time the icon grows to three times its size over one second and shrinks back over
     * the next, for two seconds in all. The pivot is the view's centre.
     */
    void runAnimation() {
        // This will animate the tick number going up
        // ends at actual tick number

        ValueAnimator animator = ValueAnimator.ofInt(initialValue, balance);
        animator.setDuration(1000);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                tV_pointsTotal.setText(animation.getAnimatedValue().toString());
            }
        });
        animator.start();

        //Animates the Icon to stamp the number
        iV_icon_left.setVisibility(View.VISIBLE);
        iV_icon_right.setVisibility(View.VISIBLE);


        ScaleAnimation scale = new ScaleAnimation(1f, 3f, 1f, 3f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scale.setDuration(1000);

        ScaleAnimation returnScale = new ScaleAnimation(3f, 1f, 3f, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        returnScale.setDuration(1000);
        // The offset holds the shrink back until the growth ends; without it both scales would run
        // together.
        returnScale.setStartOffset(1000);

        // true makes every child share the set's linear interpolator.
        AnimationSet scaleAnimation = new AnimationSet(true);
        scaleAnimation.setInterpolator(new LinearInterpolator());

        //add all to the animation
        scaleAnimation.addAnimation(scale);
        scaleAnimation.addAnimation(returnScale);

        //run animation
        iV_icon.startAnimation(scaleAnimation);
        // startAnimation returns at once, so the side icons are hidden again as the animation
        // begins, not when it ends.
        iV_icon_left.setVisibility(View.INVISIBLE);
        iV_icon_right.setVisibility(View.INVISIBLE);
    }

    /**
     * Handles the rewards reply only when queryNum is 1 and the body is not empty. Both "msg" and
     * a "desc" array must be present, or a JSONException is thrown and dropped, leaving the list
     * as it was; only msg "success" replaces redeemArray and calls setupList.
     */
    private void queryResponseHandler(String result) {
        if (queryNum == 1 && !result.equals("")) {
            try {
                jObject = new JSONObject(result);
                String status = jObject.getString("msg");
                // Read before the status check, so a reply without a desc array ends in the catch
                // whatever msg holds.
                JSONArray jsonArrayDesc = jObject.getJSONArray("desc");
                if (status.equals("success")) {
                    redeemArray = Helpers.breakJsonArray(jsonArrayDesc);
                    setupList();
                }
            } catch (JSONException ex) {
            }
        }
    }

}
