/*
 * Steps of the choose-pattern flow driven by SetPatternLockView. Each step fixes the header text
 * and color, the modes of both footer buttons, and whether the grid accepts input.
 */
package com.obtatec.freya.gallery.plugin.cipher.ui;

import com.obtatec.freya.gallery.R;

enum Stage {
    /**
     * The arguments are the header text, header color, left mode, right mode and input flag. Only
     * FirstChoiceValid and ChoiceConfirmed turn input off, and both wait for a button press.
     */
    Introduction(R.string.lockpattern_recording_intro_header, R.color.info_app_name_color, LeftButtonMode.Cancel, RightButtonMode.ContinueDisabled, true), ChoiceTooShort(R.string.lockpattern_recording_incorrect_too_short, R.color.lock_header_message_err_color, LeftButtonMode.Retry, RightButtonMode.ContinueDisabled, true), FirstChoiceValid(R.string.lockpattern_pattern_entered_header, R.color.info_app_name_color, LeftButtonMode.Retry, RightButtonMode.Continue, false), NeedToConfirm(R.string.lockpattern_need_to_confirm, R.color.info_app_name_color, LeftButtonMode.Cancel, RightButtonMode.ConfirmDisabled, true), ConfirmWrong(R.string.lockpattern_need_to_unlock_wrong, R.color.lock_header_message_err_color, LeftButtonMode.Cancel, RightButtonMode.ConfirmDisabled, true), ChoiceConfirmed(R.string.lockpattern_pattern_confirmed_header, R.color.info_app_name_color, LeftButtonMode.Cancel, RightButtonMode.Confirm, false);

    final LeftButtonMode leftButtonMode;
    final RightButtonMode rightButtonMode;
    final boolean showPattern;

    final int colorId;
    /**
     * Not final: setDefaultIntroductionText overwrites Introduction's value, and because enum
     * constants are singletons, every SetPatternLockView in the process sees the change.
     */
    int introductionTextId;

    private Stage(int introductionTextId, int colorId, LeftButtonMode leftButtonMode, RightButtonMode rightButtonMode, boolean showPattern) {
        this.introductionTextId = introductionTextId;
        this.colorId = colorId;
        this.leftButtonMode = leftButtonMode;
        this.rightButtonMode = rightButtonMode;
        this.showPattern = showPattern;
    }
}
