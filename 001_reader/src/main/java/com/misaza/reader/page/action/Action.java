/*
 * Base for commands whose run is gated by isEnabled, which defaults to isVisible; checkAndRun
 * reports whether run happened.
 */
package com.misaza.reader.page.action;

public abstract class Action {

	public boolean isVisible(){
		return true;
	}
	
	public boolean isEnabled(){
		return isVisible();
	}
	
	public abstract void run(Object... objects);
	
	public final boolean checkAndRun(Object... objects)  {
		if (isEnabled()) {
			run(objects);
			return true;
		}
		return false;
	}	
}
