/*
 * Routes each highlight operation to the StressDBService that owns the table for its StressType.
 * Each call picks a service from the query's or the record's stressType and forwards the call to
 * it. saveStresss first groups a mixed list by type, so each table's records are saved in that
 * service's own batch transaction.
 */
package com.misaza.reader.service.bookservice;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StressService {
	private StressDBService bookMarkService;
	private StressDBService stressService;
	private StressDBService stressCommentService;
	private StressDBService stressLineService;
	private StressDBService stressNoteService;
	private StressDBService stressCorrectService;
	private StressDBService translateNoteService;

	/**
	 * Seven services, one for each table, all opened on the same database file.
	 */
	public StressService(Context context) {
		bookMarkService = new StressDBService(context, Stress.StressType.BookMark);
		stressService = new StressDBService(context, Stress.StressType.Stress);
		stressCommentService = new StressDBService(context, Stress.StressType.StressComment);
		stressLineService = new StressDBService(context, Stress.StressType.StressLine);
		stressNoteService = new StressDBService(context, Stress.StressType.StressNote);
		stressCorrectService = new StressDBService(context, Stress.StressType.correct);
		translateNoteService = new StressDBService(context, Stress.StressType.translateNote);
	}

	public List<Stress> loadStresses(StressQueryParameter query) {
		StressDBService stressDBService = getStressService(query.stressType);
		return stressDBService.loadStresses(query);
	}

	public int loadStressCount(StressQueryParameter query) {
		StressDBService stressDBService = getStressService(query.stressType);
		return stressDBService.loadStressesCount(query);
	}

	public Stress saveStress(Stress stress) {
		StressDBService stressDBService = getStressService(stress);
		// saveStress returns the record's own id, so this assignment leaves stress.id unchanged.
		stress.id = stressDBService.saveStress(stress);
		return stress;
	}

	/**
	 * Grouping example: an input of BookMark a, StressLine b and BookMark c yields BookMark [a, c]
	 * and StressLine [b], so there are two batch saves. The order of those saves follows HashMap
	 * iteration, not the order of the input.
	 */
	public void saveStresss(List<Stress> stresss) {
		Map<Stress.StressType, List<Stress>> typeToList = new HashMap<Stress.StressType, List<Stress>>();
		for (Stress stress : stresss) {
			List<Stress> list = typeToList.get(stress.stressType);
			if (list == null) {
				list = new ArrayList<Stress>();
				typeToList.put(stress.stressType, list);
			}
			list.add(stress);
		}

		for (Stress.StressType stressType : typeToList.keySet()) {
			List<Stress> list = typeToList.get(stressType);
			StressDBService stressDBService = getStressService(stressType);
			stressDBService.saveStresss(list);
		}
	}

	public void deleteStress(Stress stress) {
		StressDBService stressDBService = getStressService(stress);
		stressDBService.deleteStress(stress);
	}

	public void updateStressComment(Stress stress) {
		StressDBService stressDBService = getStressService(stress);
		stressDBService.updateStressComment(stress);
	}

	/**
	 * A null record gives a null service instead of an exception here.
	 */
	private StressDBService getStressService(Stress stress) {
		if (stress == null) {
			return null;
		}
		return getStressService(stress.stressType);
	}

	private StressDBService getStressService(Stress.StressType stressType) {
		// A switch on a null enum throws NullPointerException, so every record or query must carry
		// a stressType.
		switch (stressType) {
		case BookMark:
			return bookMarkService;
		case StressLine:
			return stressLineService;
		case Stress:
			return stressService;
		case StressComment:
			return stressCommentService;
		case StressNote:
			return stressNoteService;
		case correct:
			return stressCorrectService;
		case translateNote:
			return translateNoteService;
		default:
			return null;
		}
	}
}
