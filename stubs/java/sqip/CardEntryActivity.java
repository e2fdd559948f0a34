// Stand-in for Square's In-App Payments (see CardEntry): the plain card form. On Save it makes a nonce for the
// entered card and hands both to the registered handler off the main thread; Finish closes the form, ShowError
// shows the message and lets the user try again.
package sqip;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.UUID;

/**
 * Unlike Square's SDK, which gets the nonce from Square's servers, this form makes the nonce
 * locally from a random UUID. It checks the card only for at least 13 digits, a MM/YY expiry, a
 * CVV of at least 3 characters and, when shown, a postal code. It takes the brand from the leading
 * digits and the year as 2000 plus YY. Any command other than ShowError ends the form with
 * RESULT_OK.
 */
public class CardEntryActivity extends Activity {

    private EditText number, expiry, cvv, postal;
    private TextView error;
    private Button save;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout form = new LinearLayout(this);
        form.setOrientation(LinearLayout.VERTICAL);
        number = field(form, "Card number", InputType.TYPE_CLASS_NUMBER);
        expiry = field(form, "MM/YY", InputType.TYPE_CLASS_TEXT);
        cvv = field(form, "CVV", InputType.TYPE_CLASS_NUMBER);
        postal = field(form, "Postal code", InputType.TYPE_CLASS_TEXT);
        postal.setVisibility(getIntent().getBooleanExtra("collectPostalCode", false) ? View.VISIBLE : View.GONE);
        error = new TextView(this);
        error.setTextColor(Color.RED);
        form.addView(error);
        save = new Button(this);
        save.setText("Save");
        save.setOnClickListener(v -> submit());
        form.addView(save);
        setContentView(form);
    }

    private EditText field(LinearLayout form, String hint, int inputType) {
        EditText e = new EditText(this);
        e.setHint(hint);
        e.setInputType(inputType);
        form.addView(e);
        return e;
    }

    private void submit() {
        String num = number.getText().toString().replaceAll("\\D", "");
        String exp = expiry.getText().toString().trim();
        if (num.length() < 13 || !exp.matches("\\d\\d/\\d\\d") || cvv.length() < 3
                || (postal.getVisibility() == View.VISIBLE && postal.length() == 0)) {
            error.setText("Please enter a complete card.");
            return;
        }
        final CardDetails details = new CardDetails("cnon:" + UUID.randomUUID(), new Card(brand(num),
                num.substring(num.length() - 4), Integer.parseInt(exp.substring(0, 2)),
                2000 + Integer.parseInt(exp.substring(3)), postal.getText().toString()));
        save.setEnabled(false);
        new Thread(() -> {
            final CardEntryActivityCommand command = CardEntry.handler.handleEnteredCardInBackground(details);
            runOnUiThread(() -> {
                if (command instanceof CardEntryActivityCommand.ShowError) {
                    error.setText(((CardEntryActivityCommand.ShowError) command).message);
                    save.setEnabled(true);
                } else {
                    setResult(RESULT_OK);
                    finish();
                }
            });
        }).start();
    }

    private static Card.Brand brand(String num) {
        if (num.startsWith("4")) return Card.Brand.VISA;
        if (num.matches("(5[1-5]|2[2-7]).*")) return Card.Brand.MASTERCARD;
        if (num.matches("3[47].*")) return Card.Brand.AMERICAN_EXPRESS;
        if (num.startsWith("6")) return Card.Brand.DISCOVER;
        return Card.Brand.OTHER_BRAND;
    }
}
