/*
 * Holds the customer's name, phone, e-mail and text-update choice for one checkout row. Setters
 * let edits be written back into this same object.
 */
package gng.gonogomo.gonogo.mobileordering.com.yaschicken;

/**
 * Row model for the customer's contact details at checkout. Built without arguments it has empty
 * texts, text updates on (the checkout default) and view type "8".
 */
class CheckoutCustomer_RecyclerItem {

    /**
     * The view type is kept as text, such as "8", not as an int.
     */
    private String viewType;
    private String customer_name;
    private String customer_phone;
    private String customer_email;
    /**
     * Text updates are on unless turned off, because the no-argument constructor sets true.
     */
    private boolean text_updates;
    private String text_updates_label;

    public CheckoutCustomer_RecyclerItem() {
        this.customer_name = "";
        this.customer_phone = "";
        this.customer_email = "";
        this.text_updates = true;
        this.text_updates_label = "";
        this.viewType = "8";
    }

    /**
     * Every argument is stored as given, so nulls are kept and vt may differ from the "8" used by
     * the other constructor.
     */
    public CheckoutCustomer_RecyclerItem(String vt, String name, String phone, String email, boolean textUpdates, String label) {
        this.viewType = vt;
        this.customer_name = name;
        this.customer_phone = phone;
        this.customer_email = email;
        this.text_updates = textUpdates;
        this.text_updates_label = label;
    }

    public String getViewType() {
        return viewType;
    }

    public String getCustomerName() {
        return customer_name;
    }

    public void setCustomerName(String textValue) {
        this.customer_name = textValue;
    }

    public String getCustomerPhone() {
        return customer_phone;
    }

    public void setCustomerPhone(String textValue) {
        this.customer_phone = textValue;
    }

    public String getCustomerEmail() {
        return customer_email;
    }

    public void setCustomerEmail(String textValue) {
        this.customer_email = textValue;
    }

    /**
     * Reads the same text_updates flag that the setter below writes.
     */
    public boolean getTextUpdatesSwitch() {
        return text_updates;
    }

    public void setTextUpdatesSwitch(boolean value) {
        this.text_updates = value;
    }

    public String getTextUpdatesLabel() {
        return text_updates_label;
    }
}
