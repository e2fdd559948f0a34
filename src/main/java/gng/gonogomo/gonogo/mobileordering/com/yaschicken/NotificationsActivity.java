/*
 * Fetches the logged-in user's notifications from a server and lists each message with its sent
 * date. onCreate shows a loading dialog, binds the views and calls getNotificationData. That
 * method sends the user and partner ids through WebServiceCalls.callToAPI. Its callback fills the
 * parallel lists notificationsArray and datesArray from the response's "desc" array, then attaches
 * the adapter through setupList or shows the no-data views. CustomAdapter reads both lists by
 * position, so they must grow together.
 */
package gng.gonogomo.gonogo.mobileordering.com.yaschicken;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationsActivity extends AppCompatActivity {

    private ListView listview;
    private ProgressDialog mDialog;
    /**
     * Replaced by a new instance in onCreate before any use.
     */
    private CustomAdapter customAdapter = new CustomAdapter();
    private TextView mTvnoData;
    private ImageView mIvnoData;
    private String url = "";
    private Integer queryNum;

    /**
     * Static, so each response overwrites the same object shared by all instances of this
     * activity.
     */
    private static JSONObject jObject = new JSONObject();
    private static JSONArray jArray = new JSONArray();

    /**
     * Parallel lists: index i in notificationsArray and in datesArray describe the same
     * notification.
     */
    private ArrayList<String> notificationsArray = new ArrayList<>();
    private ArrayList<String> datesArray = new ArrayList<>();

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mDialog.dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Set view
        setContentView(R.layout.activity_notifications);

        //Show progress dialog
        mDialog = new ProgressDialog(this);
        mDialog.setMessage("Loading...");
        mDialog.setCancelable(false);
        mDialog.setIndeterminate(true);
        // Goes through runOnUiThread, so the dialog is shown on the UI thread.
        showDialog();

        // Initialize views
        mTvnoData = (TextView) findViewById(R.id.textView_no_data);
        mIvnoData = (ImageView) findViewById(R.id.imageView_no_data);
        listview = (ListView) findViewById(R.id.lv_notifications);
        customAdapter = new CustomAdapter();

        //Get notifications from server
        getNotificationData();
    }

    // Method to set data in listview
    public void setupList() {

        // Set adapter and define what happens on long press
        listview.setAdapter(customAdapter);
        listview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // A long press only redraws the list and returns true to consume the event.
                customAdapter.notifyDataSetChanged();
                return true;
            }
        });
        //Hide dialog
        hideDialog();
    }

    private void getNotificationData() {

        //Initialize arrayLists
        notificationsArray.clear();
        datesArray.clear();

        //Build api parameters
        Map<String, String> params = new HashMap<>();
        // The user id comes from LoginActivity's static detail map and must be a String, or the
        // cast throws.
        params.put("userID", (String) LoginActivity.userDetailDict.get("userid"));
        params.put("partnerID", Constants.partnerID.toString());

        String url = "https://www.ordering-api.example/mobileApiSecure/index.php/api/pullUserNotifications";

        //Call API
        WebServiceCalls.callToAPI(url, params, new WebServiceCalls.VolleyCallback() {
            @Override
            public void onReturn(String result) {
                // An empty response, a JSON error and an empty "desc" array all end in the same
                // no-data state.
                if (!result.equals("")) {
                    try {
                        // Get server response
                        jObject = new JSONObject(result);

                        //Initialize UI components and objects
                        String resultStr = jObject.getString("msg");
                        // This local array shadows the static jArray field, which stays unchanged.
                        JSONArray jArray = jObject.getJSONArray("desc");

                        ArrayList<HashMap<String, Object>> breakList = Helpers.breakJsonArray(jArray);

                        if (breakList.size() > 0) {
                            for (int i = 0; i < breakList.size(); i++) {
                                HashMap<String, Object> breakItem = breakList.get(i);
                                String message = (String) breakItem.get("message");
                                String sentOn = (String) breakItem.get("sentOn");
                                // Adding to both lists in the same step keeps them equal in length
                                // for the adapter.
                                notificationsArray.add(message);
                                datesArray.add(sentOn);
                            }

                            // Handle list view
                            setupList();
                        } else {

                            listview.setVisibility(View.GONE);
                            mTvnoData.setVisibility(View.VISIBLE);
                            mIvnoData.setVisibility(View.VISIBLE);
                        }

                    } catch (JSONException e) {
                        listview.setVisibility(View.GONE);
                        mTvnoData.setVisibility(View.VISIBLE);
                        mIvnoData.setVisibility(View.VISIBLE);
                    }

                } else {

                    listview.setVisibility(View.GONE);
                    mTvnoData.setVisibility(View.VISIBLE);
                    mIvnoData.setVisibility(View.VISIBLE);

                }
                // End loading dialog
                hideDialog();
            }
        });
    }

    //Method to show loading dialog
    private void showDialog() {
        NotificationsActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mDialog.show();
            }
        });
    }

    //Method to hide loading dialog
    private void hideDialog() {
        // Posting to the UI thread lets this be called from the network callback as well as from
        // the UI thread.
        NotificationsActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mDialog.hide();
            }
        });
    }

    // Customize adapter
    class CustomAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return notificationsArray.size();
        }

        @Override
        public Object getItem(int position) {
            // Rows are built directly from position, so getItem and getItemId return fixed
            // placeholders.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            // A fresh row is inflated on every call, so the recycled view passed in is never
            // reused.
            view = getLayoutInflater().inflate(R.layout.layout_listview_notifications, parent, false);

            TextView textView_notification = (TextView) view.findViewById(R.id.textView_notification);
            TextView textView_date = (TextView) view.findViewById(R.id.textView_date);

            //Set texts
            textView_notification.setText(notificationsArray.get(position));
            // Relies on datesArray having an entry at every index valid for notificationsArray.
            textView_date.setText(datesArray.get(position));

            return view;
        }
    }
}
