/*
 * Assembles its view in code, so the image resource id is its only input and the text is set later
 * through tv.
 */
package com.mironor.fury90.utilities;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Loading dialog on a transparent background: an image with a line of text under it.
 */
public class TransparentProgressDialog extends Dialog {

    /**
     * Starts with no text, so only the image shows until a caller sets it.
     */
    public TextView tv;

    public TransparentProgressDialog(Context context, int imageResId) {
        super(context);
        // Must precede setContentView, which the constructor calls last; Android throws if a
        // window feature is requested after content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);

        ImageView image = new ImageView(context);
        image.setImageResource(imageResId);
        layout.addView(image);

        tv = new TextView(context);
        tv.setTextColor(Color.WHITE);
        layout.addView(tv);

        setContentView(layout);
    }
}
