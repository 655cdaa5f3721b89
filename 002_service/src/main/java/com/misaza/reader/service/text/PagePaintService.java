/*
 * Draws one reader page onto a PaintService: the background from the page style, a title bar with
 * time, battery, chapter title and page number, then each text line's background bar, words and
 * images. It also maps a touch point back to the laid-out element under it and places the two
 * text-selection cursor bitmaps. After layout through TextPageService, it gathers the stress marks
 * that fall within the page's word range. Layout coordinates in TextPage, TextLine and ElementArea
 * are read here; a page holding a single image line is the one case where drawing rewrites them.
 * setCurrentPageStyle must run before an image background is painted, since it builds the scaled
 * wallpaper that painting reuses.
 */
package com.misaza.reader.service.text;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;

import com.app.base.common.util.Size;
import com.misaza.reader.data.ParseFinishData;
import com.misaza.reader.link.BookMetaDataService;
import com.misaza.reader.sdk.Book;
import com.misaza.reader.sdk.BookCatalog;
import com.misaza.reader.sdk.ColorHandler;
import com.misaza.reader.sdk.PageNum;
import com.misaza.reader.sdk.ReaderPageStyle;
import com.misaza.reader.service.configservice.ReadAreaConfig;
import com.misaza.reader.service.stress.BookStressService;
import com.misaza.reader.service.style.PageStyleService;
import com.misaza.reader.service.style.TextStyle;
import com.misaza.reader.service.text.paint.PaintService;
import com.misaza.reader.service.text.struct.element.TextImageElement;
import com.misaza.reader.service.text.struct.element.TextStyleElement;
import com.misaza.reader.service.text.struct.element.TextVideoElement;
import com.misaza.reader.service.text.struct.element.TextWordElement;
import com.misaza.reader.service.text.struct.entity.ElementArea;
import com.misaza.reader.service.text.struct.entity.TextLine;
import com.misaza.reader.service.text.struct.mark.AbstractTextStressBase;
import com.java.common.service.DateFormatService;

import java.util.ArrayList;
import java.util.List;

public class PagePaintService {
	private ReaderPageStyle currentReaderPageStyle;
	private Book book;
	private BookMetaDataService bookMetaDataService;
	private AbstractReadService abstractReadService;
	private TextPageService textPageService;
	
	/**
	 * Builds the layout helper and the metadata reader that loads image bytes for this book; both
	 * share the read service passed in.
	 */
	public PagePaintService(Book book, AbstractReadPaintService abstractReadService){
		this.book = book;
		this.abstractReadService = abstractReadService;
		textPageService = new TextPageService(abstractReadService);
		bookMetaDataService = new BookMetaDataService(book);
	}

	/**
	 * Screen-sized copy of the style's background image, built in setCurrentPageStyle and drawn by
	 * paintBackgroundFromCurrentTheme; it stays null while only colour backgrounds have been set.
	 */
	private Bitmap wallpaper = null;
	public void setCurrentPageStyle(ReaderPageStyle readerPageStyle) {
		this.currentReaderPageStyle = readerPageStyle;
		
		// For a colour background nothing is loaded and any earlier wallpaper is kept. Otherwise
		// the previous bitmap is recycled before it is replaced, and the asset is scaled to
		// exactly screenWidth by screenHeight so it fills the page without further scaling.
		if(readerPageStyle.backgroundMode != ReaderPageStyle.BackgroundMode.backgroundColor){			
			if(wallpaper != null && !wallpaper.isRecycled()){
				wallpaper.recycle();
			}
			String backgroundValue = readerPageStyle.backgroundValue;
			Bitmap backgroundBitmap = abstractReadService.getAndroidResourceService().getBitmapByAsset(backgroundValue);
			int screenWidth = abstractReadService.getReadAreaConfigService().getReadAreaConfig().screenWidth;
			int screenHeight = abstractReadService.getReadAreaConfigService().getReadAreaConfig().screenHeight;
			wallpaper = Bitmap.createScaledBitmap(backgroundBitmap, screenWidth, screenHeight, true); 
		}
	}
	
