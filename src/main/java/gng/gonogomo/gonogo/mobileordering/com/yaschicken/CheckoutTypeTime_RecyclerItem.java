/*
 * Carries three display strings for the checkout order time and order type entry, plus a view-type
 * code; the values pass in and out unchanged through the constructors and paired getters and
 * setters.
 */
package gng.gonogomo.gonogo.mobileordering.com.yaschicken;

class CheckoutTypeTime_RecyclerItem {

    private String viewType;
    private String order_time_text;
    private String order_type_text;
    private String order_type_details;



    /**
     * Defaults all three texts to "" so getters never return null on a default item, and sets
     * view-type code "3".
     */
    public CheckoutTypeTime_RecyclerItem() {
        this.order_time_text = "";
        this.order_type_text = "";
        this.order_type_details = "";
        this.viewType = "3";
    }

    //new recycler item for the checkout order time field
    public CheckoutTypeTime_RecyclerItem(String vt, String orderTime, String orderType, String details) {
        // Copies the arguments as given, in the order view type, time, type, then details, with no
        // null check.
        this.viewType = vt;
        this.order_time_text = orderTime;
        this.order_type_text = orderType;
        this.order_type_details = details;
    }

    public String getViewType() {
        return viewType;
    }

    public void setViewType(String viewType) {
        this.viewType = viewType;
    }

    public String getOrderTime() {
        return order_time_text;
    }

    public void setOrderTime(String textValue) {
        this.order_time_text = textValue;
    }

    public String getOrderType() {
        return order_type_text;
    }

    public void setOrderType(String textValue) {
        this.order_type_text = textValue;
    }

    public String getOrderTypeDetails() {
        return order_type_details;
    }

    public void setOrderTypeDetails(String textValue) {
        this.order_type_details = textValue;
    }
}
