/*
 * Floating toolbar shown over a text selection, whose buttons each run a named action through
 * ActionService. createControlPanel inflates selection_panel once per activity and parks the
 * window offscreen. It hides the share button when sharing is disabled and wires every button to
 * onClick. followSelectionCoordinate later moves the window above or below the selected text and
 * keeps it inside the read area horizontally.
 */
package com.misaza.reader.page.ui.popup;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.RelativeLayout;

import com.app.base.service.android.AndroidAppService;
import com.misaza.reader.page.ReaderActivity;
import com.misaza.reader.page.action.ActionService;
import com.misaza.reader.page.service.ReaderService;
import com.misaza.reader.service.configservice.ConfigServiceHandler;
import com.misaza.reader.service.configservice.ReadAreaConfig;
import com.misaza.reader.service.text.ReaderServiceFinal;
import com.misaza.reader.service.text.struct.entity.ElementArea;

public class SelectionPopup extends PopupPanel implements View.OnClickListener {
	
	public static final String ID = "SelectionPopup";

	private AndroidAppService androidAppService;

	private int selection_panel_lineId;
	private int selection_panel_stressId;
	private int selection_panel_StressNoteId;
	private int selection_panel_copyId;
	private int selection_panel_checkerrorId;
	private int selection_panel_sharedId;
	protected volatile View moreFunctionPopup ;
	
	public SelectionPopup(ReaderService readerService, ReaderActivity activity) {
		super(ID,readerService, activity);
		// Resolves layout and id resource names for this activity.
		androidAppService = new AndroidAppService(activity);
	}

	@Override
	public void createControlPanel(ReaderActivity activity, RelativeLayout rootView) {
		// Already inflated for this same activity: nothing to redo; a different activity inflates
		// a fresh copy.
		if (myWindow != null) {
			if(activity == myWindow.getContext()) {
				return;
			}
		}
		int selection_panel_id = androidAppService.getLayoutResource("selection_panel");
		activity.getLayoutInflater().inflate(selection_panel_id, rootView);
		myWindow = (SimplePopupWindow) rootView.findViewById(androidAppService.getIdResource("selection_text_panel"));
		// Parked far offscreen so the first show is not visible at the layout origin before
		// followSelectionCoordinate places it.
		setPosition(-10000, -10000);
		
		selection_panel_lineId = androidAppService.getIdResource("selection_panel_line");
		selection_panel_stressId = androidAppService.getIdResource("selection_panel_stress");
		selection_panel_StressNoteId = androidAppService.getIdResource("selection_panel_StressNote");
		selection_panel_copyId = androidAppService.getIdResource("selection_panel_copy");
		selection_panel_checkerrorId = androidAppService.getIdResource("selection_panel_checkerror");
		selection_panel_sharedId = androidAppService.getIdResource("selection_panel_shared");
		// Sharing disabled in config removes the share button from layout; it is still wired
		// below.
		if(!ConfigServiceHandler.Instance().isEnableShare()) {
			myWindow.findViewById(selection_panel_sharedId).setVisibility(View.GONE);
		}
		setupButton(selection_panel_lineId);
		setupButton(selection_panel_stressId);
		setupButton(selection_panel_StressNoteId);
		setupButton(selection_panel_copyId);
		setupButton(selection_panel_checkerrorId);
		setupButton(selection_panel_sharedId);
	}
	
	/**
	 * 计算选择的文字浮动窗口的位置
	 */
	public void followSelectionCoordinate() {
		if (myWindow == null) {
			return;
		}

		// 1.窗口的宽、高
		int CalloutPopup_Height			= myWindow.getHeight();	
		int CalloutPopup_Width			= myWindow.getWidth();	

		// 2.获取第一个字和最后一个字的坐标
		ReaderServiceFinal readerServiceFinal = readerService.getReaderServiceFinal();
		ElementArea firstEle 					= readerServiceFinal.getSelectionStart();
		ElementArea lastEle 					= readerServiceFinal.getSelectionEnd();

		// 3.计算Y 优先显示在第一个字的上方
		int y									= 0;
		Bitmap cursorAbove = readerService.cursorAbove;
		// Tries above the first line. Example with popup height 100 and cursor bitmap height 40:
		// YStart 400 gives 260 > 30, so y = 230, which is at least 140 and is kept. YStart 200
		// gives 60 > 30, so y = 30, which is below 140 and falls back to under the first line.
		if (firstEle.YStart - CalloutPopup_Height - cursorAbove.getHeight() > 30) {
			y = firstEle.YStart - CalloutPopup_Height - cursorAbove.getHeight() - 30;
			// 如果上方空间不足,显示在第一个字的下方
			if (y < (CalloutPopup_Height + cursorAbove.getHeight())) {
				y = firstEle.YEnd + CalloutPopup_Height + cursorAbove.getHeight();
			}
		} else {
			// No room above: placed under the last selected line plus half the line spacing. If
			// that passes the read height, it falls back to under the first line.
			y = lastEle.YEnd + readerService.cursorBelow.getHeight() + ConfigServiceHandler.Instance().getLineSpace()/2;
			if (y > ConfigServiceHandler.Instance().getReadAreaConfig().readHeight) {
				y = firstEle.YEnd + CalloutPopup_Height + cursorAbove.getHeight();
			}
		}

		// 4.判断X坐标
		// 阅读区域
		ReadAreaConfig readAreaConfig = ConfigServiceHandler.Instance().getReadAreaConfig();  
		int x								= 0;
		// Example with popup width 200 and read width 1000: XStart 80 is within half the width, so
		// x = leftRigthSpace. XStart 500 gives x = 400, centred on the first character. XStart 950
		// has only 50 to its right, so x = 800, flush with the right edge.
		if(firstEle.XStart <= CalloutPopup_Width/2 ) {
			x = readAreaConfig.leftRigthSpace;
		} else if (firstEle.XStart > CalloutPopup_Width/2) {
			if (readAreaConfig.readWidth - firstEle.XStart > CalloutPopup_Width/2) {
				x = firstEle.XStart - CalloutPopup_Width/2;
			} else {
				x = readAreaConfig.readWidth - CalloutPopup_Width;
			}
		}

		// 移动对话框
		setPosition(x, y);
		// 把SelectionText对话框放置到最前方
		super.rootView.bringChildToFront(myWindow);
	}
	
	@Override
	public void update() {
	}
	
	@Override
	public void show_() {
		// 显示
		super.show_();
	}
	
	@Override
	public void hide_() {
		super.hide_();
		// Hiding this panel makes moreFunctionPopup visible again whenever that view has been set.
		if(moreFunctionPopup!=null) {
			moreFunctionPopup.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public void onClick(View view) {
		int viewId = view.getId();
		// Line and stress close the popup right after their action; note, copy, correct and share
		// leave it to their actions.
		if(viewId == selection_panel_lineId) {
			ActionService.runAction("selectionLine");
			readerService.hideActivePopup();
		} else if(viewId == selection_panel_stressId) {
			ActionService.runAction("selectionStress");
			readerService.hideActivePopup();
		} else if(viewId == selection_panel_StressNoteId) {
			ActionService.runAction("selectionNote");
		} else if(viewId == selection_panel_copyId) {
			ActionService.runAction("selectionCopyToClipboard");
		} else if(viewId == selection_panel_checkerrorId) {
			ActionService.runAction("selectionCorrect");
		} else if(viewId == selection_panel_sharedId) {
			ActionService.runAction("selection_panel_shared");
		}
	}

	@Override
	public void init() {
		// Builds the window through the base show_ and shows it while it is still parked
		// offscreen.
		super.show_();
	}
}
