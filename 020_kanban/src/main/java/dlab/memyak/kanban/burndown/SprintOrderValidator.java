/*
 * Checks that one sprint number does not come after another. It does this as a form validator over
 * two text fields, and through static helpers that the sprint editors call directly. Parsing goes
 * through SprintNumber, and a value that fails to parse or is negative imposes no constraint.
 */
package dlab.memyak.kanban.burndown;

import org.apache.wicket.markup.html.form.Form;
import org.apache.wicket.markup.html.form.FormComponent;
import org.apache.wicket.markup.html.form.TextField;
import org.apache.wicket.markup.html.form.validation.AbstractFormValidator;

public class SprintOrderValidator extends AbstractFormValidator {

	private static final long serialVersionUID = 1L;

	private final FormComponent<?>[] components;

	public SprintOrderValidator(TextField<String> first, TextField<String> second) {
		if (first == null) {
			throw new IllegalArgumentException("first argument cannot be null");
		}
		if (second == null) {
			throw new IllegalArgumentException("second argument cannot be null");
		}
		components = new FormComponent<?>[] { first, second };
	}

	public FormComponent<?>[] getDependentFormComponents() {
		return components;
	}

	/**
	 * Compares the raw submitted input strings of both fields. When the order check fails, the
	 * error is reported on the second field.
	 */
	public void validate(Form<?> form) {
		final FormComponent<?> first = getDependentFormComponents()[0];
		final FormComponent<?> second = getDependentFormComponents()[1];


		if( !(isSprintOrderValid(first.getInput(),second.getInput())) ) {
			error(second);
		}
	}
	
	public static Integer extractSprintNumber(String sprintSpecifier) {
		try {
			return SprintNumber.extractSprintNumber(sprintSpecifier);
		}
		catch (Throwable e) {
			return null;
		}
	}
	
	/**
	 * Returns false only when both values parse to non-negative numbers and the first is larger.
	 * ("5", "3") is invalid; ("3", "5"), ("3", "3") and ("5", null) are all valid.
	 */
	public static boolean isSprintOrderValid(String sprint1, String sprint2) {
		
		final Integer  firstSprintNumber = extractSprintNumber(sprint1);
		final Integer  secondSprintNumber = extractSprintNumber(sprint2);
		
		if(firstSprintNumber != null && secondSprintNumber != null && firstSprintNumber >= 0 && secondSprintNumber >= 0 && firstSprintNumber > secondSprintNumber) {
			return false;
		}
		
		return true;
		
	}
}
