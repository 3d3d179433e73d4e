/*
 * Drives the two-pass choose-pattern flow of a SetPatternLockView by reading and writing its
 * package-private fields directly. Starting a pattern cancels the delayed reset, shows the
 * recording header and disables both footer buttons. A finished pattern advances the stage, and
 * clearing a pattern cancels the delayed reset.
 */
package com.obtatec.freya.gallery.plugin.cipher.ui;

import java.util.ArrayList;
import java.util.List;

import com.obtatec.freya.gallery.R;

final class PatternEntryListener implements PatternListener {

    final SetPatternLockView patternLockView;

    PatternEntryListener(SetPatternLockView patternView) {
        patternLockView = patternView;
    }

    @Override
    public final void onPatternStart() {
        patternLockView.patternView.removeCallbacks(patternLockView.clearPatternRunnable);
        patternLockView.headerText.setText(R.string.lockpattern_recording_inprogress);
        patternLockView.headerText.setTextColor(patternLockView.getContext().getResources().getColor(R.color.info_app_name_color));
        // Both buttons stay disabled while drawing; the next updateStage sets them again from the
        // new stage.
        patternLockView.leftButton.setEnabled(false);
        patternLockView.rightButton.setEnabled(false);
    }

    @Override
    public final void onPatternDetected(List pattern) {
        // Second pass: List.equals needs the same entries in the same order, which gives
        // ChoiceConfirmed; otherwise it gives ConfirmWrong. That stage is accepted here, so the
        // user can try again.
        if (patternLockView.stage == Stage.NeedToConfirm || patternLockView.stage == Stage.ConfirmWrong) {
            if (patternLockView.chosenPattern == null) {
                throw new IllegalStateException("null chosen pattern in stage 'need to confirm");
            }
            if (patternLockView.chosenPattern.equals(pattern)) {
                patternLockView.updateStage(Stage.ChoiceConfirmed);
            } else {
                patternLockView.updateStage(Stage.ConfirmWrong);
            }
        } else {
            if (patternLockView.stage != Stage.Introduction && patternLockView.stage != Stage.ChoiceTooShort) {
                throw new IllegalStateException("Unexpected stage " + patternLockView.stage + " when entering the pattern.");
            }
            // First pass: a 3-entry pattern gives ChoiceTooShort, and 4 or more gives
            // FirstChoiceValid. The list is copied, so later changes to the caller's list leave
            // chosenPattern intact.
            if (pattern.size() < 4) {
                patternLockView.updateStage(Stage.ChoiceTooShort);
            } else {
                patternLockView.chosenPattern = new ArrayList(pattern);
                patternLockView.updateStage(Stage.FirstChoiceValid);
            }
        }
    }

    @Override
    public final void onPatternCleared() {
        patternLockView.patternView.removeCallbacks(patternLockView.clearPatternRunnable);
    }
}
