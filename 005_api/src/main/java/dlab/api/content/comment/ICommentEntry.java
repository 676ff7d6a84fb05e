/*
 * A single serializable comment, whose text property is named by COMMENT_NAME, plus creation,
 * modification and direct-access data.
 */
package dlab.api.content.comment;

import dlab.api.content.ocm.ICreatedInfo;
import dlab.api.content.ocm.IDirectAccessInfo;
import dlab.api.content.ocm.IModifiedInfo;

import java.io.Serializable;

public interface ICommentEntry extends ICreatedInfo, IModifiedInfo, IDirectAccessInfo, Serializable
{
    static final String COMMENT_NAME = "comment";

    String getComment();

    void setComment(String comment);
}
