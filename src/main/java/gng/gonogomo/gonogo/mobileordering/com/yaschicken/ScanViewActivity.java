/*
 * Asks the server for the logged-in user's loyalty code, then draws it as a QR bitmap and writes
 * the code as a label under it. Both labels get their fonts and sizes from Constants before the
 * request goes out. The request is sent on every onCreate. The views stay empty unless the reply's
 * msg is "success" and both parsing and encoding succeed.
 */
package gng.gonogomo.gonogo.mobileordering.com.yaschicken;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The loyalty card's "earn" screen: the user's loyalty code from the server, shown as a QR code
 * for the register to scan, with the code as its label.
 */
public class ScanViewActivity extends AppCompatActivity {
    private ImageView iV_qrCode;
    private TextView tV_present, tV_code;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_view);

        iV_qrCode = (ImageView) findViewById(R.id.imageView_qr_code);
        tV_present = (TextView) findViewById(R.id.textView_present_qr);
        tV_code = (TextView) findViewById(R.id.textView_card_qr);
        tV_present.setTypeface(Typeface.createFromAsset(getAssets(), Constants.presentQRCodeLabel));
        tV_present.setTextSize(TypedValue.COMPLEX_UNIT_SP, Constants.presentQRCodeLabelSize);
        tV_code.setTypeface(Typeface.createFromAsset(getAssets(), Constants.cardQRCodeLabel));
        tV_code.setTextSize(TypedValue.COMPLEX_UNIT_SP, Constants.cardQRCodeLabelSize);

        Map<String, String> params = new HashMap<String, String>();
        // String.valueOf accepts any id type, unlike a cast; a missing id is sent as the text
        // "null".
        params.put("userid", String.valueOf(LoginActivity.userDetailDict.get("userid")));
        params.put("partnerID", Constants.partnerID.toString());
        WebServiceCalls.callToAPI("https://www.ordering-support.example/api1909Secure/index.php/api/pullLoyaltyCode", params, new WebServiceCalls.VolleyCallback() {
            @Override
            public void onReturn(String result) {
                try {
                    JSONObject jObject = new JSONObject(result);
                    // Any other msg, a malformed reply or a failed encode is ignored, leaving the
                    // label and the image blank.
                    if (jObject.getString("msg").equals("success")) {
                        String code = jObject.getJSONObject("desc").getString("code");
                        tV_code.setText(code);
                        iV_qrCode.setImageBitmap(makeQRCode(code));
                    }
                } catch (JSONException | WriterException ex) {
                }
            }
        });
    }

    private Bitmap makeQRCode(String code) throws WriterException {
        // The matrix is at least 512 by 512, and larger if the code needs more modules, so the
        // bitmap takes the matrix's own width and height.
        BitMatrix matrix = new QRCodeWriter().encode(code, BarcodeFormat.QR_CODE, 512, 512);
        // RGB_565 has no alpha and uses two bytes per pixel, which is enough for pure black and
        // white.
        Bitmap bitmap = Bitmap.createBitmap(matrix.getWidth(), matrix.getHeight(), Bitmap.Config.RGB_565);
        for (int x = 0; x < matrix.getWidth(); x++) {
            for (int y = 0; y < matrix.getHeight(); y++) {
                // One setPixel per pixel: set bits become black and the rest white, which is
                // 262,144 calls at 512 by 512.
                bitmap.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }
        return bitmap;
    }
}
