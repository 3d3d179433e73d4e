/*
 * Asks the user to draw the safe-box pattern, then can move on, inside this same activity, to a
 * security-question form and a finish screen. A "forgot" button instead leads to question
 * verification. onCreate gives the pattern view the key from SafeBox.getKey() and a
 * ConfirmResultListener. The static helpers swap layouts in the content container in place rather
 * than starting new activities. Saving the question pair sets RESULT_OK with confirm_result 0,
 * while cancelling on the form sets RESULT_CANCELED.
 */
package com.obtatec.freya.gallery.plugin.cipher.app;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.obtatec.freya.gallery.R;
import com.obtatec.freya.gallery.core.app.BaseActivity;
import com.obtatec.freya.gallery.plugin.cipher.safebox.SafeBox;
import com.obtatec.freya.gallery.plugin.cipher.question.QuestionDialog;
import com.obtatec.freya.gallery.plugin.cipher.ui.ConfirmLockPatternView;
import com.obtatec.freya.gallery.plugin.cipher.ui.RelativeLayoutWithDefaultTouchRecepient;

public class ConfirmSafePwdActivity extends BaseActivity {
	/**
	 * normalColor colours the header when the screen opens. errorColor is loaded alongside it in
	 * onCreate but is not applied in this class.
	 */
	private int normalColor;
	int errorColor;
    TextView headerText;
    EditText questionEdit;
    EditText answerEdit;
    TextView rightFooterButton;
    TextWatcher textWatcher;
    /**
     * The dialog is created on the first tip tap and then reused, so its PwdTextSetter listener is
     * attached only once.
     */
    private QuestionDialog securityQuestionHelper;

    // 用设置密保问题的界面替换图案解锁界面
    static void showSecurityQuestionForm(ConfirmSafePwdActivity activity) {
        // Takes the activity as a parameter and fills its package-visible fields directly.
        // R.id.linearLyTD is the same view that onCreate uses as the touch layout, so removing it
        // drops the pattern UI for the rest of this activity's life.
        View patternContainer = activity.findViewById(R.id.linearLyTD);
        ViewGroup plContainer = activity.getContentContainer();
        plContainer.removeView(patternContainer);
        activity.getLayoutInflater().inflate(R.layout.set_sq_activity_ly, plContainer, true);
        activity.setTitle(R.string.set_security_question_title);
        activity.findViewById(R.id.sq_tip_q_image_id).setOnClickListener(activity);
        EditText question = (EditText) activity.findViewById(R.id.question_edit_id);
        activity.questionEdit = question;
        // The question is prefilled before the watcher is attached, so this setText does not run
        // the watcher.
        question.setText(R.string.cq_question_one);
        EditText answer = activity.answerEdit = (EditText) activity.findViewById(R.id.answer_edit_id);
        // One watcher serves both fields. It is kept in a field so that onDestroy can detach it.
        activity.textWatcher = new PwdTextWatcher(activity);
        answer.addTextChangedListener(activity.textWatcher);
        question.addTextChangedListener(activity.textWatcher);
        activity.findViewById(R.id.set_sq_footerLeftButton).setOnClickListener(activity);
        activity.rightFooterButton = (TextView) activity.findViewById(R.id.set_sq_footerRightButton);
        activity.rightFooterButton.setOnClickListener(activity);
    }

    // 问题和答案都不为空时才可确认
    static void updateConfirmButton(ConfirmSafePwdActivity activity) {
        // Example: with the default question kept and the answer empty, the button is disabled.
        // Typing one character into the answer enables it, and clearing the question disables it
        // again.
        if (!TextUtils.isEmpty(activity.answerEdit.getText()) && !TextUtils.isEmpty(activity.questionEdit.getText())) {
            activity.rightFooterButton.setEnabled(true);
        } else {
            activity.rightFooterButton.setEnabled(false);
        }
    }
    
