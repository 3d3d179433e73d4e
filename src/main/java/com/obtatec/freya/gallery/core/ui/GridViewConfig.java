/*
 * Builds an "album setting" button texture under the empty grid's message, draws it with a pressed
 * highlight, and turns a tap on it into a callback. layout() rebuilds the texture after the parent
 * layout, positioned from the parent's label. onTouch() tracks the pressed state across one
 * gesture, and onDrawFrame() reads that state to draw the highlight. The button exists only after
 * a layout with a label, so touches before that hit nothing.
 */
package com.obtatec.freya.gallery.core.ui;

import android.text.Layout;
import android.view.MotionEvent;

import com.obtatec.freya.gallery.R;
import com.obtatec.freya.gallery.core.app.GalleryActivity;
import com.obtatec.freya.gallery.core.gl.GLCanvas;
import com.obtatec.freya.gallery.core.gl.StringTexture;

/**
 * Empty view of the home story grid: the loading label while loading, then the empty image with
 * the "no photo" message and, below it, an "album setting" button that calls the
 * settingClickListener when tapped.
 */
public class GridViewConfig extends NoImageView implements GestureHandler {
    /** Told when the "album setting" button is tapped. */
    public SettingClickListener settingClickListener;

    private StringTexture button;
    private int buttonX;
    private int buttonY;
    private int buttonPadding;
    private boolean buttonPressed;

    public GridViewConfig(GalleryActivity activity) {
        super(activity, R.string.gn_st_no_photo, R.mipmap.empty_logo, false);
    }

    @Override
    protected boolean layout() {
        boolean ready = super.layout();
        UiHandler root = activity.uiHandler;
        root.lock();
        try {
            // The old texture is recycled and dropped even when the new layout is not ready, so a
            // stale button from an earlier size is never drawn.
            if (button != null) {
                button.recycle();
                button = null;
            }
            // The button's vertical position comes from the label, so there is no button without
            // one.
            if (ready && label != null) {
                int textWidth = width - horizontalPadding * 2;
                button = StringTexture.create(activity.getResources().getString(R.string.grid_album_setting),
                        textWidth, textSize,
                        activity.getResources().getColor(R.color.grid_album_setting_text_color),
                        Layout.Alignment.ALIGN_CENTER);
                // The button sits one text size below the label. With textSize 40, width 1080 and
                // a button 300 wide, the padding is 20 and buttonX is (1080 - 300) / 2 = 390.
                buttonPadding = textSize / 2;
                buttonX = (width - button.getWidth()) / 2;
                buttonY = labelY + label.getHeight() + textSize;
            }
        } finally {
            root.unlock();
        }
        return ready;
    }

    @Override
    public void onDrawFrame(GLCanvas canvas) {
        super.onDrawFrame(canvas);
        if (!showLoading && button != null) {
            if (buttonPressed) {
                // The highlight covers the button plus the padding on every side, matching the
                // area inButton accepts.
                canvas.drawTexture(buttonX - buttonPadding, buttonY - buttonPadding,
                        button.getWidth() + buttonPadding * 2, button.getHeight() + buttonPadding * 2,
                        0x22000000);
            }
            button.draw(canvas, buttonX, buttonY);
        }
    }

    private boolean inButton(MotionEvent event) {
        if (button == null) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        return x >= buttonX - buttonPadding && x <= buttonX + button.getWidth() + buttonPadding
                && y >= buttonY - buttonPadding && y <= buttonY + button.getHeight() + buttonPadding;
    }

    /** A tap (down and up) on the button calls settingClickListener. */
    @Override
    public void onTouch(MotionEvent event) {
        if (showLoading) {
            buttonPressed = false;
            return;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                buttonPressed = inButton(event);
                break;
            case MotionEvent.ACTION_MOVE:
                // Sliding out cancels the press for good, since only ACTION_DOWN can set it again.
                if (buttonPressed && !inButton(event)) {
                    buttonPressed = false;
                }
                break;
            case MotionEvent.ACTION_UP: {
                // A tap needs both the down and the up inside the padded area.
                boolean tapped = buttonPressed && inButton(event);
                buttonPressed = false;
                if (tapped && settingClickListener != null) {
                    settingClickListener.onAlbumSettingClick();
                }
                break;
            }
            case MotionEvent.ACTION_CANCEL:
                buttonPressed = false;
                break;
            default:
                break;
        }
        // A render is asked for after every event, so highlight changes show at once.
        activity.uiHandler.requestRender();
    }
}
