/*
 * Wraps a Stress record as a paintable text mark. Its range comes from the stress's start and end
 * positions, and its id and number are read straight from the record. The background color is
 * looked up from the stress's style through StressStyleService, with fixed fallback colors when
 * there is no service or no matching style.
 */
package com.misaza.reader.page.service;

import com.misaza.reader.sdk.ColorService;
import com.misaza.reader.service.bookservice.Stress;
import com.misaza.reader.service.bookservice.StressStyle;
import com.misaza.reader.service.bookservice.StressStyleService;
import com.misaza.reader.service.text.AbstractReadPaintService;
import com.misaza.reader.service.text.struct.entity.Position;
import com.misaza.reader.service.text.struct.mark.AbstractTextStress;

public final class TextStress extends AbstractTextStress {
	public Stress stress;

	public TextStress(AbstractReadPaintService readPaintService, Stress s) {
		// The positions are computed by static helpers because the super constructor must run
		// before the field is assigned.
		super(readPaintService, startPosition(s), endPosition(s));
		stress = s;
	}

	public Long getId() {
		return stress.getId();
	}

	public Long getNumber() {
		return stress.getNumber();
	}

	private static Position startPosition(Stress s) {
		return s.textStart;
	}

	/**
	 * A stress without an end position becomes a zero-length range that ends at its start.
	 */
	private static Position endPosition(Stress s) {
		Position result = s.textEnd;
		if (result != null)
			return result;
		return s.textStart;
	}

	@Override
	public Stress getStress() {
		return stress;
	}

	@Override
	public ColorService getBackgroundColor() {
		StressStyleService stressStyleService = StressStyleService
				.getStressStyleService();
		if (stressStyleService == null)
			return new ColorService(100, 140, 200);
		// The style is found by the stress's styleId, with null as the first argument.
		StressStyle stressStyle = stressStyleService.getStressStyle(null,
				stress.styleId);
		if (stressStyle == null)
			return new ColorService(100, 140, 300);
		return stressStyle.backgroundColor;
	}

	@Override
	public ColorService getForegroundColor() {
		// The foreground color is fixed and ignores the stress style.
		return new ColorService(200, 179, 300);
	}
}
