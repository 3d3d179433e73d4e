/*
 * Lets a user who forgot the pattern answer the stored security question instead. onCreate loads
 * the question pair from SafeBox and shows its question. A VerifyPasswordWatcher ties the confirm
 * button to a non-empty answer. Confirm checks the typed answer against the stored encrypted
 * answer. A match opens ModifyPwdActivity and closes this screen; a mismatch clears the answer and
 * disables confirm so the user must retype it.
 */
package com.obtatec.freya.gallery.plugin.cipher.app;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.obtatec.freya.gallery.R;
import com.obtatec.freya.gallery.core.app.BaseActivity;
import com.obtatec.freya.gallery.plugin.cipher.safebox.SafeBox;
import com.obtatec.freya.gallery.plugin.cipher.safebox.SafePassword;

public class VerifySQActivity extends BaseActivity {
    private TextWatcher textWatcher;
    TextView confirmButton;
    EditText answerEdit;
    private SafePassword securityQuestion;

    // 答案不为空时才可确认
    static void updateConfirmButton(VerifySQActivity activity) {
        // Only emptiness is checked here; the answer itself is checked on confirm.
        if (TextUtils.isEmpty(activity.answerEdit.getText())) {
            activity.confirmButton.setEnabled(false);
        } else {
            activity.confirmButton.setEnabled(true);
        }
    }
    
	@Override
	public void onClick(View v) {
		super.onClick(v);
        switch (v.getId()) {
		case R.id.vsq_confirm_btn:
		    // The plain typed text and the stored encryptedAnswer both go to
		    // SafeBox.verifyPassword, which decides whether they match.
		    if (SafeBox.verifyPassword(answerEdit.getText().toString(), securityQuestion.encryptedAnswer)) {
		        Intent intent = new Intent(this, ModifyPwdActivity.class);
		        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP); 
                startActivity(intent);
                finish();
            } else {
                // Clearing the field and disabling the button leave the same state that
                // updateConfirmButton gives for an empty answer.
                answerEdit.setText("");
                confirmButton.setEnabled(false);
            }
			break;
		default:
			break;
		}
	}

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.verify_sq_activity_ly);
        setTitle(R.string.verify_sq_activity_title);
        // The pair is loaded once per creation and kept, so onClick compares against the same pair
        // whose question the user saw.
        securityQuestion = SafeBox.getPasswordPair();
        TextView questionView = (TextView) findViewById(R.id.vsq_question_edit_id);
        questionView.setText(securityQuestion.question);
        answerEdit = (EditText) findViewById(R.id.vsq_answer_edit_id);
        confirmButton = (TextView) findViewById(R.id.vsq_confirm_btn);
        confirmButton.setOnClickListener(this);
        textWatcher = new VerifyPasswordWatcher(this);
        answerEdit.addTextChangedListener(textWatcher);
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // answerEdit is always assigned in onCreate, so no null check is made here.
        answerEdit.removeTextChangedListener(textWatcher);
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
