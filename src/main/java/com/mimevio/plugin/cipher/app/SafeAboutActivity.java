/*
 * Shows a static about page: the about string resource gets the same config argument in three
 * format slots, is parsed as HTML into the usage tip view, and the title reuses the encryption tip
 * string.
 */
package com.mimevio.plugin.cipher.app;

import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import com.mimevio.core.app.BaseActivity;
import com.mimevio.plugin.cipher.config.CipherConfig;
import com.obtatec.freya.gallery.R;

public class SafeAboutActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.safe_about_layout);
        TextView txt = (TextView)findViewById(R.id.usage_tip);
        txt.setText(Html.fromHtml(getString(R.string.safe_about_text,
                CipherConfig.ABOUT_TEXT_ARG,
                CipherConfig.ABOUT_TEXT_ARG,
                CipherConfig.ABOUT_TEXT_ARG)));
        // Without LinkMovementMethod, anchors parsed from the HTML are drawn but do not respond to
        // taps.
        txt.setMovementMethod(LinkMovementMethod.getInstance());
        setTitle(R.string.safe_setting_encrypt_tip);
    }

}
