/*
 * Holds the app's fixed settings as static fields read by other classes: app identity and support
 * contacts, API base addresses, UI text, image names, fonts and sizes, feature switches, and a
 * default map position. Many values copy an earlier field, so changing the first one in a chain
 * changes the rest. Java sets these fields in the order they are written, and most are wrapper
 * types rather than compile-time constants. So a field used by another field's initializer has to
 * stay above it, or referring to it by its simple name will not compile as a forward reference. A
 * few fields are not final and can be reassigned while the app runs.
 */
package gng.gonogomo.gonogo.mobileordering.com.yaschicken;

import com.google.android.gms.maps.model.LatLng;

/**
 * Some settings take another's value, so that they change together: the upper-case flags, the
 * isGNG exceptions and the shared sizes. The comments beside them trace each chain.
 */
public class Constants {
    /*
        AppInfo Section
     */
    public static final Boolean isGNG = false;
    public static final String BusinessName = "Sample Eatery";
    public static final String supportEmail = "OWNER@MAIL.EXAMPLE";
    public static final String supportEmailCC = "support@vendor.example";
    public static final String supportEmailBCC = "";

    /*
        API Details Section
     */
    public static final String HZN_API_URL = "https://api.platform.example";
    public static final String HZN_STAGING_API_URL = "https://api.staging.platform.example";
    public static final String GNG_API_URL = "https://www.ordering.example/secureapi/index.php/api";
    public static final String GNG_API_DEV_URL = "https://www.ordering.example/secureapi/index.php/api_dev";
    public static final String GNG_FOOD_IMAGE_URL = "https://www.ordering.example/secureapi/uploads/foodimages";

    /*
        UI Variables Section
     */

    /**
     * GENERAL SETTINGS
     */
    public static final String emptyCartTitle = "What's the deal?";
    public static final String emptyCartMessage = "Add some food to your order so you can checkout and eat!";
    public static final String checkMarkImage = "icon_ios_green_check";
    public static final String noteImage = "add_note_icon";
    public static final String addButtonImage = "add_button";
    public static final String subtractButtonImage = "subtract_button";
    public static final String noOptionSetIcon = "no_options_icon";
    public static final String noteString = "+ Note";
    public static final Boolean aspectFit = true;
    public static final Boolean hasBgImage = true;
    public static final Boolean notesEnabled = true;  //Add Food Notes
    public static final Integer notesCharLength = 44;
    public static final Boolean showNoOptionSetImage = true;

    /**
     * EXCEPTIONS
     */
    public static final Boolean hideItemDesc = isGNG;
    public static final Boolean requiresProfileChg = isGNG;
    public static final Boolean mapBG = isGNG;
    public static final String CONTACT_SUPPORT_PHRASE = "If this problem persists, please contact support for assistance.";
    /**
     * These are boxed Integers, and 728 and 241471 lie outside the -128 to 127 Integer cache, so
     * compare them with equals or after unboxing, not with ==.
     */
    public static final Integer partnerID = 728;
    public static final Integer guestID = 241471;
    public static final String loyaltyCurrency = "POINTS";

    /**
     * ONBOARDING TUTORIAL
     */
    public static final Boolean showOnboardingTutorial = false;

    /**
     * SIGN IN **
     **/
    public static final Boolean showConfirmLocationPrompt = false;  // Location Permissions
    public static final String link1Label = "Franchise";
    public static final String link1URL = "";
    public static final String link1Image = "icon_join_us.png";
    public static final String link2Label = "Feedback";
    public static final String link2URL = "";
    public static final String link2Image = "icon_feedback.png";
    public static final Boolean settingsHeaderUpper = true;
    /**
     * Copies settingsHeaderUpper, which is true; menuCatUpper, menuItemUpper and optionItemUpper
     * then copy each other in turn, so all four are true.
     */
    public static final Boolean settingsUpper = settingsHeaderUpper;
    public static final String settingsFont = "font/HelveticaNeue.otf";
    public static final Float settingsFontSize = 14.0f;
    public static final String settingsLabelFont = "font/HelveticaNeue.otf";
    /**
     * 32.f is the float literal 32.0; loyaltyRewardsLabelFontSize and then optionQuantityFontSize
     * copy it, so all three are 32.
     */
    public static final Float settingsLabelSize = 32.f;

    /** REGISTRATION **/
    public static final Boolean vibrationEnabled = true;
    public static final Boolean markRequiredOptionSets = true;
    public static final Boolean registrationPhoneNumber = false;
    /**
     * final fixes only the array reference, so any caller can still overwrite its two entries.
     */
    public static final String[] registrationGenderArray = {
        "male", "female",
    };

