/*
 * Shows the help screen: it sets the help layout and fills five of its text views with string
 * resources parsed as HTML, so markup in those strings shows as styled text. It keeps no state and
 * handles no input.
 */
package com.lorderen.amtalee.main;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.widget.TextView;

public class HelpActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set first, or each findViewById below returns null.
        setContentView(R.layout.help);

        TextView mTextView07 = (TextView) findViewById(R.id.TextView07);
        mTextView07.setText(Html.fromHtml(getString(R.string.help_07)));

        TextView mTextView03 = (TextView) findViewById(R.id.TextView03);
        mTextView03.setText(Html.fromHtml(getString(R.string.help_03)));

        TextView mTextView04 = (TextView) findViewById(R.id.TextView04);
        mTextView04.setText(Html.fromHtml(getString(R.string.help_04)));

        TextView mTextView05 = (TextView) findViewById(R.id.TextView05);
        mTextView05.setText(Html.fromHtml(getString(R.string.help_05)));

        TextView mTextView06 = (TextView) findViewById(R.id.TextView06);
        mTextView06.setText(Html.fromHtml(getString(R.string.help_06)));

    }
}
