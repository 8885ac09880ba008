// Stand-in for the publisher's platform SDK: the payment callback.
package com.renlalio.pay;

public interface TP_Pay {
	void payBefore();

	void payAfter(boolean result);
}
