/*
 * Screen for choosing a new unlock pattern in two passes: draw, continue, draw again, confirm.
 * PatternEntryListener advances the Stage on pattern events, and onClick advances it on
 * footer-button presses. updateStage applies each stage's header, buttons, input flag and grid
 * state. Confirm encodes the chosen pattern with PatternEncoder and hands it to the
 * PatternCompleteListener, while Cancel hands over null. onFinishInflate must run before any stage
 * change, because it binds the child views that updateStage uses.
 */
package com.obtatec.freya.gallery.plugin.cipher.ui;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.obtatec.freya.gallery.R;
import com.obtatec.freya.gallery.plugin.cipher.crypto.PatternEncoder;

import java.util.List;

public class SetPatternLockView extends RelativeLayoutWithDefaultTouchRecepient
		implements View.OnClickListener {
	/**
	 * Shared with PatternEntryListener, which reads this stage and advances it.
	 */
	Stage stage = Stage.Introduction;
	private PatternCompleteListener listener;
	private PatternListener patternListener = new PatternEntryListener(this);

	TextView headerText;
	LockPatternView patternView;
	/** This is the pattern stored as an intermediate value */
	List chosenPattern = null;
	Runnable clearPatternRunnable = new ResetPatternRunnable(this);
	TextView leftButton;
	TextView rightButton;

	public SetPatternLockView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SetPatternLockView(Context context) {
		super(context);
	}

	/**
	 * Removing first keeps at most one reset pending, so a second error restarts the 2000 ms wait
	 * instead of queueing another reset.
	 */
	private void resetPatternDelayed() {
		patternView.removeCallbacks(clearPatternRunnable);
		patternView.postDelayed(clearPatternRunnable, 2000);
	}

	/** Applies the given stage to the header, the footer buttons and the pattern view. */
	void updateStage(Stage stage) {
		this.stage = stage;

		final Resources res = getContext().getResources();
		// This string takes the minimum length as its argument, 4, which matches the size check in
		// PatternEntryListener.
		if (stage == Stage.ChoiceTooShort) {
			headerText.setText(res.getString(stage.introductionTextId,
					Integer.valueOf(4)));
		} else {
			headerText.setText(stage.introductionTextId);
		}
		headerText.setTextColor(res.getColor(stage.colorId));

		leftButton.setText(stage.leftButtonMode.textId);
		leftButton.setEnabled(stage.leftButtonMode.enabled);
		rightButton.setText(stage.rightButtonMode.textId);
		rightButton.setEnabled(stage.rightButtonMode.enabled);

		if (stage.showPattern) {
			patternView.inputEnabled = true;
		} else {
			patternView.inputEnabled = false;
		}

		// Correct is set first so each stage starts clean. The switch turns on Wrong only for
		// ChoiceTooShort and ConfirmWrong, and FirstChoiceValid and ChoiceConfirmed keep the drawn
		// pattern on screen.
		patternView.setDisplayMode(DisplayMode.Correct);

		switch (this.stage) {
		case Introduction:
			patternView.resetPattern();
			break;
		case ChoiceTooShort:
			patternView.setDisplayMode(DisplayMode.Wrong);
			resetPatternDelayed();
			break;
		case NeedToConfirm:
			patternView.resetPattern();
			break;
		case ConfirmWrong:
			patternView.setDisplayMode(DisplayMode.Wrong);
			resetPatternDelayed();
			break;
		}
	}

	private void notifyPatternDetected(byte[] pattern) {
		if (listener != null)
			listener.onPatternComplete(pattern);
	}

	@Override
	public void onClick(View v) {
		if (v == leftButton) {
			if (stage.leftButtonMode == LeftButtonMode.Retry) {
				chosenPattern = null;
				patternView.resetPattern();
				updateStage(Stage.Introduction);
			} else if (stage.leftButtonMode == LeftButtonMode.Cancel) {
				notifyPatternDetected(null);
			} else {
				throw new IllegalStateException(
						"left footer button pressed, but stage of " + stage
								+ " doesn't make sense");
			}
		} else if (v == rightButton) {
			if (stage.rightButtonMode == RightButtonMode.Continue) {
				if (stage != Stage.FirstChoiceValid) {
					throw new IllegalStateException("expected ui stage "
							+ Stage.FirstChoiceValid + " when button is "
							+ RightButtonMode.Continue);
				}
				updateStage(Stage.NeedToConfirm);
			} else if (stage.rightButtonMode == RightButtonMode.Confirm) {
				if (stage != Stage.ChoiceConfirmed) {
					throw new IllegalStateException("expected ui stage "
							+ Stage.ChoiceConfirmed + " when button is "
							+ RightButtonMode.Confirm);
				}
				// chosenPattern was set in FirstChoiceValid and stays unchanged through
				// confirmation, so the second drawing itself is not encoded.
				notifyPatternDetected(PatternEncoder.encode(chosenPattern));
			} else if (stage.rightButtonMode == RightButtonMode.Ok) {
				patternView.clearPattern();
				patternView.setDisplayMode(DisplayMode.Correct);
				updateStage(Stage.Introduction);
			}
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// After detaching, no completion callback fires until setSetPatternLockListener is called
		// again.
		patternView.setOnPatternListener(null);
		listener = null;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		headerText = (TextView) findViewById(R.id.headerText);

		patternView = (LockPatternView) findViewById(R.id.lockPattern);
		patternView.setOnPatternListener(patternListener);
		leftButton = (TextView) findViewById(R.id.footerLeftButton);
		rightButton = (TextView) findViewById(R.id.footerRightButton);

		// make it so unhandled touch events within the unlock screen go to the
		// lock pattern view.
		setDefaultTouchRecepient(patternView);
		leftButton.setOnClickListener(this);
		rightButton.setOnClickListener(this);

		// Introduction resets the grid and applies the first header and button states.
		updateStage(Stage.Introduction);
	}

	public void setDefaultIntroductionText(int resId) {
		// This writes to the shared enum constant, then reapplies the current stage so the new
		// text shows at once when the stage is Introduction.
		Stage.Introduction.introductionTextId = resId;
		updateStage(stage);
	}

	public void setSetPatternLockListener(PatternCompleteListener listener) {
		this.listener = listener;
	}
}
