package com.obtatec.freya.gallery.plugin.tuYa.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.obtatec.freya.gallery.R;
import com.obtatec.freya.gallery.plugin.tuYa.app.PaintConfig;

/**
 * The size picker: one dot per size of {@link PaintConfig#getPaintSizes()} (read when the view is
 * made, so PaintConfig must be filled before the layout is inflated). A tap selects the option
 * and tells the listener its size in pixels.
 */
public class PaintSizeSelectView extends LinearLayout {

    public interface OnPaintSizeSelectedListener {
        void onPaintSizeSelected(int size);
    }

    /** Index of the selected option, -1 for none. */
    public int selectedOptionId = -1;

    private final int[] sizes;
    private OnPaintSizeSelectedListener paintSizeListener;

    public PaintSizeSelectView(Context context) {
        this(context, null);
    }

    public PaintSizeSelectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        sizes = PaintConfig.getInstance().getPaintSizes();
        int ringColor = context.getResources().getColor(R.color.tu_ya_col_icon_selected);
        int dotColor = context.getResources().getColor(R.color.tu_ya_col_text);
        for (int i = 0; i < sizes.length; i++) {
            final int option = i;
            View dot = new OptionDotView(context, sizes[i], dotColor, ringColor);
            dot.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    selectedOptionId = option;
                    updateSelection();
                    if (paintSizeListener != null) {
                        paintSizeListener.onPaintSizeSelected(sizes[option]);
                    }
                }
            });
            addView(dot, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        }
    }

    public void setPaintSizeListener(OnPaintSizeSelectedListener listener) {
        paintSizeListener = listener;
    }

    /** Shows the option {@link #selectedOptionId} as selected. */
    public void updateSelection() {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(i == selectedOptionId);
        }
    }
}
