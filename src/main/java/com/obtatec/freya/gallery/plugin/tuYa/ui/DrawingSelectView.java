package com.obtatec.freya.gallery.plugin.tuYa.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.obtatec.freya.gallery.R;

/**
 * The tool panel: children with the ids tuya_id_pathline, _rectangle, _circle, _arrow and _mosaic
 * are the tools. A tap selects that tool (the child and its icon take the selected state) and
 * tells the listener the tool's id.
 */
public class DrawingSelectView extends LinearLayout {

    public interface OnDrawingSelectedListener {
        void onDrawingSelected(int drawingId);
    }

    private static final int[] TOOL_IDS = {R.id.tuya_id_pathline, R.id.tuya_id_rectangle,
            R.id.tuya_id_circle, R.id.tuya_id_arrow, R.id.tuya_id_mosaic};

    /** The R.id of the selected tool. */
    public int selectedDrawingId;

    private OnDrawingSelectedListener drawingListener;

    private final OnClickListener toolClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            selectedDrawingId = view.getId();
            updateSelection();
            if (drawingListener != null) {
                drawingListener.onDrawingSelected(selectedDrawingId);
            }
        }
    };

    public DrawingSelectView(Context context) {
        super(context);
    }

    public DrawingSelectView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (isTool(child.getId())) {
                child.setOnClickListener(toolClickListener);
            }
        }
        updateSelection();
    }

    public void setDrawingListener(OnDrawingSelectedListener listener) {
        drawingListener = listener;
    }

    /** Marks the tool child whose id is {@link #selectedDrawingId} selected, the others not. */
    public void updateSelection() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (isTool(child.getId())) {
                child.setSelected(child.getId() == selectedDrawingId);
            }
        }
    }

    private static boolean isTool(int id) {
        for (int toolId : TOOL_IDS) {
            if (toolId == id) {
                return true;
            }
        }
        return false;
    }
}
