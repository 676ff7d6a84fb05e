/*
 * Content for discussion topics: generic tagging and attachment content with task control always
 * turned off.
 */
package dlab.memyak.document.discussiontopic;

import dlab.memyak.document.data.GenericTaggingAttachmentContent;

public class DiscussionTopicContent extends GenericTaggingAttachmentContent {
    private static final long serialVersionUID = 1L;

    public boolean isTaskControlEnabled() {
        return false;
    }
}
