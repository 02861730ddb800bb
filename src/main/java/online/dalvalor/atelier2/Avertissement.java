/*
 * Shows a notice built from a string resource plus an optional message passed in the intent, and
 * finishes with result code -5000 when its close button is pressed.
 */
package online.dalvalor.atelier2;

import androidx.appcompat.app.AppCompatActivity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class Avertissement extends AppCompatActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.avertissement);
        Intent iIntent = getIntent();
        String MonMessage = iIntent.getStringExtra("message");
        // With no message extra, the text view keeps its layout text; an empty message shows the
        // resource text alone.
        if (MonMessage != null) {
            Context applicationContext = getApplicationContext();
            String append = applicationContext.getString(R.string.pb_fin);
            if (MonMessage.length()>0) {
                append = append + "\n" + MonMessage;
            }
            TextView tv = (TextView) findViewById(R.id.message_avertissement);
            tv.setText(append);
        }


        Button myButton = (Button) findViewById(R.id.id_bt_fermer);
        myButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The launching intent itself is handed back as the result data, along with the
                // fixed result code.
                Intent resultIntent = getIntent();
                setResult(-5000, resultIntent);
                finish();
            }
        });


    }

}
