/*
 * A text view whose constructor sets Quicksand_Bold.ttf from the assets folder as its typeface, so
 * any layout that inflates it shows that font.
 */
package com.dalvonor.makemyvideostatus;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class TextView_Bold extends AppCompatTextView {

    /**
     * Only this two-argument constructor exists, so the view can be inflated from XML.
     */
    public TextView_Bold(Context context, AttributeSet attrs) {
        super(context, attrs);
        // createFromAsset builds a new Typeface for each view and throws if the asset file is
        // missing.
        this.setTypeface(Typeface.createFromAsset(context.getAssets(), "Quicksand_Bold.ttf"));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }
}