	@Override
	public void onClick(View v) {
		super.onClick(v);
        switch (v.getId()) {
		case R.id.sq_tip_q_image_id:
			if (null == securityQuestionHelper) {
				securityQuestionHelper = new QuestionDialog(this);
				securityQuestionHelper.listener = new PwdTextSetter(this);
			}
			securityQuestionHelper.show();
			break;
		// This case has no break, so after recording RESULT_CANCELED it falls through to the
		// finish case.
		case R.id.set_sq_footerLeftButton:
			setResult(RESULT_CANCELED, null);
		case R.id.finish_confirm_btn:
			finish();
			break;
		case R.id.set_sq_footerRightButton:
			// The result is set before saving and before the layout swap, so the caller receives
			// RESULT_OK with confirm_result 0 whether the user then leaves through the finish
			// button or by pressing back.
			Intent intent = new Intent();
			intent.putExtra("confirm_result", 0);
			setResult(RESULT_OK, intent);
			// The pair is stored with the texts exactly as typed. updateConfirmButton enables this
			// button only when both texts are non-empty.
			SafeBox.savePasswordPair(questionEdit.getText().toString(), answerEdit.getText().toString());
			View sqContainer = findViewById(R.id.set_sq_container);
			ViewGroup plContainer = getContentContainer();
			plContainer.removeView(sqContainer);
			// The finish layout takes the question form's place in the same container. Its confirm
			// button routes back to this onClick, where it simply finishes.
			getLayoutInflater().inflate(R.layout.set_safe_pwd_finish_ly,plContainer,true);
			setTitle(R.string.set_safe_pwd_finish_title);
			findViewById(R.id.finish_confirm_btn).setOnClickListener(this);
			break;
        case R.id.forget_pwd_btn_id:
            Intent launchIntent = new Intent(this, VerifySQActivity.class);
			// The verification screen opens with NEW_TASK and CLEAR_TOP, and this screen finishes
			// so the pattern prompt is not left beneath it.
			launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP); 
            startActivity(launchIntent);
            finish();
            break;
		default:
			break;
		}
	}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.confirm_pattern_lock_ly);
        setTitle(R.string.confirm_safe_pwd_activity_title);
        RelativeLayoutWithDefaultTouchRecepient touchLayout = (RelativeLayoutWithDefaultTouchRecepient)findViewById(R.id.linearLyTD);
        ConfirmLockPatternView patternView = (ConfirmLockPatternView)findViewById(R.id.confirmlockPattern);
        touchLayout.setDefaultTouchRecepient(patternView);
        // The stored key is handed to the view, which performs the comparison. The outcome arrives
        // through ConfirmResultListener.
        patternView.setConfirmPwd(SafeBox.getKey());
        patternView.setOnConfirmListener(new ConfirmResultListener(this));

        // The forgot button is made visible and clickable only when SafeBox.isPasswordSet() is
        // true; otherwise it keeps its layout-defined visibility.
        if (SafeBox.isPasswordSet()) {
            View forgetBtn = findViewById(R.id.forget_pwd_btn_id);
            forgetBtn.setVisibility(View.VISIBLE);
            forgetBtn.setOnClickListener(this);
        }
        normalColor = getResources().getColor(R.color.info_app_name_color);
        errorColor = getResources().getColor(R.color.lock_header_message_err_color);
        headerText = (TextView) findViewById(R.id.headerText);
        headerText.setText(R.string.lockpattern_need_to_unlock);
        headerText.setTextColor(normalColor);
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // These fields stay null unless showSecurityQuestionForm ran, hence the checks.
        if (null != questionEdit) {
            questionEdit.removeTextChangedListener(textWatcher);
        }
        if (null != answerEdit) {
            answerEdit.removeTextChangedListener(textWatcher);
        }
    }
    @Override
    protected void onPause() {
        super.onPause();
        // Pause and resume are reported to StatService in matching pairs.
        StatService.onPause(this);
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        StatService.onResume(this);
    }

}
