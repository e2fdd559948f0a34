/*
 * Lists the user's saved payment cards and lets them remove one. Each onResume shows the loading
 * dialog and calls pullPaymentMethods, which fetches cards from HznCalls and then from Square, one
 * after the other, and then updates the views on the UI thread. The adapter holds no data of its
 * own and reads the shared Helpers.paymentArray each time it is asked, so any change to that list
 * appears only after notifyDataSetChanged. Both the trash icon and a long press lead to
 * showRemoveCardPrompt, which removes the card through Square or HznCalls depending on
 * getSquareVaulted. The single ProgressDialog is built in onCreate, shown and hidden around each
 * request, and dismissed in onDestroy.
 */
package gng.gonogomo.gonogo.mobileordering.com.yaschicken;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;

public class PaymentsActivity extends AppCompatActivity {

    /**
     * Used only by the adapter's exception log.
     */
    private final static String TAG = "PaymentsFragment";
    /**
     * Built in onCreate, which runs before onResume, so onResume can call show() on it directly.
     */
    private ProgressDialog mDialog;
    private ListView listview;
    /**
     * Created once for the activity and reused by every fetch; getCount and getView read
     * Helpers.paymentArray when they are called, so this adapter never holds a stale copy.
     */
    private CustomAdapter customAdapter = new CustomAdapter();
    private TextView mTvnoData;
    private ImageView mIvnoData;

    @Override
    public void onResume() {
        // onResume runs after onCreate and again each time the user comes back to this screen, so
        // the card list is fetched again on every return.
        super.onResume();
        mDialog.show();
        pullPaymentMethods();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payments);

        mDialog = new ProgressDialog(PaymentsActivity.this);
        mDialog.setMessage("Loading...");
        mDialog.setCancelable(false);
        mDialog.setIndeterminate(true);
        // onResume shows the dialog again right after this, so it stays up from creation until the
        // first fetch callback or the no-connection path hides it.
        mDialog.show();

        // Logs disk reads, disk writes and network access on this thread; penaltyLog only writes
        // log entries and does not throw.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().detectDiskReads().detectDiskWrites().detectNetwork().penaltyLog().build();
        StrictMode.setThreadPolicy(policy);
        //Grab UI Components
        mTvnoData = (TextView) findViewById(R.id.textView_no_data);
        mIvnoData = (ImageView) findViewById(R.id.imageView_no_data);

        //Save for reuse
        listview = (ListView) findViewById(R.id.lV_payments);

