package com.misaza.reader.service.bookservice;

import android.content.Context;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StressStyleService {
	private StressStyleDBService stressStyleDBService;
	private Map<Long, StressStyle> stressStyleMap = new HashMap<Long, StressStyle>();
	private Map<Long, StressStyle> stressStyleDataTypeMap = new HashMap<Long, StressStyle>();
	private Map<Stress.StressType, StressStyle> defaultStressStyleMap = new HashMap<Stress.StressType, StressStyle>();

	private static StressStyleService stressStyleService;

	public static StressStyleService getStressStyleService() {
		return stressStyleService;
	}

	public StressStyleService(Context context) {
		stressStyleDBService = new StressStyleDBService(context);
		stressStyleService = this;

	}

	public void clear() {
		stressStyleMap.clear();
		stressStyleDataTypeMap.clear();
		defaultStressStyleMap.clear();
	}

	public StressStyle getDefaultStressStyleByDataType(Long dataType) {
		return stressStyleDataTypeMap.get(dataType);
	}

	/**
	 * The cache fills only while it is empty, from the styles of the userId passed at that time.
	 * Later calls reuse it whatever userId they pass, until clear() or a save empties it.
	 */
	public StressStyle getStressStyle(String userId, Long id) {
		if (stressStyleMap.isEmpty()) {
			List<StressStyle> stressStyles = stressStyleDBService.loadStyles(userId);
			for (StressStyle stressStyle : stressStyles) {
				stressStyleMap.put(stressStyle.id, stressStyle);
			}
		}
		return stressStyleMap.get(id);
	}

	/**
	 * Both save methods empty the id cache, so the next lookup reads the saved style.
	 */
	public void saveStressStyle(StressStyle stressStyle) {
		stressStyleDBService.saveStyle(stressStyle);
		stressStyleMap.clear();
	}

	public void updateStressStyle(StressStyle stressStyle) {
		stressStyleDBService.saveStyle(stressStyle);
		stressStyleMap.clear();
	}
}