	protected void paintBackgroundFromCurrentTheme(PaintService paintService){
		// Reads the style from the page style service rather than the field set above; with no
		// style the page is left untouched.
		ReaderPageStyle readerPageStyle = abstractReadService.getPageStyleService().getCurrentReaderPageStyle();
		if(readerPageStyle == null) return;
		 
		if(readerPageStyle.backgroundMode == ReaderPageStyle.BackgroundMode.backgroundColor){
			ColorHandler colorHandler = abstractReadService.stringToColorHandler(readerPageStyle.backgroundValue);
			paintService.clear(colorHandler);
		}
		else{
			paintService.clear(wallpaper, readerPageStyle.backgroundMode);
		}
	}
	
	public void runCache(int pageNumber) {
	}
	
	//绘制标题
	private static int textSize = 28;
	//电池的相关属性
	private int batteryHeight = 20;
	/**
	 * Stroke width of the battery outline, also used as the gap that lifts the outline above the
	 * text baseline.
	 */
	private int lineWidth = 2;
	private ColorHandler lineColor = new ColorHandler(0x99, 0x99, 0x99);
	private ColorHandler battaryColor = new ColorHandler(0x00,0xBB,0x00);
	private float coner = 3;
	/**
	 * Draws a 60-pixel-wide battery whose bottom sits lineWidth above baseline y, and returns its
	 * right edge so the chapter title can be placed after it. The fill width is half the reported
	 * level: at level 80 it is 40 and the inner bar runs from x+3 to x+46. A level of 21 or less
	 * halves to 10 or less and is filled red instead of green.
	 */
	private int drawBattary(int x, int y, PaintService paintService){
		//x, y已经是文字的左下角坐标了，画电池需要以它的左下角
		paintService.setLineWidth(lineWidth);
		paintService.setLineColor(lineColor, 128);
		RectF rect = new RectF();
		//画外面的边框
		rect.left = x;
		rect.top = y - batteryHeight - lineWidth;
		rect.right = x + 60;
		rect.bottom = rect.top + batteryHeight;	
		float finalX = rect.right;
		paintService.drawRoundRect(rect, coner, coner);
		
		//画里面的颜色
		int battaryLevel = abstractReadService.getReaderUIInterface().getBatteryLevel();
		battaryLevel = battaryLevel/2;
		if(battaryLevel <=10)
			paintService.setFillColor(new ColorHandler(0xFF, 0x00, 0x00), 100);
		else
			paintService.setFillColor(battaryColor, 100);

		
		// The inner bar starts 2 pixels below the outline's top and is 16 pixels tall, so it fits
		// inside the 20-pixel outline.
		int innerLeft = x + lineWidth + 1;
		int innerHeight = 16;
		rect.left = innerLeft;
		rect.top = rect.top + 2;
		rect.right = innerLeft + battaryLevel + lineWidth + 1;
		rect.bottom = rect.top + innerHeight;
		paintService.drawfillRoundRect(rect, coner, coner);
		return (int)finalX;
	}
	
	private float timeWidth = 0;
	/**
	 * Draws the current time as hours and minutes at (x, y) and returns the width to skip past it.
	 * The width is measured only on the first call, padded by 5, and cached in the field for every
	 * later call.
	 */
	private float drawTime(int x, int y, PaintService paintService){
		String timeColor = abstractReadService.getPageStyleService().getCurrentReaderPageStyle().timeColor;
		ColorHandler timeColorHandler = abstractReadService.stringToColorHandler(timeColor);
		paintService.setTextColor(timeColorHandler);
		String currentTime = DateFormatService.formatDate(DateFormatService.HH_mm);
		paintService.drawString(x, y, currentTime);
		
		if(timeWidth == 0){
			timeWidth = paintService.measureText(textSize, currentTime);
			timeWidth = timeWidth + 5;
		}
		
		return timeWidth;
	}
	
