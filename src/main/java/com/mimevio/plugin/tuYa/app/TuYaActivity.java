/*
 * Runs an image doodling screen. It takes a source image URI from the launching intent, or from an
 * image chooser, and hands it to a LoadImageTask. The user then draws on a TuYaView using a brush
 * picked from a popup of shape buttons. Undo and clear-all work directly on the view's drawing
 * manager and canvas. Saving creates a SaveImageTask only when there is something to undo;
 * otherwise the source URI is returned unchanged. The result comes back through onSaveComplete,
 * which sets the result intent, including a share flag, and finishes.
 */
package com.mimevio.plugin.tuYa.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.mimevio.plugin.tuYa.ui.TuYaView;
import com.obtatec.freya.gallery.R;

/**
 * Acts as its own click, long-click, drawing-state and save-result listener, so every button and
 * the drawing manager call back into this one instance.
 */
public class TuYaActivity extends Activity implements OnClickListener, OnLongClickListener, DrawingStateListener, SaveResultListener {
	TuYaView drawView;

	/**
	 * Last seen view size; onCreate calls loadImage only when both width and height differ from
	 * these stored values.
	 */
	int lastWidth, lastHeight;

	Handler handler;

	ProgressDialog progressDialog;

	private Uri sourceUri;

	/**
	 * Set by the share button before saving and returned as the "key_tu_ya_share" extra, so the
	 * caller can tell whether sharing was asked for.
	 */
	private boolean shareRequested = false;

	private View undoButton;

	private View pathlineButton;
	private View circleButton;
	private View rectangleButton;
	private View arrowButton;
	private View mosaicButton;

	private ImageButton brushChooseButton;
	private ImageButton brushButton;

	private SurfaceView mosaicSurface;
	private PopupWindow brushPopupWindow;

	/**
	 * Vertical shift applied when placing the brush popup: half the difference between the footer
	 * height and the brush background size, computed in onCreate.
	 */
	private int popupYOffset;

	/**
	 * Makes the mosaic preview surface render only on the first mosaic selection.
	 */
	private boolean mosaicDrawn = false;

	/**
	 * Without intent data, opens a chooser for any image type with request code 1;
	 * onActivityResult then loads the picked URI, or finishes if the user cancelled.
	 */
	final void loadImage() {
		Uri data = getIntent().getData();
		if (data == null) {
			Intent getAll = new Intent();
			getAll.setType("image/*");
			getAll.setAction(Intent.ACTION_GET_CONTENT);
			startActivityForResult(Intent.createChooser(getAll, getString(com.obtatec.freya.gallery.R.string.tuya_st_app_name)), 1);
		} else {
			loadFromUri(data);
		}
	}

	/**
	 * Passes the popup button's own view id to the view as the drawing id, so the ids in onClick
	 * double as drawing-type keys.
	 */
	private void selectBrush(int drawingId, int resId) {
		brushButton.setImageResource(resId);
		drawView.setCurDrawingId(drawingId);
		brushPopupWindow.dismiss();
	}

	/**
	 * Stores the URI so that saving or exiting can return it, and shows the loading dialog before
	 * the task starts.
	 */
	private void loadFromUri(Uri uri) {
		sourceUri = uri;
		progressDialog.setMessage(getText(com.obtatec.freya.gallery.R.string.tuya_st_msg_loading));
		progressDialog.show();

		Context context = getApplicationContext();

		new LoadImageTask(this, context, uri).start();
	}

	/**
	 * Disables only the button whose id matches the current drawing id, so the active brush cannot
	 * be picked again; every other button is enabled.
	 */
	private static void setEnabledForId(View view, int id) {
		if (view.getId() == id) {
			view.setEnabled(false);
		} else {
			view.setEnabled(true);
		}
	}

	final void saveAndExit() {
		// canUndo serves as "has any drawing"; with none, the source URI is returned without
		// writing a file.
		if (drawView.getDrawingManager().canUndo()) {
			progressDialog.setMessage(getText(com.obtatec.freya.gallery.R.string.tuya_st_msg_save));
			progressDialog.show();

			Context context = getApplicationContext();

			new SaveImageTask(context, sourceUri, this, drawView.getDrawingManager());
		} else {
			setResultUri(sourceUri);
			finish();
		}
	}

	private void setResultUri(Uri uri) {
		Intent intent = new Intent();
		intent.setData(uri);
		intent.putExtra("key_tu_ya_share", shareRequested);
		// Always reports RESULT_OK, even when uri is null after a failed save.
		setResult(Activity.RESULT_OK, intent);
	}

	@Override
	public final void onUndoStateChanged(int undoCount) {
		if (undoCount > 0) {
			undoButton.setEnabled(true);
		} else {
			undoButton.setEnabled(false);
		}
	}

