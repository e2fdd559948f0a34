// Stand-in for Square's In-App Payments (see CardEntry): what the app may see of an entered card.
package sqip;

/**
 * Holds what CardEntryActivity reads from its form; the package-private constructor lets only sqip
 * classes build one.
 */
public class Card {

    public enum Brand { VISA, MASTERCARD, AMERICAN_EXPRESS, DISCOVER, OTHER_BRAND }

    private final Brand brand;
    private final String lastFourDigits;
    private final int expirationMonth;
    private final int expirationYear;
    private final String postalCode;

    Card(Brand brand, String lastFourDigits, int expirationMonth, int expirationYear, String postalCode) {
        this.brand = brand;
        this.lastFourDigits = lastFourDigits;
        this.expirationMonth = expirationMonth;
        this.expirationYear = expirationYear;
        this.postalCode = postalCode;
    }

    public Brand getBrand() {
        return brand;
    }

    public String getLastFourDigits() {
        return lastFourDigits;
    }

    public int getExpirationMonth() {
        return expirationMonth;
    }

    public int getExpirationYear() {
        return expirationYear;
    }

    public String getPostalCode() {
        return postalCode;
    }
}
