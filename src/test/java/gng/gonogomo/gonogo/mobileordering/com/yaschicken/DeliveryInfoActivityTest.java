/*
 * Drives DeliveryInfoActivity through the order types the order type screen passes to it: delivery
 * addresses, curbside vehicles and custom fields. Each test opens the screen with open, which
 * picks a row and order type through OrderTypeActivityTest's helpers and starts the activity from
 * the intent that screen sends. Results are read from the activity's static fields, its list rows,
 * the dialogs it shows and the intent it starts next. Background work is awaited with
 * TestServer.waitFor, and the After step drains the background queue before the next test.
 */
package gng.gonogomo.gonogo.mobileordering.com.yaschicken;

import static gng.gonogomo.gonogo.mobileordering.com.yaschicken.OrderTypeActivityTest.choose;
import static gng.gonogomo.gonogo.mobileordering.com.yaschicken.OrderTypeActivityTest.next;
import static gng.gonogomo.gonogo.mobileordering.com.yaschicken.OrderTypeActivityTest.orderTypes;
import static gng.gonogomo.gonogo.mobileordering.com.yaschicken.OrderTypeActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.widget.EditText;
import android.widget.ListView;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The address, vehicle or custom fields of the order type chosen on the order type screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = DeliveryInfoActivityTest.NoGeocoderBackend.class)
public class DeliveryInfoActivityTest {

    /** A device whose platform geocoder has no backend: the screen asks the web geocoding service. */
    @Implements(Geocoder.class)
    public static class NoGeocoderBackend {
        /**
         * Every platform geocoder lookup by name fails with IOException, so no address resolves
         * through android.location.Geocoder in these tests.
         */
        @Implementation
        protected List<Address> getFromLocationName(String locationName, int maxResults) throws IOException {
            throw new IOException("Service not Available");
        }
    }

    @Before
    public void fresh() throws Exception {
        // Each test starts with the server running, the global state reset, no user logged in and
        // location permission granted. Results are read from static fields such as deliveryFee,
        // which would otherwise carry over between tests.
        TestServer.start();
        Helpers.resetGlobalVariables();
        Helpers.setLoggedOut();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    // The zone lookups run one at a time in the background; they end with the test.
    @After
    public void settle() throws Exception {
        AtomicBoolean done = new AtomicBoolean();
        // AsyncTask.execute queues on the serial executor, so this marker runs only after the
        // tasks queued before it, and waitFor blocks until it has run.
        AsyncTask.execute(() -> done.set(true));
        TestServer.waitFor(done::get);
        Helpers.setLoggedOut();
    }

    @Test
    public void newAddressTakesCityFromItsZipAndTheZoneFee() throws Exception {
        // Row 0 of the order type screen, with delivery chosen.
        DeliveryInfoActivity info = open(0, "delivery");
        addAddress(info, "100 Main St", "43215", "");
        // Each redraw of the selected row checks the zone again and empties it meanwhile: it is read as the wait sees it.
        Object[] zone = new Object[1];
        TestServer.waitFor(() -> DeliveryInfoActivity.deliveryFee > 0 && (zone[0] = MapsActivity.deliveryZone.get("dZoneID")) != null);
        assertEquals("Columbus", DeliveryInfoActivity.currAddress.get("city"));
        assertEquals(399.0, DeliveryInfoActivity.deliveryFee, 0);   // the cheaper of the two zones holding it
        assertEquals("z1", zone[0]);
        info.findViewById(R.id.btn_address_submit).performClick();
        // The extra holds the street on one line, then city, state and zip on the next.
        assertEquals("100 Main St\nColumbus, OH 43215", next(info).getStringExtra("address_str"));

        addAddress(info, "1 Unknown Rd", "43215", "");   // a street the geocoder doesn't know, after one it did
        boolean[] trouble = {false};
        // The lambda stores each poll's result in trouble, so the assert checks the value that
        // ended the wait.
        TestServer.waitFor(() -> trouble[0] = ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof AlertDialog
                && "We're having trouble determining the delivery fee.".equals(String.valueOf(shadowOf((AlertDialog) d).getMessage()))));
        assertTrue(trouble[0]);
        info.findViewById(R.id.btn_address_submit).performClick();
        assertNull(shadowOf(info).getNextStartedActivity());
    }

