/*
 * Contract for toggling which processing details a component shows: session size, page size,
 * request duration and current clock time, plus a master switch for the whole display, all
 * serializable along with the page.
 */
package dlab.web.processinginfo;

import java.io.Serializable;

public interface IProcessingInfo extends Serializable {

  public boolean isPageSizeVisible();

  public boolean isProcessingDurationVisible();

  public boolean isProcessingInfoVisible();

  public boolean isProcessingTimeVisible();

  public boolean isSessionSizeVisible();

  public void setPageSizeVisible(boolean visible);

  public void setProcessingDurationVisible(boolean visible);

  public void setProcessingInfoVisible(boolean visible);

  public void setProcessingTimeVisible(boolean visible);

  public void setSessionSizeVisible(boolean visible);

}
