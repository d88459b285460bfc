/*
 * Base activity that places a subclass layout into the fl_content frame of a shared title-bar
 * layout and wires the back view to back(). onCreate then calls initData, initView and setListener
 * in that order, so the views exist and the data is loaded before initView runs.
 */
package com.norvidor.ble.fastcon.light.ui.base;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.norvidor.ble.fastcon.light.R;

/**
 * Activity with a title bar (back + title); the subclass layout goes below it.
 */
public abstract class ETitleActivity extends Activity {

    protected Activity mActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = this;
        setContentView(R.layout.activity_e_title);
        FrameLayout content = findViewById(R.id.fl_content);
        // Must follow setContentView, since fl_content only exists once the shared layout is set.
        getLayoutInflater().inflate(provideLayout(), content, true);
        findViewById(R.id.tv_back).setOnClickListener(v -> back());
        initData();
        initView();
        setListener();
    }

    protected abstract void initData();

    protected abstract void initView();

    protected abstract void setListener();

    protected abstract int provideLayout();

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        // The title bar exists only after setContentView
        TextView tvTitle = findViewById(R.id.tv_title);
        if (tvTitle != null) {
            tvTitle.setText(title);
        }
    }

    protected void setBackGone() {
        findViewById(R.id.tv_back).setVisibility(View.GONE);
    }

    protected void back() {
        // Subclasses override this to intercept the back view, and the default closes the
        // activity.
        finish();
    }
}
