/*
 * Page that hosts a WebFragment for a given URL and title. launch puts both into the intent, and
 * onCreate sets the title and adds the fragment. The fragment's page-started and page-finished
 * callbacks show and hide the loading dialog from BaseActivity.
 */
package com.selrovan.usersdk.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import app.util.ResourceUtil;
import app.webview.WebFragment;

/**
 * 网页
 */
public class YYHWebActivity extends BaseActivity implements WebFragment.WebFragmentListener {

    private static final String EXTRA_URL = "extra_url";
    private static final String EXTRA_TITLE = "extra_title";

    /**
     * Goes through startPage, so a non-Activity context works too.
     */
    public static void launch(Context context, String url, String title) {
        Intent intent = new Intent(context, YYHWebActivity.class);
        intent.putExtra(EXTRA_URL, url);
        intent.putExtra(EXTRA_TITLE, title);
        startPage(context, intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getLayoutId(this, "yyh_activity_webview"));
        TextView titleView = (TextView) findViewById(ResourceUtil.getId(this, "yyh_text_webview_activity_title"));
        titleView.setText(getIntent().getStringExtra(EXTRA_TITLE));
        findViewById(ResourceUtil.getId(this, "yyh_layout_back")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // After recreation the fragment manager restores the fragment by itself; adding it again
        // would stack a second WebFragment in the same container.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(ResourceUtil.getId(this, "yyh_webview_activity_content"),
                            WebFragment.newInstance(getIntent().getStringExtra(EXTRA_URL)))
                    .commit();
        }
    }

    @Override
    public void onPageStarted() {
        // Each page start reuses the one dialog, so repeated starts do not stack dialogs.
        showLoading();
    }

    @Override
    public void onPageFinished() {
        hideProgress();
    }
}
