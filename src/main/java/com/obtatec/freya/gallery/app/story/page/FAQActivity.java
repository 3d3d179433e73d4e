/*
 * Shows the common-problems page, with safe-box folder paths filled into three answers, and offers
 * two feedback screens: a new-feedback form and the feedback record, which opens from the
 * right-hand title view. Both need READ_PHONE_STATE. onClick launches at once when it is granted,
 * and otherwise requests it with code 1 for the form or 2 for the record.
 * onRequestPermissionsResult maps that code back to the same launch or to a failure toast.
 * Analytics page sessions follow onResume and onPause.
 */
package com.obtatec.freya.gallery.app.story.page;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.obtatec.feedback.FeedbackHelper;
import com.obtatec.freya.gallery.R;
import com.obtatec.freya.gallery.app.feedback.FeedbackRecordActivity;
import com.obtatec.freya.gallery.app.feedback.NewFeedbackActivity;
import com.obtatec.freya.gallery.core.app.BaseLayoutActivity;
import com.obtatec.freya.gallery.core.util.IntentUtils;
import com.obtatec.freya.gallery.plugin.cipher.safebox.SafeBoxPaths;

public class FAQActivity extends BaseLayoutActivity {
    private TextView answerFourView;
    private TextView noteFourView;
    private TextView answerFiveView;

    /**
     * FeedbackHelper is prepared with this context before each launch; the screen opens with
     * NEW_TASK and CLEAR_TOP, so any copy above it in the stack is cleared.
     */
    private void openFeedbackRecord() {
        FeedbackHelper.prepare(this);
        Intent intent = new Intent(this, FeedbackRecordActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    private void openNewFeedback() {
        FeedbackHelper.prepare(this);
        Intent intent = new Intent(this, NewFeedbackActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    /**
     * Shared by both permission paths when the user refuses.
     */
    private void showAuthorizationFailed() {
        Toast.makeText(this, R.string.authorization_failed, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int viewId = v.getId();
        switch (viewId) {
            case R.id.fb_new_feedback_text_view:
                // Returns without launching; the form opens later from onRequestPermissionsResult
                // only if request code 1 is granted.
                if (!IntentUtils.isPhoneStateGranted()) {
                    ActivityCompat.requestPermissions(this,
                            new String[] { Manifest.permission.READ_PHONE_STATE }, 1);
                    return;
                }
                openNewFeedback();
                break;
            case R.id.extender_standard_title_rigth_id:
                if (!IntentUtils.isPhoneStateGranted()) {
                    ActivityCompat.requestPermissions(this,
                            new String[] { Manifest.permission.READ_PHONE_STATE }, 2);
                    return;
                }
                openFeedbackRecord();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before setContentLayout, so the base class already holds it when the content is
        // built; the right-hand title view is looked up afterwards.
        layoutId = R.layout.extended_standard_ly_rigth_textview;
        setContentLayout(R.layout.faq_layout);
        TextView rightTextView = (TextView) findViewById(R.id.extender_standard_title_rigth_id);
        rightTextView.setOnClickListener(this);
        rightTextView.setText(R.string.fb_feedback_record_activity_title);

        setTitle(R.string.common_problems);
        answerFourView = (TextView) findViewById(R.id.answer_4);
        noteFourView = (TextView) findViewById(R.id.note_4);
        answerFiveView = (TextView) findViewById(R.id.answer_5);
        // Answer 4 uses FILES_DIR (the folder of the encrypted files), while note 4 and answer 5 both use SAFE_DIR.
        String safePath = SafeBoxPaths.toDisplayPath(this, SafeBoxPaths.FILES_DIR.toString());
        // Each folder is converted with toDisplayPath and passed as the only format argument of
        // its string resource.
        String answerFour = getString(R.string.faq_answer_4, safePath);
        answerFourView.setText(answerFour);
        String notePath = SafeBoxPaths.toDisplayPath(this, SafeBoxPaths.SAFE_DIR.toString());
        String noteFour = getString(R.string.faq_note_4, notePath);
        noteFourView.setText(noteFour);
        String answerFive = getString(R.string.faq_answer_5,
                SafeBoxPaths.toDisplayPath(this, SafeBoxPaths.SAFE_DIR.toString()));
        answerFiveView.setText(answerFive);
        findViewById(R.id.fb_new_feedback_text_view).setOnClickListener(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPause(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
            int[] grantResults) {
        // Codes other than 1 and 2 are ignored.
        switch (requestCode) {
            case 1: {
                // An empty result array, as when the request is cancelled, counts as a refusal and
                // shows the failure toast.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openNewFeedback();
                } else {
                    showAuthorizationFailed();
                }
                break;
            }
            case 2: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openFeedbackRecord();
                } else {
                    showAuthorizationFailed();
                }
                break;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatService.onResume(this);
    }

}
