package dlab.memyak.templating;

/**
 * The implementation of status and priority control that allows neither status nor priority values to be configured.
 */
public class DisabledStatusPriorityControl extends DefaultStatusPriorityControl {

	private static final long serialVersionUID = 1L;

	public DisabledStatusPriorityControl() {
		super();
	}

	/**
	 * @return <code>false</code> always
	 */
	@Override
	public boolean isAllowedToConfigureStatus() {
		return false;
	}

	/**
	 * @return <code>false</code> always
	 */
	@Override
	public boolean isAllowedToConfigurePriority() {
		return false;
	}

}
