/*
 * Pairs a response code with a message. Success means exactly code 0, and every other code,
 * including the negative one used for failed verification, counts as failure.
 */
package learn.LinguisticsStudyOfLanguage.utils.billing;

/**
 * The outcome of a billing call: the store's response code (0 is success) and a message.
 */
public class BillingResult
{
	static final int OK = 0;
	static final int USER_CANCELED = 1;
	static final int ERROR = 6;
	static final int ITEM_NOT_OWNED = 8;
	static final int VERIFICATION_FAILED = -1003;

	private final int response;
	private final String message;

	BillingResult(int response, String message)
	{
		this.response = response;
		this.message = message;
	}

	public boolean isSuccess()
	{
		return response == OK;
	}

	public boolean isFailure()
	{
		return !isSuccess();
	}

	@Override
	public String toString()
	{
		return "BillingResult: " + message + " (response " + response + ")";
	}
}
