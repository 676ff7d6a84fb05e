package dlab.web.dialog;

import org.apache.wicket.ajax.AjaxRequestTarget;

/**
 * Interface for handling subdialogs being closed
 */
public interface IOnCloseCallback
{

    /**
     * Method being called when a dialog is closed
     * 
     * @param target - {@link AjaxRequestTarget} (may be {@code null})
     */
    public void onClose(AjaxRequestTarget target);

}
