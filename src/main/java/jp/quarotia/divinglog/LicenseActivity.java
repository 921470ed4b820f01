/*
 * Shows one library licence text, chosen by a Setting.SettingType ordinal passed in the intent
 * extras. onCreate decodes the type, colours the action bar and puts the type's name in the title.
 * onResume puts the matching licence string into the text view.
 */
package jp.quarotia.divinglog;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.widget.TextView;

import java.util.Locale;

import jp.quarotia.divinglog.entity.Setting;

public class LicenseActivity extends Activity {

    /**
     * Extra key holding the ordinal of the Setting.SettingType whose licence should be shown.
     */
    public static String KEY = "key";

    private Activity mActivity = this;

    /**
     * Used when the intent carries no extras at all.
     */
    private Setting.SettingType mType = Setting.SettingType.AchartengineLicense;

    private TextView textView = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = mActivity.getIntent();

        if (intent != null) {
            Bundle bundle = intent.getExtras();

            if (bundle != null) {
                int typeOrdinal = bundle.getInt(KEY);

                // getInt returns 0 when the key is missing, which selects the first enum value; an
                // ordinal outside the enum's range throws ArrayIndexOutOfBoundsException.
                mType = Setting.SettingType.values()[typeOrdinal];
            }
        }

        ActionBar actionBar = getActionBar();

        // タイトルバー
        ColorDrawable titleColor = new ColorDrawable(getResources()
                .getColor(R.color.blue));
        actionBar.setBackgroundDrawable(titleColor);

        int textColor = getResources().getColor(R.color.white);
        // Masking keeps only the 24 RGB bits for the HTML font colour; for example, a colour of
        // 0xFF112233 becomes "#112233".
        int rgbColor = Color.argb(0,
                Color.red(textColor),
                Color.green(textColor),
                Color.blue(textColor)) & 0x00ffffff;

        actionBar.setTitle(Html.fromHtml("<font color=\"" + String.format(Locale.US, "#%06X", rgbColor) + "\">" + mType.toString() + "</font>"));

        setContentView(R.layout.activity_license);

        textView = (TextView)findViewById(R.id.activity_license_text);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The text is set on every resume; a type with no case here leaves the layout's default
        // text in place.
        switch (mType) {
            case AchartengineLicense:
            {
                textView.setText(R.string.achartengine_license);
            }
            break;

            case GestureTransformableViewLicence:
            {
                textView.setText(R.string.GestureTransformableView_Licence);
            }
            break;

            case ZtZipLicense:
            {
                textView.setText(R.string.ztzip_license);
            }
            break;
        }
    }
}
