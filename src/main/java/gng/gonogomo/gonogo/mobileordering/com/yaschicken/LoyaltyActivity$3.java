package gng.gonogomo.gonogo.mobileordering.com.yaschicken;

/**
 * Holder of the LoyaltyActivity that the dialog listeners LoyaltyActivity$3$1 and $3$2 act on.
 */
class LoyaltyActivity$3 {
    final LoyaltyActivity this$0;

    LoyaltyActivity$3(LoyaltyActivity loyaltyActivity) {
        this$0 = loyaltyActivity;
    }
}