	/**
	 * Draws "pageIndex/total" at (x, y) in the style's page number colour, for example "12/340".
	 * Nothing is drawn until parsing has finished, because the total comes from the parse result.
	 */
	private void drawPageNumber(int pageIndex, int x, int y, PaintService paintService){
		if(!abstractReadService.getParseFinish())
			return;

		PageStyleService pageStyleService = abstractReadService.getPageStyleService();
		pageStyleService.getCurrentReaderPageStyle();

		String pageNumberColor = abstractReadService.getPageStyleService().getCurrentReaderPageStyle().pageNumberColor;
		ColorHandler pageNumberColorHandler = abstractReadService.stringToColorHandler(pageNumberColor);
		paintService.setTextColor(pageNumberColorHandler);
		
		int total = abstractReadService.getParseFinishData().getTotalPageCount();
		
		StringBuffer sb = new StringBuffer();
		sb.append(pageIndex);
		sb.append("/");
		sb.append(total);
		String pageNumberContent = sb.toString();

		paintService.drawString(x, y, pageNumberContent);
	}
	
	/**
	 * Centres the chapter title of the page's catalog entry across the screen. When centring would
	 * start it left of x, the end of the time or battery, it is drawn at x+10 instead. A missing
	 * or blank title draws nothing.
	 */
	private void drawCatalog(TextPage textPage, int x, int y, PaintService paintService){		
		BookCatalog bookCatalog = getParseFinishData().getBookCatalog(textPage.pageIndexHandle);
		String title = null;
		if(bookCatalog != null)
			title = bookCatalog.getTitle();
		if(title ==  null || "".equals(title.trim())){
			return;
		}
		else{
			String catalogColor = abstractReadService.getPageStyleService().getCurrentReaderPageStyle().catalogColor;
			ColorHandler catalogColorHandler = abstractReadService.stringToColorHandler(catalogColor);
			
			paintService.setTextColor(catalogColorHandler);
			ReadAreaConfig readAreaConfig = abstractReadService.getReadAreaConfigService().getReadAreaConfig();
			float textWidth = paintService.measureText(textSize, title);
			// On a 720-pixel screen a 400-pixel title gives startX 160, which is kept when x is
			// 155. A 500-pixel title gives 110, so it moves to 165.
			int startX = (int)((readAreaConfig.screenWidth  - textWidth)/2);
			if(startX < x) startX = x + 10;
			paintService.drawString(startX, y, title);
		}
	}
	
	/**
	 * Draws two full-width lines that bound the read area, one at upDownSpace and one readHeight
	 * below it.
	 */
	protected void drawUpDownLine(PaintService paintService){
		ReadAreaConfig readAreaConfig = paintService.getReadAreaConfig();
		
		//绘制上部分的线
		int leftY = readAreaConfig.upDownSpace;
		paintService.drawLine(0, leftY, readAreaConfig.screenWidth, leftY);
		
		
		//绘制下部分的线
		paintService.drawLine	(0,
								leftY + readAreaConfig.readHeight, 
								readAreaConfig.screenWidth, 
								leftY + readAreaConfig.readHeight);
	}
	
	/**
	 * Lays out the title bar on baseline 50: the time from x 15, the battery 10 pixels after the
	 * time, then the chapter title. The page number goes at the bottom-left, 15 pixels above the
	 * screen bottom. Each item is shown only when its config switch is on.
	 */
	public void drawTitleInfo(TextPage textPage, int pageIndex, PaintService paintService){
		paintService.setTextStyle(textSize, false, false, false, false);
		int y = 50;		
		//绘制时间
		int x = 15;
		// Local width, zero when the time is hidden, so the battery then starts at x 25.
		float timeWidth = 0;
		if(abstractReadService.getConfigCoreService().isShowTime())
			timeWidth = drawTime(x, y, paintService);

		//绘制电池，x移到电池图标的右边
		if(abstractReadService.getConfigCoreService().isShowBattery()){
			x = (int)(x + timeWidth + 10);
			x = drawBattary(x, y, paintService);
		}
		else{
			// Without the battery the title starts after the time, if the time is shown.
			x = (int)(x + timeWidth);
		}
		
		//绘制目录
		drawCatalog(textPage, x, y, paintService);
		
		//绘制页码
		if(abstractReadService.getConfigCoreService().isShowPageNumber()){
			x = 15;
			int screenHeight = abstractReadService.getReadAreaConfigService().getReadAreaConfig().screenHeight;
			y = screenHeight - 15;
			drawPageNumber(pageIndex, x, y, paintService);
		}
	}
	
