/*
 * Holds the mail notification settings for discussion workspaces; it can be built empty or from a
 * setting string, and can be reset to a default that enables both author notifications.
 */
package dlab.memyak.workspace.discussion;

import dlab.memyak.mail.MailNotificationConfig;

/**
 * Страница Обсуждение notifyDocumentAuthors - E-mail авторам документов выбрано, notifyCommentAuthors -
 * E-mail авторам комментов выбрано
 * 
 */

public class DiscussionMailNotificationConfig extends MailNotificationConfig {
    private static final long serialVersionUID = 1L;

    public DiscussionMailNotificationConfig() {
	super();
    }

    public DiscussionMailNotificationConfig(String notificationConfig) {
	super();
	this.setNotificationConfig(notificationConfig);
    }

    public void resetMailNotificationConfig() {
	// The reset drops whatever was set before, then reapplies both default options as one setting
	// string.
	clear();
	this.setNotificationConfig("notifyDocumentAuthors,notifyCommentAuthors");
    }
}
