package gng.gonogomo.gonogo.mobileordering.com.yaschicken;

/**
 * Row model for the checkout totals section. Every title and amount is held as display text, so
 * values arrive already formatted and nothing here parses them as numbers.
 */
class CheckoutTotals_RecyclerItem {

    private String viewType;
    private String co_totals_subtotal_title_lbl;
    private String co_totals_tax_title_lbl;
    private String co_totals_fee_title_lbl;
    private String co_totals_discount_title_lbl;
    private String co_totals_tip_title_lbl;
    private String co_totals_subtotal_value_lbl;
    private String co_totals_tax_value_lbl;
    private String co_totals_fee_value_lbl;
    private String co_totals_discount_value_lbl;
    private String co_totals_tip_value_lbl;



    /**
     * Every label starts as "" so getters never return null for an unfilled row. The view type
     * defaults to "7", the value this row reports when built without arguments.
     */
    public CheckoutTotals_RecyclerItem() {
        this.co_totals_subtotal_title_lbl = "";
        this.co_totals_tax_title_lbl = "";
        this.co_totals_fee_title_lbl = "";
        this.co_totals_discount_title_lbl = "";
        this.co_totals_tip_title_lbl = "";
        this.co_totals_subtotal_value_lbl = "";
        this.co_totals_tax_value_lbl = "";
        this.co_totals_fee_value_lbl = "";
        this.co_totals_discount_value_lbl = "";
        this.co_totals_tip_value_lbl = "";
        this.viewType = "7";
    }

    //new recycler item for the checkout order summary
    public CheckoutTotals_RecyclerItem(String vt, String st, String tax, String fee, String dc, String t, String sv, String tv, String fv, String dv, String tpv) {
        // Arguments come in two groups of five: the titles (subtotal, tax, fee, discount, tip),
        // then their values in the same order. Swapping two puts an amount under the wrong title
        // with no error.
        this.viewType = vt;
        this.co_totals_subtotal_title_lbl = st;
        this.co_totals_tax_title_lbl = tax;
        this.co_totals_fee_title_lbl = fee;
        this.co_totals_discount_title_lbl = dc;
        this.co_totals_tip_title_lbl = t;
        this.co_totals_subtotal_value_lbl = sv;
        this.co_totals_tax_value_lbl = tv;
        this.co_totals_fee_value_lbl = fv;
        this.co_totals_discount_value_lbl = dv;
        this.co_totals_tip_value_lbl = tpv;
    }

    /**
     * The view type is a string, so any check against it must compare strings with equals, not
     * ints.
     */
    public String getViewType() {
        return viewType;
    }

    public void setViewType(String viewType) {
        this.viewType = viewType;
    }

    public String getSubtotalTitle() {
        return co_totals_subtotal_title_lbl;
    }

    public void setSubtotalTitle(String co_totals_subtotal_title_lbl) {
        this.co_totals_subtotal_title_lbl = co_totals_subtotal_title_lbl;
    }

    public String getTaxTitle() {
        return co_totals_tax_title_lbl;
    }

    public void setTaxTitle(String co_totals_tax_title_lbl) {
        this.co_totals_tax_title_lbl = co_totals_tax_title_lbl;
    }

    public String getFeeTitle() {
        return co_totals_fee_title_lbl;
    }

    public void setFeeTitle(String co_totals_fee_title_lbl) {
        this.co_totals_fee_title_lbl = co_totals_fee_title_lbl;
    }

    public String getDiscountTitle() {
        return co_totals_discount_title_lbl;
    }

    public void setDiscountTitle(String co_totals_discount_title_lbl) {
        this.co_totals_discount_title_lbl = co_totals_discount_title_lbl;
    }

    public String getTipTitle() {
        return co_totals_tip_title_lbl;
    }

    public void setTipTitle(String co_totals_tip_title_lbl) {
        this.co_totals_tip_title_lbl = co_totals_tip_title_lbl;
    }

    /**
     * Value getters return the text exactly as stored; no formatting or sign handling happens
     * here, so a discount shows whatever text the caller supplied.
     */
    public String getSubtotalValue() {
        return co_totals_subtotal_value_lbl;
    }

    public void setSubtotalValue(String co_totals_subtotal_value_lbl) {
        this.co_totals_subtotal_value_lbl = co_totals_subtotal_value_lbl;
    }

    public String getTaxValue() {
        return co_totals_tax_value_lbl;
    }

    public void setTaxValue(String co_totals_tax_value_lbl) {
        this.co_totals_tax_value_lbl = co_totals_tax_value_lbl;
    }

    public String getFeeValue() {
        return co_totals_fee_value_lbl;
    }

    public void setFeeValue(String co_totals_fee_value_lbl) {
        this.co_totals_fee_value_lbl = co_totals_fee_value_lbl;
    }

    public String getDiscountValue() {
        return co_totals_discount_value_lbl;
    }

    public void setDiscountValue(String co_totals_discount_value_lbl) {
        this.co_totals_discount_value_lbl = co_totals_discount_value_lbl;
    }

    public String getTipValue() {
        return co_totals_tip_value_lbl;
    }

    public void setTipValue(String co_totals_tip_value_lbl) {
        this.co_totals_tip_value_lbl = co_totals_tip_value_lbl;
    }
}
