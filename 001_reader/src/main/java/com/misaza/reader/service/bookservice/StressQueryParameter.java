/*
 * Describes one page request: fixed type, page size and zero-based page index, and userId and
 * bookId filters that may be null and may change. pre and next copy it with pageIndex moved by
 * one, and they throw if pageIndex is null because the value is unboxed.
 */
package com.misaza.reader.service.bookservice;

public final class StressQueryParameter {
	volatile public String userId;
	volatile public String bookId;
	public final Stress.StressType stressType;

	public final Integer count;
	public final Integer pageIndex;

	public StressQueryParameter(String userId, String bookId, Stress.StressType stressType, Integer count,
			Integer pageIndex) {
		super();
		this.userId = userId;
		this.bookId = bookId;
		this.stressType = stressType;

		this.count = count;
		this.pageIndex = pageIndex;
	}

	public StressQueryParameter pre() {
		return new StressQueryParameter(userId, bookId, stressType, count, pageIndex - 1);
	}

	public StressQueryParameter next() {
		return new StressQueryParameter(userId, bookId, stressType, count, pageIndex + 1);
	}

}