    /** LOYALTY VOUCHER **/
    public static Boolean forgotToScan = true; //show scan tips
    public static final String loyaltyFont = "font/HelveticaNeue.otf";
    public static final Float loyaltyFontSize = 64.0f;      //Loyalty Points
    public static Boolean hasLoyalty = true;     //loyalty button
    public static Boolean showEarn = true;       //earn/reward logo
    public static final String loyaltyRewardsLabelFont = "font/HelveticaNeue.otf";
    /**
     * This is 32, copied from settingsLabelSize, and optionQuantityFontSize copies it in turn.
     */
    public static final Float loyaltyRewardsLabelFontSize = settingsLabelSize;
    public static final String voucherFont = "font/HelveticaNeue.otf";
    public static final Float voucherFontSize = 28.0f; //Voucher Header
    public static final Float voucherFontDescSize = 15.0f; //Voucher Description
    public static final Boolean voucherChangeRewardIconColor = false; //voucher reward icon
    public static final String presentQRCodeLabel = "font/HelveticaNeue.otf";
    /**
     * This is 28, copied from voucherFontSize, so changing the voucher header size also changes
     * this label.
     */
    public static final Float presentQRCodeLabelSize = voucherFontSize; //present qr code
    public static final String cardQRCodeLabel = "font/HelveticaNeue.otf";
    public static final Float cardQRCodeLabelSize = 24.0f; //card qr code

    /** MENU **/
    public static final Boolean menuTileBasedLayout = false;
    public static final String menuCatFont = "font/HelveticaNeue.otf";
    /**
     * This is true through settingsUpper, and it passes the value on to menuItemUpper and
     * optionItemUpper.
     */
    public static final Boolean menuCatUpper = settingsUpper;
    public static final String menuCatDescFont = "font/HelveticaNeue.otf";
    /**
     * menuItemDescUpper and optionItemDescUpper take this value.
     */
    public static final Boolean menuCatDescUpper = false;
    public static final Integer menuCatFontSize = 14;         //menu category font size
    /**
     * Not final, so code can switch this at run time, unlike the other menu settings.
     */
    public static Boolean hasSubBrands = false;
    public static final String menuItemFont = "font/HelveticaNeue.otf";
    public static final Boolean menuItemUpper = menuCatUpper;
    public static final String menuItemDescFont = "font/HelveticaNeue.otf";
    public static final Boolean menuItemDescUpper = menuCatDescUpper;
    public static final Float menuItemFontSize = 20.0f;        //menu item font size
    public static final Float menuItemDescFontSize = 16.0f;     //menu item desc font size
    public static final Integer menuImgHeightConstraint = 103;  //menu category image height
    public static final String menuItemPriceFont = "font/HelveticaNeue.otf";
    public static final Boolean useAddressAsOrderName = false;
    public static final Float menuItemPriceFontSize = 18.0f;

    /** OPTIONS **/
    public static final Boolean hasLoyaltyIcon = false;
    /**
     * This is false because it follows hasLoyaltyIcon.
     */
    public static final Boolean hasLoyaltyBgImage = hasLoyaltyIcon;
    public static final Float optionTvTopConstraint = 3.0f;
    public static final String optionItemFont = "font/HelveticaNeue.otf";
    public static final Boolean optionItemUpper = menuItemUpper;
    public static final String optionItemDescFont = "font/HelveticaNeue.otf";
    public static final Boolean optionItemDescUpper = menuItemDescUpper;
    public static final String optionItemPriceFont = "font/HelveticaNeue.otf";
    /**
     * This is 20, copied from menuItemFontSize, so options and menu items share one title size.
     */
    public static final Float optionItemFontSize = menuItemFontSize;
    /**
     * This is 14, copied from settingsFontSize, and optionItemPriceFontSize copies it, so both are
     * 14.
     */
    public static final Float optionItemDescFontSize = settingsFontSize;
    public static final Float optionItemPriceFontSize = optionItemDescFontSize;
    public static final String optionQuantityFont = "font/HelveticaNeue.otf";
    public static final Float optionQuantityFontSize = loyaltyRewardsLabelFontSize;
    public static final Integer optionQtySubtractHeight = 50;
    /**
     * The subtract width, add height and add width all copy optionQtySubtractHeight, so both
     * quantity buttons are 50 by 50, and changing that single field resizes both.
     */
    public static final Integer optionQtySubtractWidth = optionQtySubtractHeight;
    public static final Integer optionQtyAddHeight = optionQtySubtractWidth;
    public static final Integer optionQtyAddWidth = optionQtyAddHeight;
    public static final Integer optionImgHeightConstraint = 130;
    public static final Integer optionImgTopConstraint = 10;

    /** REWARDS **/
    public static final Boolean defaultDelivery = isGNG;
    public static final Integer defaultTip = 0;
    public static final Boolean showBalTferBtn = isGNG;

    /** CART **/
    public static final Boolean custInfoAsNote = true;

    /** RESERVATIONS **/
    public static final Boolean showReservationBtn = isGNG;

    /** MAPS PAGE **/
    public static final LatLng defaultLocation = new LatLng(42.70384809999999,-71.1410374);
    public static final String mapCateringTitle = "Catering";

    /** FAQ'S AND BEACON PAYMENTS **/
    public static final String faqImage = "icon_faqs1";
    public static final String faqTitleLabel = "FAQ's";
    public static final String faqURL = "";

    /** CHECKOUT AND PAYMENTS **/
    public static final String sAndpPaymentsLblTitle = "Choose Payment";
    public static final String sAndpDiscountBtnTitle = "Add Discount";

    /** PAYMENTS **/
    public static final String btForMsg = "";
    public static final String cateringLink = "";
    /**
     * Mutable; it is false until reassigned.
     */
    public static Boolean hasMobilePay = false;            // mobile payment
}