    // A zip of four digits, and a note that names another street.
    @Test
    public void shortZipIsRefusedAndTheNoteStaysOutOfTheZoneCheck() throws Exception {
        DeliveryInfoActivity info = open(1, "delivery");
        shadowOf(info).clickMenuItem(R.id.add_address);
        type(info, R.id.editText_delivery_address, "4500 Indianola Ave");
        type(info, R.id.editText_delivery_city, "Columbus");
        type(info, R.id.editText_delivery_state, "OH");
        type(info, R.id.editText_delivery_zip, "4321");
        // Focus is taken off the zip field, unlike in addAddress, so Save meets the fields as
        // typed, with city and state already filled.
        info.findViewById(R.id.editText_delivery_address).requestFocus();
        info.findViewById(R.id.button_delivery_save).performClick();
        // The four-digit zip keeps the address out of the list entirely.
        assertEquals(0, DeliveryInfoActivity.streetAddressArray.size());

        // The note names the street that the first test places in zone z1. The fee of 299 rather
        // than 399 shows the zone was found from the street and zip alone.
        addAddress(info, "4500 Indianola Ave", "43214", "Back door, not 100 Main St");
        TestServer.waitFor(() -> DeliveryInfoActivity.deliveryFee > 0);
        assertEquals(299.0, DeliveryInfoActivity.deliveryFee, 0);
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {   // no "outside of our delivery zones" from the note
            assertFalse(dialog instanceof AlertDialog && "Uh Oh...".equals(String.valueOf(shadowOf((AlertDialog) dialog).getTitle())));
        }
        String shown = "4500 Indianola Ave\nColumbus, OH 43214\nBack door, not 100 Main St";
        // The list row and the extra both carry the note as a third line.
        assertEquals(shown, text(info.findViewById(R.id.lV_delivery_info), 0, R.id.tV_street_address));
        info.findViewById(R.id.btn_address_submit).performClick();
        assertEquals(shown, next(info).getStringExtra("address_str"));

        addAddress(info, "100 Main St", "43215", "");                    // a list that opened empty is picked from
        ((ListView) info.findViewById(R.id.lV_delivery_info)).performItemClick(null, 1, 1);
        // Row 1 holds the earlier address, because the one just added takes row 0, as the new
        // vehicle does in the curbside test.
        assertEquals("4500 Indianola Ave", DeliveryInfoActivity.currAddress.get("address"));
    }

    @Test
    public void curbsideVehicleIsAddedAndPicked() throws Exception {
        TestServer.logIn("alex@example.com", "Passw0rd!");   // a user with a saved vehicle
        DeliveryInfoActivity info = open(0, "curbside");
        shadowOf(info).clickMenuItem(R.id.add_address);
        type(info, R.id.tF_curb_make, "Honda");
        type(info, R.id.tF_curb_model, "Civic");
        type(info, R.id.tF_curb_color, "Red");
        info.findViewById(R.id.btn_save_curb_info).performClick();
        ListView list = info.findViewById(R.id.lV_delivery_info);
        // The vehicle added on this screen sits at row 0, above the saved one at row 1. Each row
        // reads color, make, model.
        assertEquals("Red Honda Civic", text(list, 0, R.id.tV_street_address));
        assertEquals("Blue Honda Civic", text(list, 1, R.id.tV_street_address));

        // Picking the saved row switches currVehicle to it; picking row 0 afterwards restores each
        // field of the added vehicle.
        list.performItemClick(null, 1, 1);
        assertEquals("Blue", DeliveryInfoActivity.currVehicle.get("color"));
        list.performItemClick(null, 0, 0);   // the one added here keeps what checkout sends
        assertEquals("Honda", DeliveryInfoActivity.currVehicle.get("make"));
        assertEquals("Civic", DeliveryInfoActivity.currVehicle.get("model"));
        assertEquals("Red", DeliveryInfoActivity.currVehicle.get("color"));
        info.findViewById(R.id.btn_address_submit).performClick();
        assertEquals("Red Honda Civic", next(info).getStringExtra("address_str"));
    }

    @Test
    public void customFieldsAreAllRequired() throws Exception {
        DeliveryInfoActivity info = open(0, "custom");
        ListView list = info.findViewById(R.id.lV_delivery_info);
        // The custom order type lists one field per row, and row 0's hint is its label and example
        // joined by a colon.
        EditText table = list.getChildAt(0).findViewById(R.id.eT_cot);
        assertEquals("Table Number:e.g. 12", table.getHint().toString());
        info.findViewById(R.id.btn_address_submit).performClick();
        // Submitting with the field empty names that field in an alert and starts nothing.
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("input for Table Number"));
        assertNull(shadowOf(info).getNextStartedActivity());

        table.setText("12");
        info.findViewById(R.id.btn_address_submit).performClick();
        // Each filled field becomes a "label: value" line ending in a newline.
        assertEquals("Table Number: 12\n", next(info).getStringExtra("address_str"));
    }

    private static DeliveryInfoActivity open(int row, String orderType) throws Exception {
        // The screen is built from the intent the order type screen starts once the given row and
        // order type are chosen.
        OrderTypeActivity types = orderTypes(row);
        choose(types, orderType);
        return Robolectric.buildActivity(DeliveryInfoActivity.class, next(types)).setup().get();
    }

    // Add Address, street and note typed, the zip typed last: Save first looks up city and state.
    private static void addAddress(DeliveryInfoActivity info, String street, String zip, String note) throws Exception {
        shadowOf(info).clickMenuItem(R.id.add_address);
        type(info, R.id.editText_delivery_address, street);
        // City and state are cleared so that the first Save has to fill them from the zip.
        type(info, R.id.editText_delivery_city, "");
        type(info, R.id.editText_delivery_state, "");
        type(info, R.id.editText_delivery_note, note);
        EditText zipField = info.findViewById(R.id.editText_delivery_zip);
        // Focus sits on the zip field while its text is set, as when a user types it.
        zipField.requestFocus();
        zipField.setText(zip);
        info.findViewById(R.id.button_delivery_save).performClick();
        // The first Save fills city and state in the background. The second Save runs once the
        // city field is non-empty and stores the address, after which the fee and zone are looked
        // up.
        TestServer.waitFor(() -> ((EditText) info.findViewById(R.id.editText_delivery_city)).length() > 0);
        info.findViewById(R.id.button_delivery_save).performClick();
    }

    private static void type(DeliveryInfoActivity info, int id, String text) {
        ((EditText) info.findViewById(id)).setText(text);
    }
}
