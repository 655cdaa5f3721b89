/*
 * Keeps one SimplePopupWindow view per panel, inflated into the reader's root layout and tied to
 * the activity that inflated it. show_ asks the subclass to build its panel before showing, so the
 * window is created lazily. hide_, setPosition and getShowStatus do nothing harmful while the
 * window is still null. removeWindow detaches the window only when it belongs to the given
 * activity, and removeAllWindows applies that to every PopupPanel the reader service holds.
 */
package com.misaza.reader.page.ui.popup;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.app.base.service.android.AndroidAppService;
import com.misaza.reader.page.ReaderActivity;
import com.misaza.reader.page.service.ReaderService;
import com.misaza.reader.service.text.struct.entity.ElementPosition;

import java.util.Collection;

public abstract class PopupPanel extends AbstractPopupPanel implements View.OnClickListener {

	/**
	 * Null until a subclass inflates it in createControlPanel, and set back to null by
	 * removeWindow.
	 */
	protected volatile SimplePopupWindow myWindow;
	protected volatile ReaderActivity readerActivity;
	public ElementPosition startPosition;

	public PopupPanel(String id, ReaderService readerService, ReaderActivity activity) {
		super(id,readerService);
		readerActivity = activity;
	}
	
	public final ReaderService getReaderService() {
		return readerService;
	}

	@Override
	public void show_() {
		if(readerActivity!=null) {
			// Runs on every show; SelectionPopup returns early when its window already belongs to
			// this activity, so repeated shows do not inflate again.
			createControlPanel(readerActivity,rootView);
		}
		if(myWindow!=null) {
			myWindow.show();
		}
	}

	@Override
	public void hide_() {
		if (myWindow != null) {
			myWindow.hide();
		}
	}

	public void setPosition(int x, int y) {
		// Positioning before the window exists is silently ignored.
		if (myWindow == null) {
			return;
		}
		myWindow.setX(x);
		myWindow.setY(y);
	}

	public abstract void createControlPanel(ReaderActivity activity, RelativeLayout root);

	public final void removeWindow(Activity activity) {
		// Identity comparison with the window's context, so a window inflated by a different
		// activity is left attached.
		if (myWindow == null || activity != myWindow.getContext()) {
			return;
		}
		// The parent is read while the window is still attached, before removal and before the
		// field is cleared.
		ViewGroup parent = (ViewGroup) myWindow.getParent();
		myWindow.hide();
		parent.removeView(myWindow);
		myWindow = null;
	}

	public static void removeAllWindows(ReaderService readerService, Activity activity) {
		Collection<AbstractPopupPanel> popups = readerService.popupPanels();
		for(AbstractPopupPanel popup : popups) {
			// Null entries and panels of other AbstractPopupPanel types have no window to remove
			// and are skipped.
			if(popup==null || !(popup instanceof PopupPanel)) {
				continue;
			}
			((PopupPanel)popup).removeWindow(activity);
		}
	}
	
	/**
	 * Inflates the named layout into rootView and takes its window, as SelectionPopup does; false
	 * when the window was already inflated for this activity (a new activity inflates again).
	 */
	protected boolean inflateWindow(ReaderActivity activity, RelativeLayout rootView,
			AndroidAppService androidAppService, String layoutName, String windowId) {
		if (myWindow != null && activity == myWindow.getContext()) {
			return false;
		}
		activity.getLayoutInflater().inflate(androidAppService.getLayoutResource(layoutName), rootView);
		myWindow = (SimplePopupWindow) rootView.findViewById(androidAppService.getIdResource(windowId));
		return true;
	}

	/**
	 * 设置按钮点击时执行的方法
	 * 
	 * @param buttonId--按钮id
  	 */
	protected void setupButton(int buttonId) {
		// Needs myWindow already inflated; ids absent from the layout are skipped rather than
		// failing.
		View v = myWindow.findViewById(buttonId);
		if(v==null) {
			return;
		}
		v.setOnClickListener(this);
	}

	protected void hideSoftKeyword(Activity activity,EditText editText) {
		InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
	}

	@Override
	public boolean getShowStatus() {
		if(myWindow==null) {
			return false;
		}
		// Both INVISIBLE and GONE report false; because show and hide are posted, the status
		// changes only after the posted runnable has run.
		return myWindow.getVisibility()==View.VISIBLE;
	}
}
