/*
 * Sets up the safe box for the first time in two steps inside one activity. The user draws a new
 * pattern on SetPatternLockView, which reports to a SetPasswordListener. showSecurityQuestionForm
 * then swaps the pattern view for the question form. Confirming saves the question and answer
 * through SafeBox and swaps in a finish screen. Cancel on the form and the finish screen's button
 * both just close the activity. The question fields and watcher exist only after the swap, which
 * onDestroy accounts for.
 */
package com.obtatec.freya.gallery.plugin.cipher.app;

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
import com.obtatec.freya.gallery.plugin.cipher.ui.SetPatternLockView;

public class SetSafePwdActivity extends BaseActivity {
    TextWatcher textWatcher;
    TextView confirmButton;
    EditText questionEdit;
    EditText answerEdit;
    private QuestionDialog securityQuestionHelper;

    // 用设置密保问题的界面替换设置图案的界面
    static void showSecurityQuestionForm(SetSafePwdActivity activity) {
        // Takes the activity explicitly and fills its package-visible fields. Removing the pattern
        // view from the content container drops it for the rest of this activity's life.
        View patternView = activity.findViewById(R.id.setPatternLockView);
        ViewGroup plContainer = activity.getContentContainer();
        plContainer.removeView(patternView);
        activity.getLayoutInflater().inflate(R.layout.set_sq_activity_ly, plContainer, true);
        activity.setTitle(R.string.set_security_question_title);
        activity.findViewById(R.id.sq_tip_q_image_id).setOnClickListener(activity);
        EditText question = (EditText) activity.findViewById(R.id.question_edit_id);
        activity.questionEdit = question;
        // The question is prefilled before the watcher is attached, so no watcher callback runs
        // for this text.
        question.setText(R.string.cq_question_one);
        EditText answer = activity.answerEdit = (EditText) activity.findViewById(R.id.answer_edit_id);
        // A single SetPasswordWatcher serves both fields. It is stored so that onDestroy can
        // detach it.
        activity.textWatcher = new SetPasswordWatcher(activity);
        answer.addTextChangedListener(activity.textWatcher);
        question.addTextChangedListener(activity.textWatcher);
        activity.findViewById(R.id.set_sq_footerLeftButton).setOnClickListener(activity);
        activity.confirmButton = (TextView) activity.findViewById(R.id.set_sq_footerRightButton);
        activity.confirmButton.setOnClickListener(activity);
    }

    // 问题和答案都不为空时才可确认
    static void updateConfirmButton(SetSafePwdActivity activity) {
        // Example: the default question with an empty answer leaves confirm disabled. Any answer
        // text enables it, and emptying the question disables it again.
        if (!TextUtils.isEmpty(activity.answerEdit.getText()) && !TextUtils.isEmpty(activity.questionEdit.getText())) {
            activity.confirmButton.setEnabled(true);
        } else {
            activity.confirmButton.setEnabled(false);
        }
    }
    
	@Override	
	public void onClick(View v) {
		super.onClick(v);
        switch (v.getId()) {
		case R.id.sq_tip_q_image_id:
			// The dialog is created on the first tip tap and then reused, so
			// PasswordDisplayListener is attached only once.
			if (null == securityQuestionHelper) {
				securityQuestionHelper = new QuestionDialog(this);
				securityQuestionHelper.listener = new PasswordDisplayListener(this);
			}
			securityQuestionHelper.show();
			break;
		// Cancel on the question form and the finish screen's button share this path, and neither
		// saves anything here.
		case R.id.set_sq_footerLeftButton:
		case R.id.finish_confirm_btn:
			finish();
			break;
		case R.id.set_sq_footerRightButton:
			// The pair is saved before the layout swap, so the finish screen appears only after
			// SafeBox.savePasswordPair returns.
			SafeBox.savePasswordPair(questionEdit.getText().toString(), answerEdit.getText().toString());
			View sqContainer = findViewById(R.id.set_sq_container);
			ViewGroup plContainer = getContentContainer();
			plContainer.removeView(sqContainer);
			// The finish layout takes the question form's place in the same container. Its confirm
			// button routes back here and finishes.
			getLayoutInflater().inflate(R.layout.set_safe_pwd_finish_ly,plContainer,true);
			setTitle(R.string.set_safe_pwd_finish_title);
			findViewById(R.id.finish_confirm_btn).setOnClickListener(this);
			break;
		default:
			break;
		}
	}
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.set_pattern_lock_ly);
        setTitle(R.string.set_safe_pwd_activity_title);
        SetPatternLockView setPatternLock = (SetPatternLockView)findViewById(R.id.setPatternLockView);
        // Until this listener acts, only the pattern layout is shown and the question fields stay
        // null.
        setPatternLock.setSetPatternLockListener(new SetPasswordListener(this));
        
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // These fields are null unless showSecurityQuestionForm ran.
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
        StatService.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatService.onResume(this);
    }

}