	@Override
	public final void onSaveComplete(Uri uri, int error, String filePath) {
		// The result is set before the toast and finish, so a failed save still reaches the caller
		// as RESULT_OK with null data.
		setResultUri(uri);

		progressDialog.dismiss();

		if (uri == null) {
			Toast toast = null;
			// An error of -1 reports a full-memory failure; any other null result gets the
			// generic failure message.
			if (-1 == error) {
				toast = Toast.makeText(this, com.obtatec.freya.gallery.R.string.tuya_st_msg_memory_full_failed_save,
						Toast.LENGTH_SHORT);
			} else {
				toast = Toast.makeText(this, com.obtatec.freya.gallery.R.string.tuya_st_msg_failed_to_save, Toast.LENGTH_SHORT);
			}

			toast.show();
		} else {
			// On success, the message is built from the saved file path.
			Toast.makeText(this, TuYaUtils.getSaveMessage(this, filePath), Toast.LENGTH_SHORT).show();
		}
		finish();
	}

	// Control functions------------------------------------------------------
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			// Only request code 1, the image chooser, is handled; any result that is not OK
			// finishes the activity whatever the request code.
			if (requestCode == 1) {
				loadFromUri(data.getData());
			}
		} else {
			finish();
		}
	}

	public void onBackPressed() {
		// With drawings present, asks whether to save: OK saves through SaveOnExitListener and
		// Cancel discards through DiscardOnExitListener.
		if (drawView.getDrawingManager().canUndo()) {
			AlertDialog.Builder b = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT)
					.setTitle(com.obtatec.freya.gallery.R.string.tuya_st_save_image).setMessage(com.obtatec.freya.gallery.R.string.tuya_st_msg_save_content)
					.setPositiveButton(android.R.string.ok, new SaveOnExitListener(this)).setNegativeButton(android.R.string.cancel, new DiscardOnExitListener(this))
					.setCancelable(true);
			b.show();
		} else {
			super.onBackPressed();
		}
	}

	public void onClick(View view) {
		int vId = view.getId();
		switch (vId) {
		case R.id.tuya_id_brush_choose:
			int curId = drawView.getCurDrawingId();
			setEnabledForId(pathlineButton, curId);
			setEnabledForId(circleButton, curId);
			setEnabledForId(arrowButton, curId);
			setEnabledForId(rectangleButton, curId);
			setEnabledForId(mosaicButton, curId);

			int[] pos = new int[2];
			brushChooseButton.getLocationOnScreen(pos);

			// Centres the popup over the choose button and puts its bottom edge at the button's
			// top, moved down by popupYOffset. Example: a button at x=100 with width 60 and a
			// popup width of 300 gives xPos = 100 - (300 - 60) / 2 = -20.
			int xPos = pos[0] - (brushPopupWindow.getWidth() - brushChooseButton.getWidth()) / 2;
			int yPos = pos[1] - brushPopupWindow.getHeight() + popupYOffset;

			brushPopupWindow.showAtLocation(brushChooseButton, Gravity.NO_GRAVITY, xPos, yPos);
			break;

		case R.id.tuya_id_pathline:
			selectBrush(vId, R.drawable.tu_ya_drawable_pathline);
			break;

		case R.id.tuya_id_circle:
			selectBrush(vId, R.drawable.tu_ya_drawable_circle);
			break;

		case R.id.tuya_id_rectangle:
			selectBrush(vId, R.drawable.tu_ya_drawable_rectangle);
			break;

		case R.id.tuya_id_arrow:
			selectBrush(vId, R.drawable.tu_ya_drawable_arrow);
			break;

		case R.id.tuya_id_mosaic:
			mosaicSurface.setVisibility(View.VISIBLE);
			if (!mosaicDrawn) {
				Bitmap oriBitmap = drawView.getOriginalBitmap();
				RectF showRect = drawView.getShowRectF();
				SurfaceHolder holder = mosaicSurface.getHolder();
				Paint paint = new Paint(Paint.DITHER_FLAG);

				// Scales the whole original bitmap to the shown rectangle's size and applies
				// TuYaUtils.drawMosaic with 15 as its last argument. It then paints the result at
				// the rectangle's offset over the cover background colour on the surface.
				if (oriBitmap != null && holder != null) {
					int width = (int) showRect.width();
					int height = (int) showRect.height();
					Bitmap drawBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
					Canvas canvas = new Canvas(drawBitmap);
					canvas.drawBitmap(oriBitmap, new Rect(0, 0, oriBitmap.getWidth(), oriBitmap.getHeight()), new Rect(0, 0, width, height), new Paint(Paint.DITHER_FLAG));
					TuYaUtils.drawMosaic(canvas, drawBitmap, width, height, 15);
					canvas = holder.lockCanvas();
					canvas.drawColor(getResources().getColor(com.obtatec.freya.gallery.R.color.tu_ya_col_cover_bg));
					canvas.drawBitmap(drawBitmap, showRect.left, showRect.top, paint);
					holder.unlockCanvasAndPost(canvas);
				}

				// Set even when the bitmap or holder was missing, so the preview is not tried
				// again.
				mosaicDrawn = true;
			}

			selectBrush(vId, R.drawable.tu_ya_drawable_mosaic);
			break;

		case R.id.tuya_id_undo: {
			// Reset the drawing layer and let the manager redraw it without the last drawing
			TuYaView tuYaView = drawView;
			if (tuYaView.drawingManager.canUndo()) {
				// Clears the drawing layer to the current draw rectangle's size, has the manager
				// redraw it without the last drawing, and invalidates so the view shows the
				// result.
				tuYaView.resetDrawingCanvas((int) tuYaView.drawRect.width(), (int) tuYaView.drawRect.height());
				tuYaView.drawingManager.undo(tuYaView.drawingCanvas);
				tuYaView.invalidate();
			}
			break;
		}

		case R.id.tuya_id_save_image:
			saveAndExit();
			break;

		case R.id.tuya_id_share:
			shareRequested = true;
			saveAndExit();
			break;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(com.obtatec.freya.gallery.R.layout.tu_ya_main_layout);
		drawView = (TuYaView) findViewById(R.id.tuya_id_content);
		// Before the first layout pass the view reports 0 by 0, which matches the initial
		// lastWidth and lastHeight, so the load branch is skipped in that case.
		final int newWidth = drawView.getWidth();
		final int newHeight = drawView.getHeight();
		if (newWidth != lastWidth && newHeight != lastHeight) {
			lastHeight = newHeight;
			lastWidth = newWidth;
			loadImage();
		}
		drawView.setOnSizeChangeListener(new SizeChangeListener(this));
		// Registers this activity for undo-count updates, which drive the undo button's enabled
		// state.
		drawView.getDrawingManager().drawingStateListener = this;

		mosaicSurface = (SurfaceView) findViewById(R.id.tuya_id_mosaic_content);
		// Gives the mosaic surface an alpha channel.
		mosaicSurface.getHolder().setFormat(PixelFormat.TRANSLUCENT);

		handler = new ActivityHandler(this);

		ProgressDialog waiting = new ProgressDialog(this, AlertDialog.THEME_HOLO_LIGHT);
		waiting.setCancelable(false);

		progressDialog = waiting;

		brushChooseButton = (ImageButton) findViewById(R.id.tuya_id_brush_choose);
		brushChooseButton.setOnClickListener(this);

		Resources resources = getResources();

		brushButton = (ImageButton) findViewById(R.id.tuya_id_brush);

		View button = findViewById(R.id.tuya_id_undo);
		button.setOnClickListener(this);
		button.setOnLongClickListener(this);
		// Undo starts disabled; onUndoStateChanged enables it once drawings exist.
		button.setEnabled(false);

		undoButton = button;
		button = findViewById(R.id.tuya_id_save_image);
		button.setOnClickListener(this);

		button = findViewById(R.id.tuya_id_share);
		button.setOnClickListener(this);

		LayoutInflater inflater = this.getLayoutInflater();

		// The popup layout is inflated without a parent, so its buttons must be looked up within
		// it rather than through the activity.
		View popuWindowContent = inflater.inflate(R.layout.tu_ya_brush_choose_popup_window_layout, null);

		pathlineButton = popuWindowContent.findViewById(R.id.tuya_id_pathline);
		circleButton = popuWindowContent.findViewById(R.id.tuya_id_circle);
		rectangleButton = popuWindowContent.findViewById(R.id.tuya_id_rectangle);
		arrowButton = popuWindowContent.findViewById(R.id.tuya_id_arrow);
		mosaicButton = popuWindowContent.findViewById(R.id.tuya_id_mosaic);

		pathlineButton.setOnClickListener(this);
		circleButton.setOnClickListener(this);
		rectangleButton.setOnClickListener(this);
		arrowButton.setOnClickListener(this);
		mosaicButton.setOnClickListener(this);
		PopupWindow popuWindow = new PopupWindow(popuWindowContent, resources.getDimensionPixelSize(R.dimen.tu_ya_dimen_brush_choose_window_width),
				resources.getDimensionPixelSize(R.dimen.tu_ya_dimen_brush_choose_window_height));

		popuWindow.setFocusable(true);
		// A background drawable, together with outside-touchable, lets touches outside the popup
		// dismiss it.
		popuWindow.setBackgroundDrawable(new ColorDrawable(0));
		popuWindow.setOutsideTouchable(true);

		brushPopupWindow = popuWindow;

		popupYOffset = (resources.getDimensionPixelSize(R.dimen.tu_ya_dimen_footer_height) - resources.getDimensionPixelSize(R.dimen.tu_ya_dimen_brush_choose_bg_size))
				/ 2;
	}

	public boolean onLongClick(View view) {
		// Only the undo button consumes a long press; any other view returns false.
		boolean handle = false;
		if (view.getId() == R.id.tuya_id_undo) {
			// A long press on undo clears all drawings
			TuYaView tuYaView = drawView;
			if (tuYaView.drawingManager.canUndo()) {
				// Resets the layer first, then clearAll drops every recorded drawing instead of
				// only the last one.
				tuYaView.resetDrawingCanvas((int) tuYaView.drawRect.width(), (int) tuYaView.drawRect.height());
				tuYaView.drawingManager.clearAll();
				tuYaView.invalidate();
			}
			handle = true;
		}
		return handle;
	}

}