	/**
	 * The line count is passed through so a page holding a single line can centre its image.
	 */
	public void drawTextLine(TextPage textPage, List<AbstractTextStressBase> currentPageStressList, PaintService paintService){
		int size = textPage.textLineList.size();
		
		for(TextLine textLine : textPage.textLineList){
			drawTextLine(textPage, currentPageStressList, textLine, size, paintService);
		}
	}
	
	private Point point = new Point();
	/**
	 * Draws one line: an optional full-width background bar, then each element area in order.
	 * Words are drawn from their bottom-left corner and images from their top-left.
	 */
	public void drawTextLine(TextPage textPage, List<AbstractTextStressBase> currentPageStressList, TextLine textLine, int lineCount, PaintService paintService){
		
		//画行背景色
		if(textLine.backgroundColor != null){
			RectF rect = new RectF();
			// The line's height becomes the font size so the font metrics size the bar. Ascent is
			// negative, so topY lies ascent plus descent above the bottom and bottomY lies descent
			// below it. This changes the paint's text style; the first word restores it because
			// lastTextStyle starts as null.
			int height = textLine.realBottomY - textLine.realTopY;
			paintService.setTextStyle(height, false, false, false, false);
			Paint.FontMetricsInt metrics = paintService.getFontMetricsInt();
			
			int topY = textLine.realBottomY + metrics.ascent - metrics.descent;
			int bottomY = textLine.realBottomY + metrics.descent;
			int leftX = 0;
			int rightX = paintService.getReadAreaConfig().screenWidth - leftX;
			
			rect.left = leftX;
			rect.top = topY ;
			rect.right = rightX;
			rect.bottom = bottomY;
			paintService.setFillColor(textLine.backgroundColor, 255);
			paintService.drawfillRoundRect(rect, 3, 3);
		}
		TextWordElement textWordElement;
		ElementArea elementArea;
		int startX;
		int startY;
		// Holds the last style element applied so the paint is restyled only when the style object
		// changes between consecutive words; the comparison is by reference.
		TextStyleElement lastTextStyle = null; 
		for(int i = 0; i < textLine.textElementAreaList.size(); i++){
			elementArea = textLine.textElementAreaList.get(i);
			startX = elementArea.XStart;
			startY = elementArea.YEnd;

			//目前行将文字的显示方式分为文字和图片
			point.x = startX;
			point.y = startY;
			if(elementArea.textElement instanceof TextWordElement){

				textWordElement = (TextWordElement)elementArea.textElement;
				if(lastTextStyle != textWordElement.textStyleElement){
					lastTextStyle = textWordElement.textStyleElement;
					setTextStyle(elementArea, paintService);
				}
				
				abstractReadService.drawWord(point, elementArea, textWordElement, paintService);
			}
			else if(elementArea.textElement instanceof TextImageElement){				
				
				// Images are placed by their top edge, not by the bottom edge used for words.
				startY = elementArea.YStart;
				//画图片
				TextImageElement textImageElement = (TextImageElement)elementArea.textElement;
				// Image bytes are read and decoded on every draw and drawn at the thumbnail size
				// recorded during parsing. The decoded bitmap is recycled right after drawing.
				byte[] data = bookMetaDataService.getData(textImageElement.path, textImageElement.fileName);
				Size imageSize = new Size();
				
				//获得图片大小Size
				getParseFinishData().getImageThumbnailSize(textImageElement.blockIndex, textImageElement.imageIndex, imageSize);
				
				ReadAreaConfig readAreaConfig = abstractReadService.getReadAreaConfigService().getReadAreaConfig();
				//如果本页只有一行，图片在屏幕居中显示，否则在原位置显示
				if(lineCount == 1){
					startX = (readAreaConfig.screenWidth - imageSize.width)/2;
					startY = (readAreaConfig.screenHeight - imageSize.height)/2;

					elementArea.XStart = startX;
					elementArea.YStart = startY;
					elementArea.XEnd = startX + imageSize.width + readAreaConfig.lineSpace;
					elementArea.YEnd = startY + imageSize.height + readAreaConfig.lineSpace;	
					Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
					paintService.drawImage(startX, startY, bitmap, imageSize.width, imageSize.height);
					bitmap.recycle();
				} 
				else{
					Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
					paintService.drawImage(startX, startY, bitmap, imageSize.width, imageSize.height);
					bitmap.recycle();
				}
			}
			else if(elementArea.textElement instanceof TextVideoElement){
				
			}
		}
	}
	
