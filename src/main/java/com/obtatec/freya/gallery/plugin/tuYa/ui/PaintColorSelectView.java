package com.obtatec.freya.gallery.plugin.tuYa.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.obtatec.freya.gallery.R;
import com.obtatec.freya.gallery.plugin.tuYa.app.PaintConfig;

/**
 * The colour picker: one dot per colour of {@link PaintConfig#getPaintColors()} (red, yellow,
 * green, blue, white; read when the view is made, so PaintConfig must be filled before the
 * layout is inflated). A tap selects the option and tells the listener its colour.
 */
public class PaintColorSelectView extends LinearLayout {

    public interface OnPaintColorSelectedListener {
        void onPaintColorSelected(int color);
    }

    /** Index of the selected option, -1 for none. */
    public int selectedOptionId = -1;

    private final int[] colors;
    private OnPaintColorSelectedListener paintColorListener;

    public PaintColorSelectView(Context context) {
        this(context, null);
    }

    public PaintColorSelectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        colors = PaintConfig.getInstance().getPaintColors();
        int ringColor = context.getResources().getColor(R.color.tu_ya_col_icon_selected);
        int diameter = context.getResources().getDimensionPixelSize(R.dimen.tu_ya_dimen_color_dot_size);
        for (int i = 0; i < colors.length; i++) {
            final int option = i;
            View dot = new OptionDotView(context, diameter, colors[i], ringColor);
            dot.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    selectedOptionId = option;
                    updateSelection();
                    if (paintColorListener != null) {
                        paintColorListener.onPaintColorSelected(colors[option]);
                    }
                }
            });
            addView(dot, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        }
    }

    public void setPaintColorListener(OnPaintColorSelectedListener listener) {
        paintColorListener = listener;
    }

    /** Shows the option {@link #selectedOptionId} as selected. */
    public void updateSelection() {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(i == selectedOptionId);
        }
    }
}
