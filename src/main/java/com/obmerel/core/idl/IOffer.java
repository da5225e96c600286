/*
 * Declares a points store that has a settable min/max range, empty and full checks, and calls to
 * read, update and obtain points.
 */
package com.obmerel.core.idl;

import java.util.UUID;

public interface IOffer extends IUnknown {
	
	static final UUID IID = UUID.randomUUID(); 

	static final String INTENT_DZ_OFFER_BROADCAST = "android.intent.action.DZ_OFFER_BROADCAST";
	
	boolean isEmpty();
	boolean isFull();
	
	void setPointsRange(int minPoints, int maxPoints);
	int queryPoints();
	void updatePoints(final int points);
	
	void obtainPoints();
}
