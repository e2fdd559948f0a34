package gng.gonogomo.gonogo.mobileordering.com.yaschicken;

import android.content.DialogInterface;

/**
 * Dialog button listener that opens the profile update screen, then dismisses the dialog.
 */
class LoyaltyActivity$3$1 implements DialogInterface.OnClickListener {
    final LoyaltyActivity$3 outer;

    LoyaltyActivity$3$1(LoyaltyActivity$3 loyaltyActivity3) {
        outer = loyaltyActivity3;
    }

    public void onClick(DialogInterface dialog, int which) {
        outer.this$0.segueUpdateProfile();
        dialog.dismiss();
    }
}
