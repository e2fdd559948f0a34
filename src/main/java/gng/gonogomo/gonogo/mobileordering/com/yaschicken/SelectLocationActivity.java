/*
 * Builds a two-line list row per location, with its short name above the street, city, state and
 * zip. Rows follow the order of the locations list, so a tapped position is that location's index
 * there. A tap stores the index, updates the location-dependent globals, empties the upsell list,
 * and starts SelectFoodActivity once pullLocationDetails reports back.
 */
package gng.gonogomo.gonogo.mobileordering.com.yaschicken;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Lists the locations of the business in MapsActivity.orderDetailDict. The one picked becomes
 * SelectFoodActivity.locationIdx and its menu opens once its hours and order types are loaded, as
 * Order Now does for a single location.
 */
public class SelectLocationActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_location);

        // The cast is unchecked; each map needs the keys read below, and a missing value shows up
        // as the text "null" in the address line.
        ArrayList<HashMap<String, Object>> locations = (ArrayList<HashMap<String, Object>>) MapsActivity.orderDetailDict.get("locations");
        ArrayList<HashMap<String, String>> rows = new ArrayList<>();
        for (HashMap<String, Object> loc : locations) {
            HashMap<String, String> row = new HashMap<>();
            row.put("name", (String) loc.get("loc_shortName"));
            row.put("address", loc.get("businesslocation") + "\n" + loc.get("City") + ", " + loc.get("StateAbb") + " " + loc.get("businessZip"));
            rows.add(row);
        }

        ListView listview = (ListView) findViewById(R.id.lV_select_location);
        listview.setAdapter(new SimpleAdapter(this, rows, android.R.layout.simple_list_item_2,
                new String[]{"name", "address"}, new int[]{android.R.id.text1, android.R.id.text2}));
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SelectFoodActivity.locationIdx = position;
                Helpers.setLocationConstants();
                // Upsells of a previously chosen location are cleared before the new location's
                // details load.
                MapsActivity.upsellArray.clear();
                MapsActivity.pullLocationDetails(new Helpers.BoolCallback() {
                    @Override
                    public void onReturn(Boolean typesFound) {
                        // The menu opens whatever typesFound reports; the flag is not read here.
                        startActivity(new Intent(SelectLocationActivity.this, SelectFoodActivity.class));
                    }
                });
            }
        });
    }
}