        // Stores the app's private "UserInfo" preferences in the static Helpers.settings, assigned
        // here before onResume starts the first fetch.
        Helpers.settings = getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // dismiss, not hide, releases the dialog's window with the activity; a dialog still
        // attached to a destroyed activity would leak its window.
        mDialog.dismiss();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_forgot_scan_info, menu);

        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Returns true so the inflated menu is always displayed unchanged.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the info icon is handled here; every item, including this one, is still passed to
        // the superclass.
        if (item.getItemId() == R.id.info_icon) {
            AlertDialog.Builder builder;
            builder = new AlertDialog.Builder(this);
            builder.setTitle("Info");
            builder.setMessage("To delete a card, tap the trash can icon next to the card information.\n\nYou can add a new card when you reach the Checkout screen by tapping on the green \"+\" button at the top of the \"Payments\" section.")
                    .setCancelable(false)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
            final AlertDialog alert = builder.create();
            alert.show();
            // getButton is only usable after show(), which is why the text colour is set after the
            // dialog appears.
            Button nbutton = alert.getButton(DialogInterface.BUTTON_POSITIVE);
            nbutton.setTextColor(Color.BLACK);
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds one row per card in Helpers.paymentArray, with a brand logo, the masked number, the
     * cardholder name, an optional location line and a trash button.
     */
    class CustomAdapter extends BaseAdapter {

        @Override
        public Object getItem(int position) {
            // No item object or id is exposed; the long-press listener and the trash button both
            // work with the row position alone.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public int getCount() {
            // The live size of the shared list, so the row count follows every add or remove once
            // the adapter is notified.
            return Helpers.paymentArray.size();
        }

        public View getView(final int pos, View convertView, ViewGroup parent) {
            View v = convertView;
            // Each call inflates a fresh row and does not reuse convertView. Any exception, such
            // as a position past the end of a list that has shrunk, is only logged. If the inflate
            // succeeded the partly filled row is returned; otherwise v is still convertView.
            try {
                //View to inflate in listview
                v = getLayoutInflater().inflate(R.layout.layout_listview_payments, null);
                ImageView mIVCardLogo = v.findViewById(R.id.imageView_card_logo);
                TextView mTVCardLast4 = v.findViewById(R.id.textView_card_last4);
                TextView mTVCardName = v.findViewById(R.id.textView_card_name);
                TextView mTVLocation = v.findViewById(R.id.textView_card_location);
                ImageButton mIBTrash = v.findViewById(R.id.imageButton_remove_payment);
                //Grab credit card struct and update UI
                CustomObjects.CreditCard currPayment = Helpers.paymentArray.get(pos);
                String mCardNameClean = currPayment.getCleanCardType();
                String mFullNameClean = currPayment.getCleanFullName();
                String mLastFourClean = currPayment.getCleanLast4();
                String mLocation = "";
                // The location line stays blank when the card has no location; otherwise it reads,
                // for example, "On file at: Downtown".
                if(!currPayment.getLocation().equals(""))
                    mLocation = "On file at: " + currPayment.getLocation();
                // Both spellings of MasterCard get the same logo, and any other type gets the
                // generic card icon. A null type would throw here and be caught below.
                switch (mCardNameClean) {
                    case "MasterCard":
                    case "Mastercard":
                        Glide.with(PaymentsActivity.this).load(R.drawable.mastercardicon).into(mIVCardLogo);
                        break;
                    case "Visa":
                        Glide.with(PaymentsActivity.this).load(R.drawable.visaicon).into(mIVCardLogo);
                        break;
                    case "Amex":
                        Glide.with(PaymentsActivity.this).load(R.drawable.americanexpressicon).into(mIVCardLogo);
                        break;
                    case "Discover":
                        Glide.with(PaymentsActivity.this).load(R.drawable.discovericon).into(mIVCardLogo);
                        break;
                    default:
                        Glide.with(PaymentsActivity.this).load(R.drawable.othercardicon).into(mIVCardLogo);
                        break;
                }
                // Twelve asterisks followed by the last four digits, for example "1234" becomes
                // "************1234".
                mTVCardLast4.setText("************" + mLastFourClean);
                mTVCardName.setText(mFullNameClean);
                mTVLocation.setText(mLocation);

                //Set our trash can listener
                mIBTrash.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showRemoveCardPrompt(pos);
                    }
                });
            } catch (Exception ex) {
                Log.d(TAG, "Exception: " + ex);
            }
            return v;
        }
    }

    /**
     * Asks the user to confirm removal of the card at paymentIdx. The index is read from
     * Helpers.paymentArray only when Delete is tapped, so it refers to whatever card sits at that
     * position at that moment.
     */
    private void showRemoveCardPrompt(final int paymentIdx) {
        androidx.appcompat.app.AlertDialog.Builder builder;
        builder = new androidx.appcompat.app.AlertDialog.Builder(PaymentsActivity.this);
        builder.setCancelable(false);
        builder.setTitle("CONFIRM DELETE!");
        builder.setMessage("Are you sure you would like to remove this card?");
        builder.setPositiveButton("Delete", new DialogInterface.OnClickListener() {
            // Checks connectivity first; without a connection it shows an alert and returns before
            // the loading dialog or any remote call is started.
            public void onClick(DialogInterface dialog, int id) {
                //Verify we have an internet connection
                if (!AccessUtility.checkInternetConnection(PaymentsActivity.this)) {
                    AlertDialog.Builder builder;
                    builder = new AlertDialog.Builder(PaymentsActivity.this);
                    builder.setTitle("No Internet Connection");
                    builder.setMessage("Please verify you have an active internet connection and try again.")
                            .setCancelable(false)
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });
                    final AlertDialog alert = builder.create();
                    alert.show();
                    Button nbutton = alert.getButton(DialogInterface.BUTTON_POSITIVE);
                    nbutton.setTextColor(Color.BLACK);
                    return;
                }

                // Shown before either remote call; each call's callback hides it again.
                mDialog.show();
                //Fire call to Square to remove card from file
                if(Helpers.paymentArray.get(paymentIdx).getSquareVaulted())
                    Square.removeSquarePaymentMethod(
                            Helpers.paymentArray.get(paymentIdx).getNtwkid(),
                            Helpers.paymentArray.get(paymentIdx).getToken(), paymentIdx, new Helpers.BoolCallback() {
                                @Override
                                public void onReturn(Boolean success) {
                                    // The list is redrawn on both outcomes, from whatever
                                    // Helpers.paymentArray holds after the call; only a failure
                                    // adds the error alert.
                                    customAdapter.notifyDataSetChanged();
                                    mDialog.hide();
                                    if (!success){
                                        AlertDialog.Builder builder;
                                        builder = new AlertDialog.Builder(PaymentsActivity.this);
                                        builder.setTitle("Uh oh!");
                                        builder.setMessage("We ran into some trouble when trying to remove this card, please try again. If the problem persists please contact support for assistance.")
                                                .setCancelable(false)
                                                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int id) {
                                                        dialog.cancel();
                                                    }
                                                });
                                        final AlertDialog alert = builder.create();
                                        alert.show();
                                    }
                                }
                            });
                else
                    HznCalls.removePaymentMethodFromList(paymentIdx, new Helpers.BoolCallback() {
                        @Override
                        public void onReturn(Boolean success) {
                            // This branch ignores the success flag: it refreshes the list and
                            // hides the dialog, and shows no error.
                            customAdapter.notifyDataSetChanged();
                            mDialog.hide();
                        }
                    });
            }
        })
                .setNegativeButton("Cancel ", new DialogInterface.OnClickListener() {
                    // Cancel has no action of its own; the button closes the dialog.
                    public void onClick(DialogInterface dialog, int id) {
                        //  Action for 'NO' Button
                    }
                });

        //Updating the color of the buttons
        final androidx.appcompat.app.AlertDialog alert = builder.create();
        // The button colours are set in onShow because the dialog's buttons only exist once it is
        // shown.
        alert.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface dialog) {

                Button nbutton = alert.getButton(DialogInterface.BUTTON_NEGATIVE);
                nbutton.setTextColor(Color.BLUE);

                Button pbutton = alert.getButton(DialogInterface.BUTTON_POSITIVE);
                pbutton.setTextColor(Color.BLUE);
            }
        });
        //Show alert prompt on creation complete
        alert.show();
    }

    //Fire request to load our payments into a listview
    private void pullPaymentMethods() {
        //Early exit if no internet connection
        if (!AccessUtility.checkInternetConnection(this)) {
            // Hides the dialog that onResume showed and returns without touching the list, so any
            // rows from an earlier fetch stay visible.
            mDialog.hide();
            AlertDialog.Builder builder;
            builder = new AlertDialog.Builder(this);
            builder.setTitle("No Internet Connection");
            builder.setMessage("Please verify you have an active internet connection and try again.")
                    .setCancelable(false)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
            final AlertDialog alert = builder.create();
            alert.show();
            Button nbutton = alert.getButton(DialogInterface.BUTTON_POSITIVE);
            nbutton.setTextColor(Color.BLACK);
            return;
        }
        //Fire request for payment methods
        HznCalls.fetchPaymentMethods(new Helpers.BoolCallback() {
            @Override
            public void onReturn(Boolean success) {
                // Square cards are fetched only after the HznCalls fetch returns. Neither success
                // flag is checked, so the list is built from whatever Helpers.paymentArray holds
                // after both calls.
                Square.fetchSquareCards(new Helpers.BoolCallback() {
                    @Override
                    public void onReturn(Boolean success) {
                        // runOnUiThread makes the view changes run on the main thread, whichever
                        // thread the callback arrives on.
                        runOnUiThread(new Runnable() {
                            public void run() {
                                // With no cards the list is hidden and the no-data text and image
                                // are shown instead; with one or more cards it is the other way
                                // round.
                                if (Helpers.paymentArray.size() > 0) {
                                    listview.setVisibility(View.VISIBLE);
                                    mTvnoData.setVisibility(View.GONE);
                                    mIvnoData.setVisibility(View.GONE);
                                }
                                else {
                                    listview.setVisibility(View.GONE);
                                    mTvnoData.setVisibility(View.VISIBLE);
                                    mIvnoData.setVisibility(View.VISIBLE);
                                }
                                mDialog.hide();
                                customAdapter.notifyDataSetChanged();
                                // The same adapter and a new long-press listener are attached
                                // after every fetch, replacing the previous listener.
                                listview.setAdapter(customAdapter);
                                listview.setLongClickable(true);
                                listview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                                    public boolean onItemLongClick(AdapterView<?> parent, View view, int pos, long id) {
                                        Helpers.giveHapticFeedback(view);
                                        // A long press opens the same prompt as the trash button;
                                        // returning true consumes the event so no click follows
                                        // it.
                                        showRemoveCardPrompt(pos);
                                        return true;
                                    }
                                });
                            }
                        });
                    }
                });
            }
        });
    }
}//End PaymentsActivity Class
