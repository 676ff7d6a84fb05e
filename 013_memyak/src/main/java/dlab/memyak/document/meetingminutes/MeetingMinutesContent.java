/*
 * Holds meeting minutes, extending the burndown document content with chair, author, next meeting
 * and participants as plain strings. Two getters write state as they read. getBody stores a
 * localized template when the body is empty. getDocumentType rebuilds the type from
 * loadDocumentType and stores it on each call, appending the start date when there is one.
 */
package dlab.memyak.document.meetingminutes;

import dlab.api.memyak.content.IBurndownScheduleContent;
import dlab.memyak.document.burndowndocument.BurndownDocumentContent;
import dlab.util.resources.PropertyResource;
import dlab.util.text.StringUtils;

import java.text.NumberFormat;
import java.util.Calendar;

public class MeetingMinutesContent extends BurndownDocumentContent implements IBurndownScheduleContent
{
    private static final long serialVersionUID = 1L;
    
    private String chairOfMeeting;
    private String meetingMinutesWrittenBy;
    private String nextMeeting;
    private String participants;
    
    /**
     * Return template if no body is present. 
     */
    @Override
    public String getBody()
    {
        // The template is looked up under the bodyTemplate key for this class and the workspace
        // locale, then saved with setBody. From then on the stored text is returned, whether or
        // not it was edited.
        if ( StringUtils.isEmpty(super.getBody()) )
        {
            setBody(PropertyResource.getString(this.getClass(), getWorkspaceLocale(), "bodyTemplate"));
        }
        return super.getBody();
    }
    
    public String getChairOfMeeting()
    {
        return chairOfMeeting;
    }
    
    @Override
    public String getDocumentType()
    {
        StringBuilder sb = new StringBuilder();
        sb.append(loadDocumentType());
        // Without a start date, the type is just the loaded type with nothing appended.
        if ( getDateTimeStart() != null )
        {
            // NumberFormat pads month and day to two digits, and the month gets +1 because
            // Calendar months count from zero. For example, month index 2 and day 5 give "-03-05"
            // after the year. The year is appended unformatted.
            NumberFormat numberFormat = NumberFormat.getInstance();
            numberFormat.setMinimumIntegerDigits(2);
            sb.append(" ").append(getDateTimeStart().get(Calendar.YEAR)).append("-").append(numberFormat.format(getDateTimeStart().get(Calendar.MONTH)+1)).append("-").append(numberFormat.format(getDateTimeStart().get(Calendar.DAY_OF_MONTH)));
        }
        // The built string is stored first and then read back through the superclass getter, so
        // callers receive the stored value.
        setDocumentType(sb.toString());
        return super.getDocumentType();
    }
    
    public String getMeetingMinutesWrittenBy()
    {
        return meetingMinutesWrittenBy;
    }    
    
    public String getNextMeeting()
    {
        return nextMeeting;
    }
    
    public String getParticipants()
    {
        return participants;
    }
    
    public void setChairOfMeeting(String chairOfMeeting)
    {
        this.chairOfMeeting = chairOfMeeting;
    }
    
    public void setMeetingMinutesWrittenBy(String meetingMinutesWrittenBy)
    {
        this.meetingMinutesWrittenBy = meetingMinutesWrittenBy;
    }
    
    public void setNextMeeting(String nextMeeting)
    {
        this.nextMeeting = nextMeeting;
    }
    
    public void setParticipants(String participants)
    {
        this.participants = participants;
    }
}
