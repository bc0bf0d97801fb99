/*
 * A TextView that loads Open Sans from assets when it is built, except in the layout editor, and
 * maps every two-argument setTypeface call to the bold or regular font file.
 */
package com.global.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class UI_Custom_TextView_OpenSens  extends TextView {

    public UI_Custom_TextView_OpenSens(Context context) {
        super(context);

        if (!isInEditMode()) {
            init(context, null);
        }

    }

    public UI_Custom_TextView_OpenSens(Context context, AttributeSet attrs) {

        super(context, attrs);
        if (!isInEditMode()) {
            init(context, attrs);
        }
    }

    public UI_Custom_TextView_OpenSens(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        if (!isInEditMode()) {
            init(context, attrs);
        }
    }

    /**
     * If the asset cannot be loaded, the exception is swallowed and the view keeps its default
     * typeface.
     */
    public void init(Context context, AttributeSet attrs) {
        Typeface tf;
        try {
            tf = Typeface.createFromAsset(getContext().getAssets(), "OpenSans_Regular.ttf");
            setTypeface(tf);

        } catch (Exception e) {

        }
    }


    //handling the 'setTypeface()' hack

    @Override
    public void setTypeface(Typeface tf, int style) {
        // Only an exact Typeface.BOLD picks the bold file; italic, bold-italic and normal all get
        // the regular file, and the passed tf is ignored.
        if (style == Typeface.BOLD) {
            super.setTypeface(Typeface.createFromAsset(getContext().getAssets(), "opensans_bold.ttf"));
        } else {
            super.setTypeface(Typeface.createFromAsset(getContext().getAssets(), "OpenSans_Regular.ttf"));
        }
    }

}
