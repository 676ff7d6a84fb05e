/*
 * A Wicket Model holding one TextListItem, adding nothing to Model.
 */
package dlab.web.list;

import org.apache.wicket.model.Model;

public class TextListItemModel
	extends Model<TextListItem>
{

	private static final long serialVersionUID = 1L;

}
