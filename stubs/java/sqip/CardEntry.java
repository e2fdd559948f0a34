// Stand-in for Square's In-App Payments card entry (sqip.CardEntry), a billing service no registry serves.
// Only the members the app calls: the app registers its handler at start, and startCardEntryActivity opens a
// plain card form that hands the entered card to that handler.
package sqip;

import android.app.Activity;
import android.content.Intent;

public class CardEntry {

    static CardNonceBackgroundHandler handler;

    public static void setCardNonceBackgroundHandler(CardNonceBackgroundHandler cardNonceBackgroundHandler) {
        handler = cardNonceBackgroundHandler;
    }

    public static void startCardEntryActivity(Activity activity, boolean collectPostalCode, int requestCode) {
        activity.startActivityForResult(new Intent(activity, CardEntryActivity.class)
                .putExtra("collectPostalCode", collectPostalCode), requestCode);
    }
}
