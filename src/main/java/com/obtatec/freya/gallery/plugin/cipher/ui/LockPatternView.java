/*
 * Draws a 3x3 dot grid and turns a finger drag into an ordered list of cells. A touch-down clears
 * any old pattern; each down or move point is hit-tested against circles around the dot centres,
 * and a jump over a free dot takes that dot first. The first taken dot fires onPatternStart,
 * lifting the finger hands a copy of the list to the listener, and a cancel clears it. The list
 * and the boolean grid always change together, and onDraw renders both in the colour chosen by the
 * display mode.
 */
package com.obtatec.freya.gallery.plugin.cipher.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.obtatec.freya.gallery.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The 3x3 lock pattern grid. The user touches a dot and drags through others; each dot is taken
 * once, and a dot passed over between two taken ones is taken too. Lifting the finger reports the
 * cells to the {@link PatternListener} (an empty drag reports nothing). The dots are solid
 * circles: normal, selected, and selected in {@link DisplayMode#Wrong}.
 */
public class LockPatternView extends View {

    /** One dot of the grid. Instances are shared, so cells of two patterns compare with equals. */
    public static final class Cell {
        /**
         * Built once, so Cell.of returns the same object for the same row and column; Cell does
         * not override equals, so cells of two patterns match only because of this sharing.
         */
        private static final Cell[][] CELLS = new Cell[3][3];

        static {
            for (int r = 0; r < 3; r++) {
                for (int c = 0; c < 3; c++) {
                    CELLS[r][c] = new Cell(r, c);
                }
            }
        }

        public final int row;
        public final int column;

        private Cell(int row, int column) {
            this.row = row;
            this.column = column;
        }

        /**
         * Row and column must each be 0 to 2; any other value throws
         * ArrayIndexOutOfBoundsException.
         */
        public static Cell of(int row, int column) {
            return CELLS[row][column];
        }

        @Override
        public String toString() {
            return "(" + row + "," + column + ")";
        }
    }

    /** While false, touches are ignored (set by SetPatternLockView for stages without input). */
    public boolean inputEnabled = true;

    private PatternListener listener;
    /**
     * Cells in drawing order, at most nine since each cell is taken once; selected mirrors it as a
     * grid for constant-time lookup.
     */
    private final ArrayList<Cell> pattern = new ArrayList<>(9);
    private final boolean[][] selected = new boolean[3][3];
    private DisplayMode displayMode = DisplayMode.Correct;
    /**
     * True from the first taken dot until the finger lifts; onDraw extends the line to the finger
     * only while it is set, and ACTION_CANCEL uses it to decide whether to report a clear.
     */
    private boolean patternInProgress;
    private float touchX = -1;
    private float touchY = -1;

    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path linePath = new Path();
    private final int normalColor;
    private final int selectedColor;
    private final int wrongColor;

    public LockPatternView(Context context) {
        this(context, null);
    }

    public LockPatternView(Context context, AttributeSet attrs) {
        super(context, attrs);
        normalColor = context.getResources().getColor(R.color.lock_pattern_dot_normal);
        selectedColor = context.getResources().getColor(R.color.lock_pattern_dot_selected);
        wrongColor = context.getResources().getColor(R.color.lock_pattern_dot_wrong);
        dotPaint.setStyle(Paint.Style.FILL);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeCap(Paint.Cap.ROUND);
        linePaint.setStrokeJoin(Paint.Join.ROUND);
        setClickable(true);
    }

    public void setOnPatternListener(PatternListener listener) {
        this.listener = listener;
    }

    /** Correct draws the taken dots and the line in the selected colour, Wrong in the error colour. */
    public void setDisplayMode(DisplayMode mode) {
        displayMode = mode;
        invalidate();
    }

    /** Clears the drawn pattern without telling the listener. */
    public void resetPattern() {
        pattern.clear();
        for (int r = 0; r < 3; r++) {
            for (int c = 0; c < 3; c++) {
                selected[r][c] = false;
            }
        }
        patternInProgress = false;
        displayMode = DisplayMode.Correct;
        invalidate();
    }

    /** Clears the drawn pattern and reports {@link PatternListener#onPatternCleared()}. */
    public void clearPattern() {
        resetPattern();
        if (listener != null) {
            listener.onPatternCleared();
        }
    }

    /**
     * Forces a square: an unspecified dimension copies the other, then the smaller side wins, e.g.
     * width exactly 600 and height at most 900 give 600 by 600.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int h = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            h = w;
        }
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            w = h;
        }
        int side = Math.min(w, h);
        setMeasuredDimension(side, side);
    }

    /**
     * Padded width split in three; e.g. width 600 with 30 padding each side gives 180 per cell, so
     * centerX(1) is 30 + 1.5 * 180 = 300.
     */
    private float cellWidth() {
        return (getWidth() - getPaddingLeft() - getPaddingRight()) / 3f;
    }

    private float cellHeight() {
        return (getHeight() - getPaddingTop() - getPaddingBottom()) / 3f;
    }

    private float centerX(int column) {
        return getPaddingLeft() + (column + 0.5f) * cellWidth();
    }

    private float centerY(int row) {
        return getPaddingTop() + (row + 0.5f) * cellHeight();
    }

    /** The cell whose hit circle holds (x, y), or null. */
    private Cell hitCell(float x, float y) {
        // Radius is 35% of the smaller cell side, 63 for 180 px cells, so the space between
        // neighbouring dots takes no cell.
        float radius = Math.min(cellWidth(), cellHeight()) * 0.35f;
        for (int r = 0; r < 3; r++) {
            for (int c = 0; c < 3; c++) {
                float dx = x - centerX(c);
                float dy = y - centerY(r);
                if (dx * dx + dy * dy <= radius * radius) {
                    return Cell.of(r, c);
                }
            }
        }
        return null;
    }

    /** Takes the cell at (x, y) if free, with the free cell halfway from the last one. */
    private boolean detectAndAddHit(float x, float y) {
        Cell cell = hitCell(x, y);
        if (cell == null || selected[cell.row][cell.column]) {
            return false;
        }
        if (!pattern.isEmpty()) {
            Cell last = pattern.get(pattern.size() - 1);
            int dr = cell.row - last.row;
            int dc = cell.column - last.column;
            // Both steps even means the move skips exactly one cell: (0,0) to (0,2) gives middle
            // (0,1), (0,0) to (2,2) gives (1,1), while (0,0) to (1,2) has an odd row step and adds
            // nothing. Java's % keeps -2 % 2 at 0, so leftward and upward jumps work too.
            if (dr % 2 == 0 && dc % 2 == 0) {
                Cell middle = Cell.of(last.row + dr / 2, last.column + dc / 2);
                if (!selected[middle.row][middle.column]) {
                    addCell(middle);
                }
            }
        }
        // Added after the middle cell so the list keeps the order the finger passed the dots.
        addCell(cell);
        return true;
    }

    private void addCell(Cell cell) {
        selected[cell.row][cell.column] = true;
        pattern.add(cell);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false leaves the touch to other views while input is off.
        if (!inputEnabled || !isEnabled()) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Every new touch starts from an empty pattern, so a wrong pattern still on screen
                // is wiped by the next press.
                resetPattern();
                touchX = x;
                touchY = y;
                if (detectAndAddHit(x, y)) {
                    startPattern();
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_MOVE:
                // A fast move batches several points; walking them in order keeps a dot crossed
                // between two events from being missed.
                for (int i = 0; i < event.getHistorySize(); i++) {
                    moveTo(event.getHistoricalX(i), event.getHistoricalY(i));
                }
                moveTo(x, y);
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
                // The lift point is tested once more so a dot reached in the last movement counts;
                // the listener gets a copy, so the next resetPattern does not empty its list.
                moveTo(x, y);
                patternInProgress = false;
                if (!pattern.isEmpty() && listener != null) {
                    listener.onPatternDetected(new ArrayList<Cell>(pattern));
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_CANCEL:
                // The listener hears onPatternCleared only if a pattern had started; otherwise the
                // grid is reset quietly.
                if (patternInProgress) {
                    clearPattern();
                } else {
                    resetPattern();
                }
                return true;
            default:
                return false;
        }
    }

    private void moveTo(float x, float y) {
        touchX = x;
        touchY = y;
        boolean wasEmpty = pattern.isEmpty();
        // A press between dots takes nothing, so the first dot may be taken here; startPattern
        // runs only for that first one.
        if (detectAndAddHit(x, y) && wasEmpty) {
            startPattern();
        }
    }

    private void startPattern() {
        patternInProgress = true;
        displayMode = DisplayMode.Correct;
        if (listener != null) {
            listener.onPatternStart();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Line width and dot radii scale with the cell side: for 180 px cells the stroke is 14.4,
        // a taken dot 28.8 and a free dot 18.
        float size = Math.min(cellWidth(), cellHeight());
        int activeColor = displayMode == DisplayMode.Wrong ? wrongColor : selectedColor;

        if (!pattern.isEmpty()) {
            linePath.rewind();
            for (int i = 0; i < pattern.size(); i++) {
                Cell cell = pattern.get(i);
                if (i == 0) {
                    linePath.moveTo(centerX(cell.column), centerY(cell.row));
                } else {
                    linePath.lineTo(centerX(cell.column), centerY(cell.row));
                }
            }
            if (patternInProgress) {
                linePath.lineTo(touchX, touchY);
            }
            linePaint.setColor(activeColor);
            // Set after setColor, which replaces the alpha with the colour's own, so the line is
            // drawn half transparent.
            linePaint.setAlpha(128);
            linePaint.setStrokeWidth(size * 0.08f);
            canvas.drawPath(linePath, linePaint);
        }

        for (int r = 0; r < 3; r++) {
            for (int c = 0; c < 3; c++) {
                boolean on = selected[r][c];
                dotPaint.setColor(on ? activeColor : normalColor);
                canvas.drawCircle(centerX(c), centerY(r), size * (on ? 0.16f : 0.1f), dotPaint);
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Ends an unfinished drag, so later draws stop running the line to the last touch point.
        patternInProgress = false;
    }
}
