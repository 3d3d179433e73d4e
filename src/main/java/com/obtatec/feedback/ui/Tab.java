package com.obtatec.feedback.ui;

/**
 * The two pages of the feedback screen: FEEDBACK writes a new feedback, REPLY lists the sent
 * records with their replies.
 */
public enum Tab {
    FEEDBACK,
    REPLY
}
