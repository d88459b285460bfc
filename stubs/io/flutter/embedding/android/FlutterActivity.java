// Stand-in for the Flutter page, because the Flutter engine can't be had here: shows the route as text.
package io.flutter.embedding.android;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class FlutterActivity extends Activity {
    public static final String EXTRA_ROUTE = "route";

    /**
     * Unlike Flutter's, starts no engine; shows the route as text.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView textView = new TextView(this);
        textView.setText(getIntent().getStringExtra(EXTRA_ROUTE));
        setContentView(textView);
    }
}
