/*
 * Draws the view itself instead of calling ImageView's drawing. The background fills the whole
 * view, and the drawable is stretched to fill the area inside the padding, so the scale type and
 * image matrix have no effect.
 */
package ui.padded;

import android.content.Context;
import android.graphics.Canvas;
import android.widget.ImageView;

public class PaddedImageView extends ImageView {

    public PaddedImageView(Context context) {
        super(context);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int left = 0, top = 0, right = getWidth(), bottom = getHeight();

        if (getBackground() != null) {
            getBackground().setBounds(left, top, right, bottom);
            getBackground().draw(canvas);
        }

        if (getDrawable() != null) {
            // Example: a 100x100 view with padding 10 on every side gives drawable bounds of 10,
            // 10, 90, 90, whatever the image's aspect ratio.
            left += getPaddingLeft();
            top += getPaddingTop();
            right -= getPaddingRight();
            bottom -= getPaddingBottom();
            getDrawable().setBounds(left, top, right, bottom);
            getDrawable().draw(canvas);
        }
    }

}
