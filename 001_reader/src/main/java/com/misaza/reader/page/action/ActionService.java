/*
 * Keeps one process-wide static map from string ids to Action instances and dispatches calls by
 * id. The two set methods fill the map with reader actions bound to the given activity and
 * service, and the lookup and run methods then look actions up by id. An unknown id counts as
 * invisible and disabled, and running it does nothing. Because the map is static and put replaces
 * entries, calling a set method again rebinds each of its ids to new instances, and actions stay
 * registered until removed.
 */
package com.misaza.reader.page.action;

import com.misaza.reader.page.ReaderActivity;
import com.misaza.reader.page.action.inreader.NoteShowPanelAction;
import com.misaza.reader.page.action.inreader.ProcessHyperlinkAction;
import com.misaza.reader.page.action.inreader.SearchAction;
import com.misaza.reader.page.action.inreader.SelectionCopyAction;
import com.misaza.reader.page.action.inreader.SelectionShowPanelAction;
import com.misaza.reader.page.action.inreader.SelectionStressAction;
import com.misaza.reader.page.action.inreader.ShareBookAction;
import com.misaza.reader.page.action.tool.ChangeFontSizeAction;
import com.misaza.reader.page.action.tool.MenuShowPanelAction;
import com.misaza.reader.page.action.tool.SelectionClearAction;
import com.misaza.reader.page.service.ReaderService;
import com.misaza.reader.service.bookservice.Stress;

import java.util.HashMap;

public class ActionService {

	/**
	 * Shared by every caller and not synchronized; registering the same id twice keeps only the
	 * last action.
	 */
	private static final HashMap<String, Action> myIdToActionMap = new HashMap<String, Action>();
	
	public static void addAction(String actionId, Action action) {
		myIdToActionMap.put(actionId, action);
	}
	
	public static void removeAction(String actionId) {
		myIdToActionMap.remove(actionId);
	}
	
	/**
	 * An id with no registered action counts as not visible.
	 */
	public static boolean isActionVisible(String actionId) {
		final Action action = myIdToActionMap.get(actionId);
		return (action != null) && action.isVisible();
	}

	/**
	 * An id with no registered action counts as not enabled.
	 */
	public static boolean isActionEnabled(String actionId) {
		final Action action = myIdToActionMap.get(actionId);
		return (action != null) && action.isEnabled();
	}
	
	/**
	 * Passes the arguments through to the action. An unknown id or a disabled action is ignored
	 * without notice, and the result of checkAndRun is dropped.
	 */
	public static void runAction(String actionId, Object... objects) {
		final Action action = myIdToActionMap.get(actionId);
		if (action != null) {
			action.checkAndRun(objects);
		}		
	}
	
	/**
	 * Runs with no arguments and returns true only when an action is registered for the id and was
	 * enabled; a null id returns false before the lookup.
	 */
	public static boolean runActionById(String actionId) {
		if (actionId == null) {
			return false;
		}

		final Action action = myIdToActionMap.get(actionId);
		return (action != null) && action.checkAndRun();
	}
	
	/**
	 * Registers the in-reader actions, all bound to the same activity and service. The five
	 * selection stress ids share one class and differ only in the stress type passed in, which
	 * picks the branch taken in SelectionStressAction.run.
	 */
	public static void setActionForInReader(ReaderActivity readActivity, ReaderService readerService) {
		addAction("search", new SearchAction(readActivity, readerService));
		addAction("shareBook", new ShareBookAction(readActivity, readerService));
		addAction("handleStress", new NoteShowPanelAction(readActivity, readerService));
		addAction("processHyperlink", new ProcessHyperlinkAction(readActivity, readerService));
		
		addAction("selectionShowPanel", new SelectionShowPanelAction(readActivity, readerService));
		addAction("selectionCopyToClipboard", new SelectionCopyAction(readActivity, readerService));
		addAction("selectionLine", new SelectionStressAction(Stress.StressType.StressLine, readActivity, readerService));
		addAction("selectionStress", new SelectionStressAction(Stress.StressType.Stress, readActivity, readerService));
		addAction("selectionNote", new SelectionStressAction(Stress.StressType.StressNote, readActivity, readerService));
		addAction("selectionCorrect", new SelectionStressAction(Stress.StressType.correct, readActivity, readerService));
		addAction("selection_panel_shared", new SelectionStressAction(Stress.StressType.shared, readActivity, readerService));

		addAction("menuShowPanel", new MenuShowPanelAction(readActivity, readerService));
	}
	
	public static void setUserCommandToAction(ReaderService readerService) {		
		// Both font ids use the same class, told apart only by the signed amount, 2 or -2.
		addAction("increaseFont", new ChangeFontSizeAction(readerService, 2));
		addAction("decreaseFont", new ChangeFontSizeAction(readerService, -2));
		addAction("selectionClear", new SelectionClearAction(readerService));
	}
}
