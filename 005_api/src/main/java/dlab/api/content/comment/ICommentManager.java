/*
 * Utility decorator service typed to comment entries and made serializable, with no members of its
 * own.
 */
package dlab.api.content.comment;

import dlab.api.content.utility.IUtilityDecoratorService;

import java.io.Serializable;

public interface ICommentManager<T extends ICommentEntry, P> extends IUtilityDecoratorService<T, P>, Serializable
{

}
