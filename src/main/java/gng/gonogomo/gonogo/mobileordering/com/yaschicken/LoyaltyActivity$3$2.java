package gng.gonogomo.gonogo.mobileordering.com.yaschicken;

import android.content.DialogInterface;

/**
 * Dialog button listener that only cancels the dialog.
 */
class LoyaltyActivity$3$2 implements DialogInterface.OnClickListener {
    final LoyaltyActivity$3 outer;

    LoyaltyActivity$3$2(LoyaltyActivity$3 loyaltyActivity3) {
        outer = loyaltyActivity3;
    }

    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