	private ColorHandler hyperlinkTextColor = new ColorHandler(0x00,0x00,0xFF);
	/**
	 * Applies colour and font for a word. A hyperlink's blue comes first, then the element's style
	 * colour, then the page style's text colour. The size is the read area's textSize, which hides
	 * the static title-bar size. With no TextStyle only the colour changes, and the previous size
	 * and flags stay on the paint.
	 */
	private void setTextStyle(ElementArea elementArea, PaintService paintService){
		TextWordElement textWordElement = (TextWordElement)elementArea.textElement;

		ColorHandler textColorHandler = null;
		int textSize = paintService.getReadAreaConfig().textSize;
		TextStyle textStyle = elementArea.textStyle;
		if(textWordElement.hyperlink != null){
			textColorHandler = hyperlinkTextColor;
		}

		if(textColorHandler == null && textStyle != null){
			textColorHandler = textStyle.color;
		}
		
		if(textColorHandler == null){
			String textColor = abstractReadService.getPageStyleService().getCurrentReaderPageStyle().textColor;
			textColorHandler = abstractReadService.stringToColorHandler(textColor);
		}
		
		paintService.setTextColor(textColorHandler);
		
		if(textStyle != null){
			paintService.setTextStyle(
					textSize, 
					textStyle.fontBold, 
					textStyle.fontItalic,
					textStyle.fontUnderLine, 
					false);
		}
	}
	
	

	 // 从页面的点击点（手指触点）找到最近的文本对象
	private ElementArea findElementFromPoint(Point point,TextPage textPage){
	 
		// Scans lines in order. In each line whose vertical span, widened by lineSpace, holds
		// point.y, it returns the first element whose span, widened by wordSpace, strictly holds
		// point.x; it returns null when none does. The widened bands of neighbouring lines can
		// overlap, and then the earlier line wins.
		ElementArea elementArea = null;

		
		ReadAreaConfig readAreaConfig = abstractReadService.getReadAreaConfigService().getReadAreaConfig();
		int lineSpace = readAreaConfig.lineSpace;
		int wordSpace = readAreaConfig.wordSpace;
		
		ArrayList<TextLine> textLineList = textPage.textLineList;
		for(TextLine textLine : textLineList){
			Point textLineStartPoint = textLine.getTextLineStartPoint();
			if(textLineStartPoint == null) continue;
			if(point.y >= textLine.getTextLineStartPoint().y - lineSpace && 
					point.y <= textLine.getTextLineEndPoint().y + lineSpace)
			{
				List<ElementArea> elementAreaList = textLine.textElementAreaList;
				for(ElementArea elementAreaTemp : elementAreaList){

					int startXCompare = elementAreaTemp.XStart - wordSpace;
					int endXCompare = elementAreaTemp.XEnd + wordSpace;
					if(startXCompare < point.x &&
							point.x < endXCompare){
						return elementAreaTemp;
					}
				}
			}
		}
		return elementArea;
	}
	
