/*
 * Tracks the reader's current text selection as two element areas, the left (start) end and the
 * right (end) end. It exposes them through the mark base class, so the selection can be drawn and
 * handled like a mark. initSelectionParameter starts a selection on one element, expandTo moves
 * one end as the touch point moves, and clear ends it. The selection is empty whenever
 * leftPosition is null. Element lookup, layout config, style sizes and the cursor icon all come
 * from the AbstractReadService given at construction.
 */
package com.misaza.reader.service.stress;

import android.graphics.Point;
import android.util.Log;

import com.misaza.reader.sdk.BookStress;
import com.misaza.reader.sdk.ColorHandler;
import com.misaza.reader.service.configservice.ReadAreaConfig;
import com.misaza.reader.service.style.TextStyle;
import com.misaza.reader.service.text.AbstractReadService;
import com.misaza.reader.service.text.Page;
import com.misaza.reader.service.text.TextPage;
import com.misaza.reader.service.text.struct.entity.ElementArea;
import com.misaza.reader.service.text.struct.entity.ElementPosition;
import com.misaza.reader.service.text.struct.entity.TextParagraphService;
import com.misaza.reader.service.text.struct.mark.AbstractTextStressBase;

public class TextSelection extends AbstractTextStressBase {
    private final String TAG = "tsl";
    
    private final AbstractReadService abstractReadService;

    private ElementArea leftPosition;
    private ElementArea rightPosition;
    private boolean isSelected; // 是否处于文字选择状态

    /**
     * Starts at (-1, -1) and is updated in place, so the object returned by
     * getCursorInMovementPoint shows later moves.
     */
    private final Point cursorInMovementPoint = new Point(-1, -1);

    public TextSelection(AbstractReadService abstractReadService) {
        this.abstractReadService = abstractReadService;

        this.isSelected = false;
    }

    @Override
    public boolean isEmpty() {
        return leftPosition == null;
    }

    public void setCursorInMovement(Point p) {
        cursorInMovementPoint.x = p.x;
        cursorInMovementPoint.y = p.y;
    }

    public Point getCursorInMovementPoint() {
    	return cursorInMovementPoint;
    }
    
    public boolean isSelected() {
        return isSelected;
    }
    
    
    /**
     * 进入到选择文字的模式，选中一段文字的起始点。
     *
     * @param element 文字区域
     * @param p 选择点的坐标
     * @return 始终返回 true
     */
    public boolean initSelectionParameter(ElementArea element, Point p) {
        // Both ends start on the touched element, so the new selection covers that single element.
        clear();
        leftPosition = element;
        rightPosition = element;
        isSelected = true;
        return true;
    }

    /**
     * 清除数据
     */
    public void clear() {
        leftPosition = null;
        rightPosition = null;
        isSelected = false;
    }

    /**
     *
     * 展开文字选择
     *
     */
    public void expandTo(Page page, Point p,
    		Point cursorAboveStartPoint, Point cursorBelowStartPoint) {
        // Does nothing on an empty selection, or when no element lies under p.
        if (isEmpty()) {
            return;
        }

        ElementArea current = abstractReadService.findElementFromPoint(p);
        
        if (current == null) {
        	
            Log.d(TAG, "elementArea == null");
            return;
        }
        
        ReadAreaConfig readAreaConfig =
                abstractReadService.getReadAreaConfigService().getReadAreaConfig();
        // Elements whose XEnd is below screenWidth count as the left page, and those past it as
        // the right page. An element whose XEnd equals screenWidth matches no branch, so the
        // selection stays as it was.
        if (leftPosition.XEnd < readAreaConfig.screenWidth
                && current.XEnd < readAreaConfig.screenWidth) {
        	// 起始点在左侧，结束点在左侧
        	// 涂抹到了左侧页面
        	
        	// 开始进行移动判定
        	int aboveDistance = Math.abs(p.y - cursorAboveStartPoint.y);
        	int belowDistance = Math.abs(p.y - cursorBelowStartPoint.y);
        	
        	TextStyle style = current.textStyle;
        	if (style == null) {
        		return;
        	}
        	int textSize = abstractReadService.getStyleService()
        			.getValueBySizeUnit(style.fontSize, readAreaConfig.textSize);
        			
        	int textHeight = textSize + readAreaConfig.lineSpace
        			+ abstractReadService.getIconService().getSelectTextCursorAbove().getHeight();
        	
        	// When the two cursors lie within one text height of each other vertically and the
        	// lower one is not to the right of the upper, the selection collapses to the current
        	// element. For example, text size 40, line space 10 and a cursor icon 30 high give
        	// textHeight 80. Cursors 60 apart vertically, with the lower one further left, then
        	// collapse.
        	if (((cursorBelowStartPoint.y - cursorAboveStartPoint.y) <= textHeight)
        			&& (cursorBelowStartPoint.x <= cursorAboveStartPoint.x)) {
        		leftPosition = current;
                rightPosition = current;
                return;
        	}
        	
        	// Otherwise the end whose cursor is nearer the touch point in y moves, and a tie moves
        	// the right end. For example, touch y 500, above cursor y 420 and below cursor y 520
        	// give distances 80 and 20, so rightPosition moves.
        	if (aboveDistance < belowDistance) {
                leftPosition = current;
            } else {
                rightPosition = current;
            }
        } else if (leftPosition.XEnd < readAreaConfig.screenWidth
            	&& current.XEnd > readAreaConfig.screenWidth) {
    		// 起始点在左侧，结束点在右侧
    		// 涂抹到了右侧页面
    		rightPosition = current;    		
    	} else if (current.XEnd < readAreaConfig.screenWidth
        		&& rightPosition.XEnd > readAreaConfig.screenWidth) {
        	// 起始点在右侧，结束点在左侧
        	// 涂抹到了左侧页面
        	leftPosition = current;
        }
    }
    

    /**
     * Turns the left area into a paragraph service and element index through the read service;
     * getEndPosition does the same for the right area.
     */
    @Override
    public ElementPosition getStartPosition() {
        if (isEmpty())
            return null;
        TextParagraphService service = abstractReadService.getTextParagraphService(leftPosition);
        return new ElementPosition(service, leftPosition.getElementIndex());
    }

    @Override
    public ElementPosition getEndPosition() {
        if (isEmpty())
            return null;
        TextParagraphService service = abstractReadService.getTextParagraphService(rightPosition);
        return new ElementPosition(service, rightPosition.getElementIndex());
    }

    @Override
    public ElementArea getStartArea(TextPage page) {
        if (isEmpty())
            return null;
        
        return leftPosition;
    }

    @Override
    public ElementArea getEndArea(TextPage page) {
        if (isEmpty())
            return null;
        
        return rightPosition;
    }    
    
    /**
     * A selection has no colors of its own, so both color getters return null.
     */
    @Override
    public ColorHandler getBackgroundColor() {
        return null;
    }

    @Override
    public ColorHandler getForegroundColor() {
        return null;
    }

	/**
	 * Returns a new Stress of type StressType.Stress with no other fields set; the selection's
	 * positions are not copied into it.
	 */
	@Override
	public Stress getStress() {
		Stress s = new Stress();
		s.stressType = BookStress.StressType.Stress;
		
		return s;
	}

}
