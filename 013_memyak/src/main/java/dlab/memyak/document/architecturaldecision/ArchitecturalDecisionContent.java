/*
 * Holds the five text sections of an architectural decision, on top of the burndown document
 * content it extends. Each getter returns the stored text. When that text is empty, the getter
 * instead returns a starter text looked up by this class, the workspace locale and a
 * section-specific "Initiation" key. Setters store values as given, so clearing a section brings
 * the starter text back on the next read.
 */
package dlab.memyak.document.architecturaldecision;

import dlab.api.memyak.content.IBurndownScheduleContent;
import dlab.memyak.document.burndowndocument.BurndownDocumentContent;
import dlab.util.resources.PropertyResource;
import dlab.util.text.StringUtils;

public class ArchitecturalDecisionContent extends BurndownDocumentContent implements IBurndownScheduleContent
{
	private static final long serialVersionUID = 1L;

	/**
	 * A section left empty is replaced by resource text in its getter, so callers cannot tell a
	 * stored empty value from no value.
	 */
	private String alternatives;
	private String assumptions;
	private String decision;
	private String environment;
	private String question;

	public String getAlternatives()
	{
		if (StringUtils.isEmpty(alternatives))
		{
			return PropertyResource.getString(ArchitecturalDecisionContent.class, getWorkspaceLocale(), "alternativesInitiation");
		}
		else
		{
			return alternatives;
		}
	}

	public String getAssumptions()
	{
		if (StringUtils.isEmpty(assumptions))
		{
			return PropertyResource.getString(ArchitecturalDecisionContent.class, getWorkspaceLocale(), "assumptionsInitiation");
		}
		else
		{
			return assumptions;
		}
	}

	@Override
	public String getBody()
	{
		// The document body is the decision section, and it includes the decision's starter text
		// when no decision is stored.
		return getDecision();
	}

	public String getDecision()
	{
		if (StringUtils.isEmpty(decision))
		{
			return PropertyResource.getString(ArchitecturalDecisionContent.class, getWorkspaceLocale(), "decisionInitiation");
		}
		else
		{
			return decision;
		}
	}

	public String getEnvironment()
	{
		if (StringUtils.isEmpty(environment))
		{
			return PropertyResource.getString(ArchitecturalDecisionContent.class, getWorkspaceLocale(), "environmentInitiation");
		}
		else
		{
			return environment;
		}
	}

	public String getQuestion()
	{
		if (StringUtils.isEmpty(question))
		{
			return PropertyResource.getString(ArchitecturalDecisionContent.class, getWorkspaceLocale(), "questionInitiation");
		}
		else
		{
			return question;
		}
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
