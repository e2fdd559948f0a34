/*
 * Shows the user's reward offers and, depending on how the screen was opened, either applies one
 * to checkout or opens its voucher screen. The static flag fromPayScreentoReward decides. When it
 * is set, onCreate reuses Checkout_Activity.userOffers, and tapping a valid offer writes its id
 * into Checkout_Activity.activeReward and closes the screen. When it is not set, offers are
 * fetched through HznCalls and stored into Checkout_Activity.userOffers, and a tap opens
 * VoucherActivity if Constants.showEarn is on. onCreate also marks offers as read in the
 * background and resets the new-offer count, and onDestroy clears the flag.
 */
package gng.gonogomo.gonogo.mobileordering.com.yaschicken;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class RewardsActivity extends AppCompatActivity {
    private ProgressDialog mDialog;
    private ListView listview;
    /**
     * Set by the calling screen before this activity starts and cleared in onDestroy, so a later
     * visit fetches offers again unless the caller sets it once more.
     */
    public static Boolean fromPayScreentoReward = false;
    final private CustomAdapter customAdapter = new CustomAdapter();
    /**
     * Used only in getView, which switches it to "MM/dd/yyyy" before formatting, so the pattern
     * given here is never used for output in this class.
     */
    final private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
    private TextView mTvnoData;
    private ImageView mIvnoData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The default bar colour comes from resources and is replaced by the configured
        // navColor_app value when one is present.
        int color = AppApplication.getContext().getResources().getColor(R.color.navigationBarBackground);

        //attempt to grab color from cached config
        if (MapsActivity.ntwkConstants != null && MapsActivity.ntwkConstants.size() > 0) {
            String navColor = MapsActivity.ntwkConstants.get("navColor_app");
            // The literal text "null" is treated as no value, the same as an empty string.
            if (navColor != null && !navColor.equals("null") && !navColor.equals("")) {
                String[] rgbValues = navColor.split(",");
                // Expects "r,g,b" in decimal, for example "255,128,0" becomes "#ff8000". A value
                // with fewer than three parts or a non-numeric part throws here, and nothing in
                // onCreate catches it.
                String colorString = String.format("#%02x%02x%02x", Integer.valueOf(rgbValues[0]), Integer.valueOf(rgbValues[1]), Integer.valueOf(rgbValues[2]));
                color = Color.parseColor(colorString);
            }
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(color);
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null)
                actionBar.setBackgroundDrawable(new ColorDrawable(color));
        }

        // The content view is set after the window and action bar colours are applied.
        setContentView(R.layout.activity_rewards);

        //Setup views/listeners
        mTvnoData = (TextView) findViewById(R.id.textView_no_data);
        mIvnoData = (ImageView) findViewById(R.id.imageView_no_data);
        listview = (ListView) findViewById(R.id.lv_rewards);

        //Setup loading dialog
        mDialog = new ProgressDialog(this);
        mDialog.setMessage("Loading...");
        mDialog.setCancelable(false);
        mDialog.setIndeterminate(true);
        // Called on the main thread, so runOnUiThread runs the show immediately.
        showDialog();

        //If we came from Payment screen, skip fetch call and just use rewards arrayList stored in Checkout_Activity
        if (fromPayScreentoReward)
            setupList();
        else
            getRewardData();

        // Runs markOffersAsRead on AsyncTask's background executor so onCreate is not held up by
        // the request; it runs whichever branch above was taken.
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                markOffersAsRead();
            }
        });
        //Reset count in userDetailDict after user visits RewardsActivity
        LoginActivity.userDetailDict.put("newOfferCt", 0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the flag so the next visit fetches offers again unless the caller sets it once
        // more.
        fromPayScreentoReward = false;
        mDialog.dismiss();
    }

    //Simple callback wrapper for rewards list
    private void getRewardData() {
        // Whatever list comes back replaces Checkout_Activity.userOffers, and setupList then
        // builds the view from it.
        HznCalls.fetchUserOffers(
                "",
                "",
                new ArrayList<>(), new Helpers.OffersCallback() {
                    @Override
                    public void onReturn(ArrayList<CustomObjects.UserOffer> offers) {
                        Checkout_Activity.userOffers = offers;
                        setupList();
                    }
                });
    }

    /**
     * Needs Checkout_Activity.userOffers to be non-null. With one or more offers it attaches the
     * adapter and the tap handler; with none it shows the no-data views. The loading dialog is
     * hidden in both cases.
     */
    private void setupList() {
        //Verify we received at least one reward
        if (Checkout_Activity.userOffers.size() > 0) {
            listview.setAdapter(customAdapter);
            listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parentAdapter, View view, int position, long id) {
                    // The flag is read when the user taps, not when the list is built.
                    if (fromPayScreentoReward) {

                        // Only the id is copied and the promo-code flag is cleared before finish()
                        // returns to the calling screen.
                        if (Checkout_Activity.userOffers.get(position).isValid()) {

                            Checkout_Activity.activeReward.setId(Checkout_Activity.userOffers.get(position).getId());
                            Checkout_Activity.activeReward.setPromoCode(false);
                            finish();
                        } else {
                            // An invalid offer leaves activeReward untouched and explains why in
                            // an alert.
                            String message = Helpers.getInvalidRewardMessage(Checkout_Activity.userOffers.get(position));
                            AlertDialog.Builder builder;
                            builder = new AlertDialog.Builder(RewardsActivity.this);
                            builder.setTitle("Unavailable");
                            builder.setMessage(message).setCancelable(false)
                                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.cancel();
                                        }
                                    });
                            final AlertDialog alert = builder.create();
                            alert.show();
                            Button nbutton = alert.getButton(DialogInterface.BUTTON_POSITIVE);
                            nbutton.setTextColor(Color.BLACK);
                        }

                    } else {
                        //Open the voucher screen for the selected offer
                        if(Constants.showEarn) {
                            // The static fields are set before startActivity so VoucherActivity
                            // can read the chosen offer. When showEarn is off, a tap does nothing.
                            VoucherActivity.fromRewards = true;
                            VoucherActivity.offer = Checkout_Activity.userOffers.get(position);
                            Intent i = new Intent(RewardsActivity.this, VoucherActivity.class);
                            startActivity(i);
                        }

                    }
                }
            });
        } else {
            // The list gets no adapter in this case, so only the no-data text and image are
            // visible.
            mTvnoData.setVisibility(View.VISIBLE);
            mIvnoData.setVisibility(View.VISIBLE);
        }

        // Goes through runOnUiThread because setupList can also run inside the network callback.
        hideDialog();
    }

    class CustomAdapter extends BaseAdapter {

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public int getCount() {
            return Checkout_Activity.userOffers.size();
        }

        public View getView(int pos, View convertView, ViewGroup parent) {

            // Inflating against parent with attachToRoot false applies the row's layout
            // parameters; a new row is inflated on every call and convertView is never reused.
            View v = getLayoutInflater().inflate(R.layout.layout_listview_rewards, parent, false);

            TextView reward_name = (TextView) v.findViewById(R.id.textView_reward_name);
            TextView expiration_date = (TextView) v.findViewById(R.id.textView_reward_expiration);
            TextView valid_locations_txtview = (TextView) v.findViewById(R.id.textView_location);

            StringBuilder strbuild = new StringBuilder();
            //Grab our offer from the list
            CustomObjects.UserOffer offer = Checkout_Activity.userOffers.get(pos);
            // The short description becomes the title, and the long description starts the text
            // shown in the location field.
            String name = offer.getDescription();
            String longName = offer.getLongDescription();
            strbuild.append(longName);

            ArrayList<HashMap<String, Object>> offerLocationsList = offer.getOfferLocationMappings();
            // Null or empty mappings fall to "All Participating Locations". One mapping adds a
            // single "Valid at:" line. Two or more add a line for each, followed by a combined
            // list.
            if (offerLocationsList != null && offerLocationsList.size() > 0) {
                //Handle displaying names of valid locations
                if (offerLocationsList.size() > 1) {
                    //More than one location, setup to concat all locations and append at end of long name
                    StringBuilder strbuildValidLocations = new StringBuilder();
                    // For two entries, A with business location "Main" and B with none, the text
                    // becomes the long description followed by "\nValid at: A (Main)\nValid at:
                    // B\nValid at the following locations: A (Main)\nB". If the first entry has no
                    // usable name, the next name still gets a leading newline because i is not 0.
                    for (int i = 0; i < offerLocationsList.size(); i++) {
                        String locationName = (String) offerLocationsList.get(i).get("locationName");
                        String businessLocation = (String) offerLocationsList.get(i).get("businessLocation");
                        // A name that is null, empty or "null" drops the entry. The business
                        // location is added in parentheses only when the name itself is usable.
                        if (locationName != null && !locationName.equals("") && !locationName.equals("null")) {
                            if (businessLocation != null && !businessLocation.equals("") && !businessLocation.equals("null"))
                                locationName = locationName + " (" + businessLocation + ")";
                        } else {
                            locationName = "";
                        }
                        if (!locationName.equals(""))
                            strbuild.append("\nValid at: " + locationName);
                        if (!locationName.equals(""))
                            if (i == 0) {
                                strbuildValidLocations.append(locationName);
                            } else {
                                strbuildValidLocations.append("\n" + locationName);
                            }
                    }
                    strbuild.append("\nValid at the following locations: " + strbuildValidLocations);
                    valid_locations_txtview.setText(strbuild);
                } else {
                    //Single location valid
                    String locationName = (String) offerLocationsList.get(0).get("locationName");
                    String businessLocation = (String) offerLocationsList.get(0).get("businessLocation");
                    if (locationName != null && !locationName.equals("") && !locationName.equals("null")) {
                        if (businessLocation != null && !businessLocation.equals("") && !businessLocation.equals("null")) {
                            locationName = locationName + " (" + businessLocation + ")";
                        }
                    } else {
                        locationName = "";
                    }
                    if (!locationName.equals(""))
                        strbuild.append("\nValid at: " + locationName);
                }
            } else {
                //If no valid locations, assume valid everywhere
                strbuild.append("\nValid at: All Participating Locations");
            }
            // Stays "No Expiration" when the offer has no date; otherwise it shows
            // month/day/four-digit year.
            String expire = "No Expiration";
            //Check if reward has an expiration date
            if (offer.getExpirationDate() != null) {
                sdf.applyPattern("MM/dd/yyyy");
                expire = sdf.format(offer.getExpirationDate());
            }
            valid_locations_txtview.setText(strbuild);
            //Update text/ui depending on whether or not offer is valid
            if (offer.isValid()) {
                reward_name.setTextColor(Color.BLACK);
            } else {
                reward_name.setTextColor(Color.GRAY);
                valid_locations_txtview.setText(R.string.not_valid);
            }
            reward_name.setText(name);
            expiration_date.setText(expire);
            return v;
        }
    }//END customAdapter Class

    //Mark all fetched offers as read
    private void markOffersAsRead() {
        //Build params map for the endpoint
        Map<String, String> markAsReadParams = new HashMap<>();
        // The user id is cast from userDetailDict and partnerID is converted with toString; these
        // two values are the only request parameters.
        markAsReadParams.put("userid", (String) LoginActivity.userDetailDict.get("userid"));
        markAsReadParams.put("partnerID", Constants.partnerID.toString());
        //Fire request to endpoint to mark offers as read
        WebServiceCalls.callToAPI(
                "https://www.ordering-support.example/orderApiSecure/index.php/api/markOffersAsRead",
                markAsReadParams,
                new WebServiceCalls.VolleyCallback() {
                    // The response body is ignored, so neither success nor failure changes
                    // anything on screen.
                    @Override
                    public void onReturn(String bodyStr) {

                        //do nothing...
                    }
                });
    }

    /**
     * Both helpers post to the UI thread, so they can be called from network callbacks. hide keeps
     * the dialog for reuse, and onDestroy dismisses it.
     */
    private void showDialog() {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mDialog.show();
            }
        });
    }

    private void hideDialog() {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mDialog.hide();
            }
        });
    }
}//END RewardsActivity Class
