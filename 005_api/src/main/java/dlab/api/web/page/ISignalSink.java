/*
 * Keeps named signals with optional status strings. Clearing, reading and testing each come in
 * both an unnamed form and a named form.
 */
package dlab.api.web.page;

public interface ISignalSink
{
	void clearSignal();

	void clearSignal(String signalName);

	void clearSignals();

	String getSignal();

	String getSignal(String signalName);

	boolean isSignal();

	boolean isSignal(String signalName);

	void setSignal(String signalName);

	void setSignal(String signalName, String status);
}
