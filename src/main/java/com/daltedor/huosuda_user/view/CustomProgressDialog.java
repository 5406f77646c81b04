/*
 * A ProgressDialog that shows its own layout. The constructor only stores the message and the
 * animation resource, and onCreate inflates the layout and fills the image and the text. onStart
 * and onStop run the frame animation only while the dialog is shown. Taps outside do not dismiss
 * it.
 */
package com.daltedor.huosuda_user.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.daltedor.huosuda_user.R;

/**
 * A loading dialog: the message under a frame animation (an animation-list drawable).
 */
public class CustomProgressDialog extends ProgressDialog {
    private String message;
    private int animRes;
    private AnimationDrawable animation;

    public CustomProgressDialog(Context context, String message, int animRes) {
        super(context);
        this.message = message;
        this.animRes = animRes;
        setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.custom_progress_dialog);
        ImageView image = (ImageView) findViewById(R.id.loading_image);
        image.setImageResource(animRes);
        Drawable drawable = image.getDrawable();
        // The animation is kept only when the resource really is an AnimationDrawable. Any other
        // drawable is shown still, and animation stays null.
        if (drawable instanceof AnimationDrawable) {
            animation = (AnimationDrawable) drawable;
        }
        ((TextView) findViewById(R.id.loading_text)).setText(message);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (animation != null) {
            animation.start();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stopping here keeps the frames from running while the dialog is hidden. A later show
        // starts them again in onStart.
        if (animation != null) {
            animation.stop();
        }
    }
}
