package com.callator.mobile.sdk.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.callator.sdk.R;

/**
 * A rating by faces: five of them, from unhappy (1) to happy (5). The chosen face is shown
 * selected; a disabled bar shows the faces read-only and takes no rating.
 */
public class CallatorFaceRatingBar extends LinearLayout implements View.OnClickListener {

    private static final String[] FACES = {":(", ":/", ":|", ":)", ":D"};
    private CallatorOnRatingBarInterface listener;

    public CallatorFaceRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The tag is the rating, so faces give 1 to 5 from left to right.
        for (int i = 0; i < FACES.length; i++) {
            TextView face = new TextView(context);
            face.setText(FACES[i]);
            face.setTag(i + 1);
            // The padding is in pixels, not dp.
            face.setPadding(16, 16, 16, 16);
            face.setGravity(Gravity.CENTER);
            face.setTextColor(0xFF212121);
            face.setBackgroundResource(R.drawable.callator_rating_face);
            face.setOnClickListener(this);
            addView(face);
        }
    }

    public void setOnRatingListener(CallatorOnRatingBarInterface listener) {
        this.listener = listener;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setEnabled(enabled);
        }
    }

    @Override
    public void onClick(View face) {
        // A disabled bar ignores clicks even if one reaches it.
        if (!isEnabled()) {
            return;
        }
        for (int i = 0; i < getChildCount(); i++) {
            // Only the clicked face stays selected.
            getChildAt(i).setSelected(getChildAt(i) == face);
        }
        if (listener != null) {
            // The tag is always an Integer set in the constructor. It widens to float for the
            // listener.
            listener.setRating((Integer) face.getTag());
        }
    }
}
