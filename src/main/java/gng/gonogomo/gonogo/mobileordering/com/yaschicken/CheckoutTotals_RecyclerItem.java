/*
 * Carries the text of the checkout totals entry: a title and a value label for each of five
 * charges (subtotal, tax, fee, discount, tip) plus a view-type code. Constructors fill every field
 * at once, and paired getters and setters read or replace one field at a time. Nothing is
 * computed, parsed or checked, so amounts must already be worked out and turned into display text
 * before they are stored.
 */
package gng.gonogomo.gonogo.mobileordering.com.yaschicken;

class CheckoutTotals_RecyclerItem {

    /**
     * View-type code kept as a String; the no-argument constructor sets "7", while the full
     * constructor accepts whatever code it is given.
     */
    private String viewType;
    /**
     * Title fields pair by position with the value fields below: subtotal, tax, fee, discount,
     * tip, in the same order in both groups and in the constructor's arguments.
     */
    private String co_totals_subtotal_title_lbl;
    private String co_totals_tax_title_lbl;
    private String co_totals_fee_title_lbl;
    private String co_totals_discount_title_lbl;
    private String co_totals_tip_title_lbl;
    /**
     * Value texts are strings, not numbers; nothing here checks that they add up or relate to one
     * another.
     */
    private String co_totals_subtotal_value_lbl;
    private String co_totals_tax_value_lbl;
    private String co_totals_fee_value_lbl;
    private String co_totals_discount_value_lbl;
    private String co_totals_tip_value_lbl;



    /**
     * Starts every label as "" rather than null, so getters on a default item return empty text
     * until a setter replaces it.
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
    public CheckoutTotals_RecyclerItem(String vt, String subtotalTitle, String taxTitle, String feeTitle, String discountTitle,
                                       String tipTitle, String subtotalValue, String taxValue, String feeValue,
                                       String discountValue, String tipValue) {
        // Stores each argument unchanged with no null or empty check; a null passed here comes
        // back from the matching getter.
        this.viewType = vt;
        this.co_totals_subtotal_title_lbl = subtotalTitle;
        this.co_totals_tax_title_lbl = taxTitle;
        this.co_totals_fee_title_lbl = feeTitle;
        this.co_totals_discount_title_lbl = discountTitle;
        this.co_totals_tip_title_lbl = tipTitle;
        this.co_totals_subtotal_value_lbl = subtotalValue;
        this.co_totals_tax_value_lbl = taxValue;
        this.co_totals_fee_value_lbl = feeValue;
        this.co_totals_discount_value_lbl = discountValue;
        this.co_totals_tip_value_lbl = tipValue;
    }

    public String getViewType() {
        return viewType;
    }

    public void setViewType(String viewType) {
        this.viewType = viewType;
    }

    public String getSubtotalTitle() {
        return co_totals_subtotal_title_lbl;
    }

    /**
     * Each setter replaces only its own field, so changing a title leaves its value label as it
     * was, and the reverse.
     */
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
