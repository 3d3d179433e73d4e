/*
 * Lets the user replace the stored security question and answer. onCreate builds the question form
 * directly from set_sq_activity_ly with a default question filled in. One SqTextWatcher ties the
 * confirm button to both fields being non-empty. The tip icon opens a QuestionDialog whose
 * SqTextSetter listener is attached once. Confirm saves the pair through SafeBox and closes the
 * screen; cancel closes it without saving.
 */
package com.obtatec.freya.gallery.plugin.cipher.app;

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
import com.obtatec.freya.gallery.plugin.cipher.question.QuestionDialog;

public class ModifySQActivity extends BaseActivity {
    private TextWatcher textWatcher;
    TextView confirmButton;
    EditText questionEdit;
    EditText answerEdit;
    private QuestionDialog securityQuestionHelper;

    // 问题和答案都不为空时才可确认
    static void updateConfirmButton(ModifySQActivity activity) {
        // Example: the prefilled question with an empty answer leaves confirm disabled, and typing
        // any answer enables it.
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
            // The dialog is built on first use and reused on later taps.
            if (null == securityQuestionHelper) {
                securityQuestionHelper = new QuestionDialog(this);
                securityQuestionHelper.listener = new SqTextSetter(this);
            }
            securityQuestionHelper.show();
            break;
        case R.id.set_sq_footerRightButton:
            // No break follows, so after saving, this case falls through to finish, which is also
            // the cancel path.
            SafeBox.savePasswordPair(questionEdit.getText().toString(), answerEdit.getText().toString());
        case R.id.set_sq_footerLeftButton:
            finish();
            break;
        default:
            break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.set_sq_activity_ly);
        setTitle(R.string.modify_sq_activity_title);
        findViewById(R.id.sq_tip_q_image_id).setOnClickListener(this);
        questionEdit = (EditText) findViewById(R.id.question_edit_id);
        // The question is prefilled before any watcher is attached, so this does not trigger
        // updateConfirmButton.
        questionEdit.setText(R.string.cq_question_one);
        answerEdit = (EditText) findViewById(R.id.answer_edit_id);
        textWatcher = new SqTextWatcher(this);

        answerEdit.addTextChangedListener(textWatcher);
        questionEdit.addTextChangedListener(textWatcher);
        findViewById(R.id.set_sq_footerLeftButton).setOnClickListener(this);
        confirmButton = (TextView) findViewById(R.id.set_sq_footerRightButton);
        confirmButton.setOnClickListener(this);
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both fields are assigned in onCreate. The checks only matter if onCreate did not reach
        // those assignments.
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