	/**
	 * Searches the current page's left text page first, and in one-page mode that result is final.
	 * In two-page mode a miss on the left falls through to the right page. An empty left page
	 * returns null at once, so the right page is not searched then.
	 */
	public ElementArea findElementFromPoint(Point point){
		ElementArea elementArea = null;
		
		Page page = abstractReadService.getPageService().getCurrentPage();
		int count = page.textPageLeft.textLineList.size();
		if(count == 0) 
			return null;//如果本页已经没有内容了，则不允许设置起始点。

		elementArea = findElementFromPoint(point, page.textPageLeft);
		if(abstractReadService.getPageService().getPageNum() == PageNum.One){
			return elementArea;
		}

		if(elementArea != null){
			return elementArea;
		}

		//先判断是否有内容，如果为空，则退出，不处理。
		count = page.textPageRight.textLineList.size();
		if(count == 0) 
			return null;
		else{
			elementArea = findElementFromPoint(point, page.textPageRight);
		}
		return elementArea;
	}
	
	
	/**
	 * Lays out the page through TextPageService. A negative result is returned as it is and skips
	 * the stress lookup. On success the stress marks between the page's first and last word
	 * positions are gathered into textPage.stressList.
	 */
	public int preparePageByPageIndex(PageIndexHandle pageIndexHandle, TextPage textPage){
		int result =  textPageService.preparePageByPageIndex(pageIndexHandle, textPage);
		if(result < 0) return result;

		//在加载了页面后，查找本页的重点标记
		BookStressService bookStressService = abstractReadService.getBookStressService();
		bookStressService.findStress( textPage.wordPositionStart.currentNumber(), 
				textPage.textWordPositionEnd.currentNumber(), textPage.stressList);
		
		return result;
	}
	
	//返回光标的位置
	private Point cursorAboveStartPoint = new Point();
	private Point cursorBelowStartPoint = new Point();
	
	public Point getCursorAboveStartPoint() {
		return cursorAboveStartPoint;
	}

	public Point getCursorBelowStartPoint() {
		return cursorBelowStartPoint;
	}

	/**
	 * Draws the start cursor centred on the selection start's left edge with its bottom at the
	 * element's top. The end cursor is centred on the selection end's right edge, half a line
	 * space below its bottom. Nothing is drawn when there is no selection start.
	 */
	public void drawSelectionCursor(PaintService paintService){
		ElementArea elementArea = abstractReadService.getTextSelectionService().getTextSelectionStartElementArea();
		if(elementArea == null)
			return;

		ReadAreaConfig readAreaConfig = abstractReadService.getReadAreaConfigService().getReadAreaConfig();
		Bitmap cursorAboveBitmap = abstractReadService.getIconService().getSelectTextCursorAbove();
		cursorAboveStartPoint.x = elementArea.XStart - cursorAboveBitmap.getWidth()/2;
		cursorAboveStartPoint.y = elementArea.YStart - cursorAboveBitmap.getHeight();
		paintService.drawBitmap(cursorAboveStartPoint.x, cursorAboveStartPoint.y,	cursorAboveBitmap);

		elementArea = abstractReadService.getTextSelectionService().getTextSelectionEndElementArea();
		Bitmap cursorBelowBitmap = abstractReadService.getIconService().getSelectTextCursorBelow();
		cursorBelowStartPoint.x = elementArea.XEnd - cursorBelowBitmap.getWidth()/2;
		cursorBelowStartPoint.y = elementArea.YEnd + readAreaConfig.lineSpace/2;
		paintService.drawBitmap(cursorBelowStartPoint.x, cursorBelowStartPoint.y,	cursorBelowBitmap);
	}

	
	ParseFinishData getParseFinishData(){
		return abstractReadService.getParseFinishData();
	}

	/**
	 * Forwards the layout debug switch for the given page index to TextPageService.
	 */
	public void setMakePageDebug(boolean makePageDebug, int pageIndex){
		textPageService.setDebug(makePageDebug, pageIndex);
	}
}
