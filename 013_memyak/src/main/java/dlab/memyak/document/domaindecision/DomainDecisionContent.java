/*
 * Holds the text fields of a domain decision document on top of burndown document content. Each
 * getter falls back to a localized placeholder from this class's resources when
 * StringUtils.isEmpty reports the stored value empty. The placeholder is looked up for the
 * workspace locale under the field name plus "Initiation". Setters store values unchanged.
 */
package dlab.memyak.document.domaindecision;

import dlab.api.memyak.content.IBurndownScheduleContent;
import dlab.memyak.document.burndowndocument.BurndownDocumentContent;
import dlab.util.resources.PropertyResource;
import dlab.util.text.StringUtils;

public class DomainDecisionContent extends BurndownDocumentContent implements
		IBurndownScheduleContent
{
	private static final long serialVersionUID = 1L;
	private String            alternatives;
	private String            assumptions;
	private String            decision;
	private String            environment;
	private String            question;

	public String getAlternatives()
	{
		// The placeholder is only returned, never stored, so it reaches the field only if a caller
		// writes the read value back.
		if (StringUtils.isEmpty(alternatives))
		{
			return PropertyResource.getString(DomainDecisionContent.class,
					getWorkspaceLocale(), "alternativesInitiation");
		}
		return alternatives;
	}

	public String getAssumptions()
	{
		if (StringUtils.isEmpty(assumptions))
		{
			return PropertyResource.getString(DomainDecisionContent.class,
					getWorkspaceLocale(), "assumptionsInitiation");
		}
		return assumptions;
	}

	/**
	 * The body is the decision, so an empty decision yields the decision placeholder as body text.
	 */
	@Override
	public String getBody()
	{
		return getDecision();
	}

	public String getDecision()
	{
		if (StringUtils.isEmpty(decision))
		{
			return PropertyResource.getString(DomainDecisionContent.class, getWorkspaceLocale(),
					"decisionInitiation");
		}
		return decision;
	}

	public String getEnvironment()
	{
		if (StringUtils.isEmpty(environment))
		{
			return PropertyResource.getString(DomainDecisionContent.class,
					getWorkspaceLocale(), "environmentInitiation");
		}
		return environment;
	}

	public String getQuestion()
	{
		if (StringUtils.isEmpty(question))
		{
			return PropertyResource.getString(DomainDecisionContent.class,
					getWorkspaceLocale(), "questionInitiation");
		}
		return question;
	}

	public void setAlternatives(String alternatives)
	{
		this.alternatives = alternatives;
	}

	public void setAssumptions(String assumptions)
	{
		this.assumptions = assumptions;
	}

	public void setDecision(String decision)
	{
		this.decision = decision;
	}

	public void setEnvironment(String environment)
	{
		this.environment = environment;
	}

	public void setQuestion(String question)
	{
		this.question = question;
	}
}
