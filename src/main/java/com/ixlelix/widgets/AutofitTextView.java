package com.ixlelix.widgets;

import android.content.Context;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * A TextView that draws its text at the size set, but no larger than the max text size, and
 * smaller where the text would not fit on one line inside its width.
 */
public class AutofitTextView extends TextView {

    /** The size set, in pixels; 0 until the constructor is done. */
    private float textSize;
    /** In pixels; 0 means no cap. */
    private float maxTextSize;

    public AutofitTextView(Context context) {
        this(context, null);
    }

    public AutofitTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        textSize = getTextSize();
    }

    public void setMaxTextSize(int unit, float size) {
        maxTextSize = TypedValue.applyDimension(unit, size, getResources().getDisplayMetrics());
        refit();
    }

    @Override
    public void setTextSize(int unit, float size) {
        textSize = TypedValue.applyDimension(unit, size, getResources().getDisplayMetrics());
        refit();
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        refit();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        refit();
    }

    private void refit() {
        if (textSize == 0) {
            return;
        }
        float size = maxTextSize > 0 ? Math.min(textSize, maxTextSize) : textSize;
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        TextPaint paint = new TextPaint(getPaint());
        paint.setTextSize(size);
        while (width > 0 && size > 1 && paint.measureText(getText().toString()) > width) {
            paint.setTextSize(--size);
        }
        super.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }
}
