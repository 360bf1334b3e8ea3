/*
 * Shows a crash report received in the "message" extra and offers a button that sends it by email
 * through a system chooser; launched without extras, it finishes at once.
 */
package com.peltenia.kaleidoscope.lib;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.peltenia.kaleidoscope.R;

public class ErrorActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_error);
        Bundle extras = getIntent().getExtras();
        if (extras == null) {
            finish();
        } else {
            // A missing "message" key leaves this null, and that null is what both the text view
            // and the email body receive.
            final String message = extras.getString("message");
            ((TextView) findViewById(R.id.errorMessage)).setText(message);
            findViewById(R.id.butSend).setOnClickListener(new View.OnClickListener() {
                @SuppressLint("DefaultLocale")
                @Override
                public void onClick(View view) {
                    // Subject example: an error string "Error" and app name "Kaleidoscope" give
                    // "ERROR: Kaleidoscope"; the upper-casing uses the default locale.
                    String name = getString(R.string.error).toUpperCase();
                    String email = "developer@kaleidoscope.example";
                    Intent emailIntent = new Intent(Intent.ACTION_SEND);
                    // The rfc822 type limits the chooser to apps that handle email.
                    emailIntent.setType("message/rfc822");
                    emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{email});
                    emailIntent.putExtra(Intent.EXTRA_SUBJECT, name + ": " + getString(R.string.app_name));
                    emailIntent.putExtra(Intent.EXTRA_TEXT, message);
                    startActivity(Intent.createChooser(emailIntent, "Отправить"));
                }
            });
        }
    }
}
