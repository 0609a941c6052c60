/*
 * A vertical, horizontally centred panel that shows an icon and a message picked by an integer
 * status code from setStatus. Only the failed state makes the panel clickable, and a click runs
 * the retry task given to the constructor. The text can be hidden on its own with
 * setMsgViewVisibility, while the success state hides the whole panel.
 */
package com.example.hongqingting.Gloading.view;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.hongqingting.Gloading.Util;
import com.example.hongqingting.R;

/**
 * Space of feedback views
 */
public class GlobalLoadingStatusView extends LinearLayout implements View.OnClickListener {
    /**
     * Run on each click while in the failed state; may be null, in which case clicks do nothing.
     */
    private final Runnable mRetryTask;
    private final TextView mTextView;
    private final ImageView mImageView;

    public GlobalLoadingStatusView(Context context, Runnable retryTask) {
        super(context);
        setOrientation(LinearLayout.VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);

        // Passing this with attachToRoot true puts the inflated image and text inside this
        // LinearLayout, so the findViewById lookups below must come after it.
        LayoutInflater.from(context).inflate(R.layout.view_global_loading_status, this, true);
        mImageView = (ImageView) findViewById(R.id.image);
        mTextView = (TextView) findViewById(R.id.text);

        mRetryTask = retryTask;
        setBackgroundColor(0xfff0f0f0);
    }

    public void setMsgViewVisibility(boolean visible) {
        mTextView.setVisibility(visible ? VISIBLE : GONE);
    }

    /**
     * Codes are 1 loading, 2 success, 3 failed and 4 empty; any other code falls to default and
     * shows the loading icon with the str_none text while staying visible.
     */
    public void setStatus(int status) {
        boolean visible = true;
        int animResId;
        int imageResId = R.drawable.icon_loading;
        int stringResId = R.string.str_none;
        // only the failed state is clickable, to retry
        View.OnClickListener onClickListener = null;
        switch (status) {
            case 1: // loading
                animResId = R.drawable.icon_loading;
                stringResId = R.string.loading;
                break;
            case 2: // load success
                // Success hides the whole panel with GONE, so the content beneath it is no longer
                // covered.
                visible = false;
                animResId = imageResId;
                break;
            case 3: // load failed
                // The result is a Boolean that may be null; only an explicit false selects the
                // no-network icon and text, and null falls to the generic failed message.
                Boolean networkConnected = Util.isNetworkConnected(this.getContext());
                if (networkConnected != null && !networkConnected) {
                    imageResId = R.drawable.icon_no_wifi;
                    stringResId = R.string.load_failed_no_network;
                } else {
                    imageResId = R.drawable.icon_failed;
                    stringResId = R.string.load_failed;
                }
                animResId = imageResId;
                onClickListener = this;
                break;
            case 4: // empty data
                animResId = R.drawable.icon_empty;
                stringResId = R.string.empty;
                break;
            default:
                animResId = imageResId;
                break;
        }

        mImageView.setImageResource(animResId);
        setOnClickListener(onClickListener);
        mTextView.setText(stringResId);
        setVisibility(visible ? VISIBLE : GONE);
    }

    @Override
    public void onClick(View v) {
        if (mRetryTask != null) {
            mRetryTask.run();
        }
    }
}
