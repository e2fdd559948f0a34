package gng.gonogomo.gonogo.mobileordering.com.yaschicken;

/**
 * Row model for a section header at checkout (view type "1"): its title and whether it shows the
 * action button.
 */
class CheckoutHeader_RecyclerItem {

    private String viewType;
    private String text;
    private boolean showAction;

    public CheckoutHeader_RecyclerItem(String vt, String text, boolean showAction) {
        this.viewType = vt;
        this.text = text;
        this.showAction = showAction;
    }

    public String getViewType() {
        return viewType;
    }

    public String getText() {
        return text;
    }
}
