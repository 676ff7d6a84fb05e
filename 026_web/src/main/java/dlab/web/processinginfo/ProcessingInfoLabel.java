/*
 * Renders a one-line status text that its model builds fresh on every read, from the session size,
 * the page size, the time spent so far in the current request and the current clock time. Each
 * segment has its own flag, and all of them start off. A master switch maps onto Wicket's
 * visibility-allowed state, so hiding the info hides the whole label. Segments are joined with " |
 * ", and escaping is turned off because the clock segment carries raw HTML.
 */
package dlab.web.processinginfo;

import dlab.util.calendar.CalendarFormatter;
import dlab.util.text.StringUtils;
import dlab.web.events.AjaxTargetEventSink;
import dlab.web.session.DatenlaborSession;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;

import org.apache.wicket.Session;
import org.apache.wicket.behavior.Behavior;
import org.apache.wicket.markup.html.basic.Label;
import org.apache.wicket.model.Model;

public class ProcessingInfoLabel extends Label implements IProcessingInfo {

  private class ProcessingInfoModel extends Model<String> {

    private static final long serialVersionUID = 1L;

    @Override
    public String getObject() {
      // Segments are appended in a fixed order, and the separator is added only once the builder
      // already holds text, so it never leads the output.
      StringBuilder _processingInfo = new StringBuilder();
      if (isProcessingInfoVisible()) {
        if (isSessionSizeVisible()) {
          _processingInfo.append( getString( "sessionSizeLabel" ) );
          _processingInfo.append( " " );
          _processingInfo.append( StringUtils.sizeStringAdaptUnit( Long.valueOf( Session.get().getSizeInBytes() ), StringUtils.SizeUnit.BYTE, getLocale() ) );
        }
        if (isPageSizeVisible()) {
          if (_processingInfo.length() > 0) {
            _processingInfo.append( " | " );
          }
          _processingInfo.append( getString( "pageSizeLabel" ) );
          _processingInfo.append( " " );
          _processingInfo.append( StringUtils.sizeStringAdaptUnit( Long.valueOf( getPage().getSizeInBytes() ), StringUtils.SizeUnit.BYTE, getLocale() ) );
        }
        if (isProcessingDurationVisible()) {
          if (_processingInfo.length() > 0) {
            _processingInfo.append( " | " );
          }
          // Duration is the current time minus the request cycle start, in milliseconds. For
          // example, a start at 1000 and a current time of 1250 passes 250 ms to the unit-adapting
          // formatter, so it covers work done up to the moment the label is rendered.
          long _startTime = getRequestCycle().getStartTime();
          Date _now = new Date();
          _processingInfo.append( getString( "processingDurationLabel" ) );
          _processingInfo.append( " " );
          _processingInfo.append( StringUtils.durationStringAdaptUnit( Long.valueOf( _now.getTime() - _startTime ), StringUtils.DurationUnit.MILLISECONDS, getLocale() ) );
        }
        if (isProcessingTimeVisible()) {
          if (_processingInfo.length() > 0) {
            _processingInfo.append( " | " );
          }
          _processingInfo.append( getString( "processingTimeLabel" ) );
          // The clock is wrapped in a span with a hint title and a link whose click reloads the
          // page, which refreshes the shown time; the hint resource text is inserted unescaped.
          _processingInfo.append( new StringBuilder( " <span class=\"timerOn\" title=\"" ).append( getString( "processingTimeHint" ) ).append(
                  "\"><a href=\"#\" onclick=\"window.location.reload( false );\" >" ).toString() );
          // The time is formatted in the session's time zone and locale, at medium length.
          _processingInfo.append( CalendarFormatter.formatTime( (Calendar.getInstance()), DatenlaborSession.get().getTimeZone(), DatenlaborSession.get().getLocale(), DateFormat.MEDIUM ) );
          _processingInfo.append( "</a></span>" );
        }
      }
      return _processingInfo.toString();
    }
  }
  private static final long serialVersionUID = 1L;
  private boolean sessionSizeVisible = false;
  private boolean pageSizeVisible = false;
  private boolean processingDurationVisible = false;
  private boolean processingTimeVisible = false;

  public ProcessingInfoLabel(String id) {
    super( id );
    // The text is computed by the inner model each time it is read and is never stored.
    setDefaultModel( new ProcessingInfoModel() );
    add( new Behavior[] { new AjaxTargetEventSink() } );
    // Needed so the span and link markup reach the browser as HTML rather than as escaped text.
    setEscapeModelStrings( false );
  }

  @Override
  public boolean isPageSizeVisible() {
    return pageSizeVisible;
  }

  @Override
  public boolean isProcessingInfoVisible() {
    return isVisibilityAllowed();
  }

  @Override
  public boolean isProcessingDurationVisible() {
    return processingDurationVisible;
  }

  @Override
  public boolean isSessionSizeVisible() {
    return sessionSizeVisible;
  }

  @Override
  public void setPageSizeVisible(boolean visible) {
    pageSizeVisible = visible;
  }

  @Override
  public void setProcessingInfoVisible(boolean visible) {
    setVisibilityAllowed( visible );
  }

  @Override
  public void setProcessingDurationVisible(boolean visible) {
    processingDurationVisible = visible;
  }

  @Override
  public void setSessionSizeVisible(boolean visible) {
    sessionSizeVisible = visible;
  }

  @Override
  public boolean isProcessingTimeVisible() {
    return processingTimeVisible;
  }

  @Override
  public void setProcessingTimeVisible(boolean visible) {
    processingTimeVisible = visible;
  }
}
