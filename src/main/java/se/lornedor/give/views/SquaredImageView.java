package se.lornedor.give.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView kept square: its height follows its measured width.
 */
public class SquaredImageView extends ImageView {

    public SquaredImageView(Context context) {
        super(context);
    }

    public SquaredImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(getMeasuredWidth(), getMeasuredWidth());
    }

    /**
     * A new view showing the same drawable at the same size and scale type; this is what a drag
     * carries.
     */
    public SquaredImageView getClone() throws CloneNotSupportedException {
        SquaredImageView clone = new SquaredImageView(getContext());
        clone.setImageDrawable(getDrawable());
        clone.setScaleType(getScaleType());
        clone.setLayoutParams(getLayoutParams());
        clone.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.EXACTLY));
        clone.layout(0, 0, getWidth(), getHeight());
        return clone;
    }
}
