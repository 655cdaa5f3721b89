/*
 * Paints a reader page and keeps the state that painting needs. It paints the background, the
 * header and footer (time, battery, chapter title, page number) and each text line's words and
 * images, all through the PaintService held by the AbstractReadPaintService. Three TextPage
 * buffers stand for the previous, current and next page; getPage picks one by index and
 * finishScrolled rotates them. Page content comes from a page LRU cache and a paragraph LRU cache,
 * which exist only after initLruCacheManager has been given a non-null model. Highlight stresses
 * are held in a concurrent map keyed by their number and copied into the pages' stress lists, and
 * the text selection is drawn and hit-tested alongside them.
 */
package com.misaza.reader.service.text;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;

import com.app.base.common.util.Size;
import com.misaza.reader.data.bookmodel.Catalog;
import com.misaza.reader.data.textmodel.TextModel;
import com.misaza.reader.data.textmodel.entry.TextStyle;
import com.misaza.reader.page.ReaderApplication;
import com.misaza.reader.page.service.ReaderDeveloperService;
import com.misaza.reader.page.service.ReaderService;
import com.misaza.reader.page.service.TextStress;
import com.misaza.reader.sdk.ColorService;
import com.misaza.reader.sdk.PageStyle;
import com.misaza.reader.service.bookservice.Stress;
import com.misaza.reader.service.configservice.ConfigServiceHandler;
import com.misaza.reader.service.configservice.ReadAreaConfig;
import com.misaza.reader.service.configservice.ReaderPageStyle;
import com.misaza.reader.service.file.PhysicalFileService;
import com.misaza.reader.service.file.ZipEntryFileService;
import com.misaza.reader.service.image.ImageSizeService;
import com.misaza.reader.service.text.AbstractReadPaintService.Which;
import com.misaza.reader.service.text.paint.PaintService;
import com.misaza.reader.service.text.struct.element.TextImageElement;
import com.misaza.reader.service.text.struct.element.TextStyleElement;
import com.misaza.reader.service.text.struct.element.TextVideoElement;
import com.misaza.reader.service.text.struct.element.TextWordElement;
import com.misaza.reader.service.text.struct.entity.ElementArea;
import com.misaza.reader.service.text.struct.entity.Position;
import com.misaza.reader.service.text.struct.entity.TextLine;
import com.misaza.reader.service.text.struct.entity.TextParagraphService;
import com.misaza.reader.service.text.struct.entity.TextParagraphServiceLruCacheManager;
import com.misaza.reader.service.text.struct.mark.AbstractTextStressBase;
import com.misaza.reader.service.text.struct.mark.TextSelection;

import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class PagePaintService
{
	private AbstractReadPaintService	readPaintService;
	
	private ReaderService				readerService;

	/**
	 * In-memory stresses keyed by stress number; a second stress with the same number replaces the
	 * first. Pages hold these same objects in their stress lists, so changing one here also
	 * changes it on those pages.
	 */
	private final Map<Long, TextStress>	textStressMap		= new ConcurrentHashMap<Long, TextStress>();
	
	/**
	 * The selection is itself a stress and can sit in a page's stress list next to the highlights.
	 */
	private final TextSelection			mySelection;

	/**
	 * Paragraph cache; it is null until initLruCacheManager receives a model, and it is set back
	 * to null when the model passed is null.
	 */
	private TextParagraphServiceLruCacheManager	lruCache;

	/**
	 * Page cache of prepared pages; it is filled by runCache and read by preparePageByPageIndex
	 * and by the stress methods.
	 */
	private TextPageLruCacheManager		textPageLruCache;

	private TextModel					textModel;

	/**
	 * Static, so every instance shares the header text size. drawTime and drawCatalog measure text
	 * at this size.
	 */
	private static int					textSize			= 28;								// 标题信息（时间、章节名称、页码）的文字大小
	private int							batteryHeight		= 20;
	private int							lineWidth			= 2;
	private ColorService				lineColor			= new ColorService(153, 153, 153);
	private ColorService				battaryColor		= new ColorService(0, 187, 0);
	private float						coner				= 3f;
	/**
	 * Width of the time text plus a 5 px margin. It is measured only on the first drawTime call
	 * and reused afterwards.
	 */
	private float						timeWidth			= 0f;

	/**
	 * Scratch point reused for every word drawn in drawTextLine, so no object is allocated per
	 * word.
	 */
	private Point	point		= new Point();

	private ColorService	hyperlinkTextColor		= new ColorService(0, 0, 255);

	/**
	 * drawSelectionCursor writes the top-left corners of the two cursor bitmaps here, and
	 * moveSelectionCursorTo passes them to the selection. They hold old values until a cursor has
	 * been drawn.
	 */
	private Point	cursorAboveStartPoint		= new Point();
	private Point	cursorBelowStartPoint		= new Point();

	/**
	 * Three reusable page buffers. finishScrolled swaps their references instead of rebuilding
	 * pages.
	 */
	private TextPage	previousPage;
	private TextPage	currentPage;
	private TextPage	nextPage;

	private TextPageService	textPageService;

	public PagePaintService(AbstractReadPaintService readPaintService)
	{
		previousPage = new TextPage();
		currentPage = new TextPage();
		nextPage = new TextPage();

		this.readPaintService = readPaintService;
		readerService = readPaintService.readerService;

		mySelection = new TextSelection(readPaintService);
	}

	/**
	 * In colour mode the page is cleared with the style's colour. In any other fill mode the asset
	 * named by backgroundValue is opened and decoded on every call, painted with that fill mode,
	 * then recycled. If the asset cannot be opened, nothing is painted.
	 */
	protected void background()
	{
		ReaderPageStyle readerPageStyle = readerService.readerPageStyle;
		// 绘画背景
		if (readerPageStyle.backgroundFillMode == PageStyle.BackgroundFillMode.backgroundColor)
		{
			readPaintService.getPaintService().clear(readerPageStyle.backgroundColorService);
		}
		else
		{
			Bitmap bp = null;
			{
				// 文件或者图片
				InputStream inputStream = null;
				try
				{
					inputStream = ReaderApplication.getContext().getAssets().open(readerPageStyle.backgroundValue);
				}
				catch (IOException e1)
				{
					inputStream = null;
					e1.printStackTrace();
				}
				if (inputStream != null)
				{
					bp = BitmapFactory.decodeStream(inputStream);
					try
					{
						inputStream.close();
					}
					catch (IOException e)
					{
						e.printStackTrace();
					}
				}
			}
			if (bp != null)
			{
				readPaintService.getPaintService().clear(bp, readerPageStyle.backgroundFillMode);

				if (!bp.isRecycled())
				{
					bp.recycle();
				}
			}
		}
	}

	/**
	 * Must run with a non-null model before page preparation, caching or
	 * setFirstParagraphToCurrentPage. A null model clears only the paragraph cache; the old model,
	 * page service and page cache stay in place.
	 */
	public void initLruCacheManager(TextModel textModel)
	{
		if (textModel != null)
		{
			this.textModel = textModel;
			this.lruCache = new TextParagraphServiceLruCacheManager(this.textModel);

			this.textPageService = new TextPageService(this.textModel, this.lruCache);
			this.textPageLruCache = new TextPageLruCacheManager(TextPage.TextPageCacheSize, this);
		}
		else
		{
			this.lruCache = null;
		}
	}

	/**
	 * 缓存当前页前后的页面
	 * 
	 * @param pageIndex
	 */
	public void runCache(int pageIndex)
	{
		// Does nothing before initLruCacheManager has created the page cache.
		if (textPageLruCache == null) return;

		int notTextCacheSize = 15;

		// 15 / 2 truncates to 7. For page 10 this gives from = 3 and to = 17, and the loop then
		// requests pages 4 through 17.
		int cacheSize = (int) (notTextCacheSize / 2f);
		int from = pageIndex - cacheSize;
		if (from < 0)// 调整from的位置
			from = 0;
		int to = pageIndex + cacheSize;
		// The upper end is clamped to the last page.
		if (to >= PageIndexService.getTotalPageNum())
			to = PageIndexService.getTotalPageNum() - 1;
		// The comparison uses the old value of from and the request uses the incremented one, so
		// the requests start at from + 1.
		while (from++ < to)
			this.textPageLruCache.get(from);
	}

	public void resetTextPage()
	{
		currentPage.reset();
		previousPage.reset();
		nextPage.reset();
	}

	public void setFirstParagraphToCurrentPage()
	{
		// Uses textModel directly, so initLruCacheManager must already have set it; an empty model
		// leaves the current page unchanged.
		if (textModel.getParagraphsCount() > 0)
		{
			TextParagraphService paragraphService = lruCache.get(0);
			currentPage.moveStartCursor(paragraphService);
		}
	}

	/**
	 * Draws a 60 px wide rounded frame whose bottom sits just above baseline y, fills it in
	 * proportion to the battery level, and returns the frame's right edge so later header items
	 * start after it.
	 */
	private int drawBattary(int x, int y)
	{
		PaintService		paintService = readPaintService.getPaintService();
		paintService.setLineWidth(lineWidth);
		paintService.setLineColor(lineColor);

		// 外部框
		RectF rr = new RectF();
		rr.left = x;
		// With y = 50, batteryHeight = 20 and lineWidth = 2, the frame spans y 28 to 48, which
		// keeps it above the baseline used for the time text.
		rr.top = y - batteryHeight - lineWidth;
		rr.right = x + 60;
		rr.bottom = rr.top + batteryHeight;

		int frameRight = (int) rr.right;
		paintService.drawRoundRect(rr, coner, coner);

		// 画电量
		int level = readerService.getBatteryLevel() / 2;
		if (level <= 10)
			paintService.setFillColor(new ColorService(255, 0, 0), 100);
		else
			paintService.setFillColor(battaryColor, 100);

		x = x + lineWidth + 1;
		rr.left = x;
		rr.top = rr.top + 2;
		// The fill starts 3 px inside the frame. At full charge its right edge is x + 56, still
		// inside the frame's right edge at x + 60.
		rr.right = x + level + lineWidth + 1;
		rr.bottom = rr.top - 2 + batteryHeight - 2;
		paintService.drawfillRoundRect(rr, coner, coner);

		return frameRight;
	}

	/**
	 * Draws the current time with its baseline at y. It returns the cached width so drawTitleInfo
	 * can place the battery after it.
	 */
	private float drawTime(int x, int y)
	{
		PaintService		paintService = readPaintService.getPaintService();
		paintService.setTextColor(readerService.readerPageStyle.timeColorService);

		// 画时间
		String time = ReaderDeveloperService.getInstance().getCurrentTime();
		paintService.drawString(x, y, time);

		if (timeWidth == 0)
		{
			timeWidth = paintService.measureText(textSize, time);
			// 扩充5个像素宽度
			timeWidth = timeWidth + 5;
		}

		return timeWidth;
	}

	/**
	 * pageIndex is zero-based, so page 0 is shown as 1. The "/total" part is left out while the
	 * parser status is Part.
	 */
	private void drawPageNumber(int pageIndex, int x, int y)
	{
		PaintService		paintService = readPaintService.getPaintService();
		paintService.setTextColor(readerService.readerPageStyle.pageNumberColorService);
		int numberTotal = PageIndexService.getTotalPageNum();
		StringBuffer sb = new StringBuffer();
		sb.append(pageIndex + 1);
		if (ReaderService.Instance().getParserStatus() != ReaderService.ParserStatus.Part)
		{
			sb.append("/");
			sb.append(numberTotal);
		}
		paintService.drawString(x, y, sb.toString());
	}

	/**
	 * Looks up the chapter for the position, records it on ReaderService under pageIndex, and
	 * draws its title centred across the screen. Titles that are null or only whitespace are not
	 * drawn.
	 */
	private void drawCatalog(Position p, int pageIndex, int left, int top)
	{
		PaintService		paintService = readPaintService.getPaintService();
		String text = null;
		Catalog catalog = PageService.Instance().getCatalog(p);
		if (catalog != null)
		{
			text = catalog.getTitle();
			ReaderService.Instance().setCatalog(pageIndex, catalog);
		}

		if (text != null && !"".equals(text.trim()))
		{
			paintService.setTextColor(readerService.readerPageStyle.catalogColorService);

			Size screenSize = ConfigServiceHandler.Instance().getScreenSize();
			float textWidth = paintService.measureText(textSize, text);
			// For a 1080 px screen and a 400 px title, titleX is (1080 - 400) / 2 = 340. A title
			// too wide to start right of left is moved to left + 10.
			int titleX = (int) ((screenSize.width - textWidth) / 2);
			// 章节名称太长
			if (titleX < left)
			{
				titleX = left + 10;
			}
			paintService.drawString(titleX, top, text);
		}
	}

	/**
	 * 画阅读区域的上下边线
	 */
	protected void drawUpDownLine()
	{
		// Draws two full-width lines at the top and the bottom of the reading area, upDownSpace
		// and upDownSpace + readHeight from the top.
		PaintService		paintService = readPaintService.getPaintService();
		ReadAreaConfig readAreaConfig = paintService.getReadAreaConfig();
		int upDownSpace = readAreaConfig.upDownSpace;
		paintService.drawLine(0, upDownSpace, readAreaConfig.screenWidth, upDownSpace);
		paintService.drawLine(0, upDownSpace + readAreaConfig.readHeight, readAreaConfig.screenWidth, upDownSpace + readAreaConfig.readHeight);
	}

	/**
	 * 绘画页面的标题信息
	 * 
	 * @param pageIndex
	 */
	public void drawTitleInfo(Position p, int pageIndex)
	{
		// Sets the header text size first, because drawTime and drawCatalog measure and draw at
		// the current style.
		readPaintService.getPaintService().setTextStyle(textSize, false, false, false, false);
		int xStartPoint = 15;
		int yP = 50;

		// 绘画时间
		float timeWidth_l = 0f;
		// When the time is hidden, timeWidth_l stays 0 and the battery starts at 15 + 0 + 10 = 25.
		if(ConfigServiceHandler.Instance().isShowTime())
			timeWidth_l = drawTime(xStartPoint, yP);

		if (ConfigServiceHandler.Instance().isShowBattery())
		{
			// 10 时间与电池的间隔
			xStartPoint = (int) (xStartPoint + (timeWidth_l + 10));
			// 开启绘画电池
			xStartPoint = drawBattary(xStartPoint, yP);
		}

		// 画章节名称
		drawCatalog(p, pageIndex, xStartPoint, yP);

		if (ConfigServiceHandler.Instance().isShowPageNumber())
		{
			// 绘画页数
			drawPageNumber(pageIndex, 15, ConfigServiceHandler.Instance().getScreenSize().height - 15);
		}
	}

	/**
	 * 绘画TextLine
	 * 
	 * @param page
	 * @param stressList
	 */
	public void drawTextLine(TextPage page, List<AbstractTextStressBase> stressList)
	{
		// The line count is passed to each line so that a page with a single line containing an
		// image can centre it.
		final int totalLineNumber = page.textLineList.size();
		for (TextLine textLine : page.textLineList)
			drawTextLine(page, stressList, textLine, totalLineNumber);
	}

	/**
	 * 绘画TextLine
	 * 
	 * @param page
	 * @param stressList
	 * @param textLine
	 * @param totalLineNumber
	 */
	public void drawTextLine(TextPage page, List<AbstractTextStressBase> stressList, TextLine textLine, int totalLineNumber)
	{
		PaintService		paintService = readPaintService.getPaintService();
		// 如果有，则绘画背景
		if (textLine.backgroundColor != null)
		{
			RectF r = new RectF();
			// The text size is set to the line's height only to get font metrics. Because ascent
			// is negative, top is raised above realBottomY by ascent + descent, and the band
			// covers the full screen width.
			paintService.setTextStyle(textLine.realBottomY - textLine.realTopY, false, false, false, false);
			Paint.FontMetricsInt	fontMetrics = paintService.getFontMetricsInt();

			int top = textLine.realBottomY + fontMetrics.ascent - fontMetrics.descent;
			int bottom = textLine.realBottomY + fontMetrics.descent;

			int leftMargin = 0;
			r.left = leftMargin;
			r.top = top;
			r.right = paintService.getReadAreaConfig().screenWidth - leftMargin;
			r.bottom = bottom;
			paintService.setFillColor(textLine.backgroundColor, 255);
			paintService.drawfillRoundRect(r, 3, 3);
		}

		// The last style applied. setTextStyle runs only when a word's style element differs by
		// reference from the previous word's, so runs of words sharing one element are set up
		// once.
		TextStyleElement textStyleElement_ = null;
		for (ElementArea area : textLine.textElementAreaList)
		{
			final int xs = area.XStart, ye = area.YEnd;
			int ys = area.YStart;
			point.x = xs;	point.y = ye;
			if (area.textElement instanceof TextWordElement)
			{
				TextWordElement textWordElement = (TextWordElement) area.textElement;

				if (textStyleElement_ != textWordElement.textStyleElement)
				{
					textStyleElement_ = textWordElement.textStyleElement;
					setTextStyle(area, paintService);
				}

				readPaintService.drawWord(point, area, textWordElement);
			}
			else if (area.textElement instanceof TextImageElement)
			{
				TextImageElement textImageElement = (TextImageElement) area.textElement;
				String path = ReaderService.Instance().getCurrentShowImagePath();
				// An image is skipped when its container path equals ReaderService's current show
				// image path, ignoring case. Otherwise the entry fileName is read from the archive
				// at path.
				if (path == null || !path.equalsIgnoreCase(textImageElement.path))
				{
					PhysicalFileService physicalFileService = new PhysicalFileService(textImageElement.path);
					ZipEntryFileService zipEntryFileService = new ZipEntryFileService(physicalFileService, textImageElement.fileName);
					InputStream	bpInputStream = null;
					try
					{
						bpInputStream = zipEntryFileService.getInputStream();
					}
					catch (IOException e)
					{
						bpInputStream = null;
						e.printStackTrace();
					}

					if (bpInputStream != null)
					{
						final Size bitmapSize = ImageSizeService.getImageSize(textImageElement.fileName);
						ReadAreaConfig readAreaConfig = ConfigServiceHandler.Instance().getReadAreaConfig();
						// 如果本页只有一个图片，则居中
						if (totalLineNumber == 1)
						{
							// On a 1080x1920 screen a 600x400 image gives dx = 240 and dy = 760.
							// The area bounds are rewritten to the drawn position plus lineSpace,
							// so later hit tests match what is shown.
							final int dx = (readAreaConfig.screenWidth - bitmapSize.width) / 2, dy = (readAreaConfig.screenHeight - bitmapSize.height) / 2;
							area.XStart = dx;
							area.YStart = dy;
							area.XEnd = area.XStart + bitmapSize.width + readAreaConfig.lineSpace;
							area.YEnd = area.YStart + bitmapSize.height + readAreaConfig.lineSpace;
							paintService.drawImage(dx, dy, bpInputStream, bitmapSize, 0);
						}
						else
						{	// 本页有多段
							// With several lines on the page, the image is scaled into the area's
							// own box, starting at its top-left corner (xs, ys).
							paintService.drawImage(xs, ys, bpInputStream, new Size(area.XEnd - area.XStart, area.YEnd - area.YStart), 0);
						}
					}
				}
			}
			else if (area.textElement instanceof TextVideoElement)
			{
				// 视频文件暂不绘制
			}
		}
	}

	private void setTextStyle(ElementArea area, PaintService paintService)
	{
		TextWordElement	textWordElement = (TextWordElement) area.textElement;

		// The size falls back to the read area's text size when the area has no style.
		int textSize = paintService.getReadAreaConfig().textSize;
		ColorService color = null;
		TextStyle textStyle = area.textStyle;
		if (textStyle != null)
			textSize = area.textStyle.fontSize;
		// Colour priority is hyperlink colour, then the style's colour, then the page text colour.
		// Font flags are applied only when a style exists; without one the default size is set.
		if (textWordElement.hyperlink != null)
			color = hyperlinkTextColor;
		if (color == null && textStyle != null)
			color = area.textStyle.color;
		if (color == null)
			color = readerService.readerPageStyle.textColorService;

		paintService.setTextColor(color);

		if (textStyle != null)
			paintService.setTextStyle(textSize, textStyle.fontBold, textStyle.fontItalic, textStyle.fontUnderLine, false);
		else
			paintService.setTextStyle(textSize, false, false, false, false);
	}
	
	public TextParagraphService getTextParagraphService(int paragraphIndex)
	{
		return lruCache.get(paragraphIndex);
	}

	/**
	 * Called when a page turn ends. Turning back makes the old current page next and the old
	 * previous page current, and the freed buffer is reset to become the new previous; turning
	 * forward is the mirror image. An index equal to the current page means the turn was cancelled
	 * and nothing changes. An index that is neither previous nor next only updates the current
	 * index.
	 */
	public void finishScrolled(int pageIndex)
	{
		// 滑动结束
		if (pageIndex == PageIndexService.getCurrentPageIndex())
		{
			// 如果相等，则进行了取消操作
			return;
		}

		// 如果是previous则把之前的缓存页赋值给当前页
		if (pageIndex == PageIndexService.getPrevious())
		{
			TextPage temp = nextPage;
			nextPage = currentPage;
			currentPage = previousPage;
			previousPage = temp;
			previousPage.reset();
		}
		else if (pageIndex == PageIndexService.getNext())
		{
			TextPage temp = previousPage;
			previousPage = currentPage;
			currentPage = nextPage;
			nextPage = temp;
			nextPage.reset();
		}

		// 重置currentPageIndex
		PageIndexService.setCurrentPageIndex(pageIndex);
	}

	/**
	 * 通过坐标寻找当前页中的元素
	 * 
	 * @param point
	 * @return
	 */
	public ElementArea findElementFromPoint(Point point)
	{
		// Vertical matching allows lineSpace above and below a line, and horizontal matching
		// allows wordSpace on each side of an area.
		ReadAreaConfig readAreaConfig = ConfigServiceHandler.Instance().getReadAreaConfig();
		int lineSpace = readAreaConfig.lineSpace;
		int wordSpace = readAreaConfig.wordSpace;

		ElementArea ele = null;
		// Reassigns currentPage from getPage for the current index before the search.
		currentPage = getPage(PageIndexService.getCurrentPageIndex());
		// break leaves only the area loop, so when the margins of two lines overlap, a match in a
		// later line replaces one from an earlier line.
		for (TextLine textLine : currentPage.textLineList)
		{
			// 首先查看范围y坐标的范围
			if (textLine.getTextLineStartPoint() != null)
			{
				if (point.y >= textLine.getTextLineStartPoint().y - lineSpace && point.y <= textLine.getTextLineEndPoint().y + lineSpace)
				{
					// 再查看x坐标
					for (ElementArea area : textLine.textElementAreaList)
					{
						if (area.XStart - wordSpace < point.x && point.x < area.XEnd + wordSpace)
						{
							ele = area;
							break;
						}

					}
				}
			}
		}
		return ele;
	}

	/**
	 * Picks the previous, current or next buffer for the index, clears it, and copies in the
	 * cached page. It returns null when the cache has no page for the index, and the buffer is
	 * then left cleared.
	 */
	public TextPage preparePageByPageIndex(int pageIndex)
	{
		TextPage page = getPage(pageIndex);
		page.clear();

		TextPage page_ = textPageLruCache.get(pageIndex);
		
		if (page_ == null)
			return null;

		page.copyFrom(page_);
		
		return page;
	}

	/**
	 * Builds page content for the index through the TextPageService, which exists only after
	 * initLruCacheManager has received a model.
	 */
	public int preparePageByPageIndex(TextPage	page, final int pageIndex)
	{
		return textPageService.preparePageByPageIndex(page, pageIndex);
	}
	
	/**
	 * 把TestStress加入到内存中，提高查询速度
	 * 
	 * @param stress
	 */
	public final void addTextStressToMemory(TextStress stress)
	{
		final Long number = stress.getNumber();
		this.textStressMap.put(number, stress);
	}

	public final int textStressMemorySize()
	{
		return textStressMap.size();
	}

	/**
	 * 把 TextStress加入到页面中
	 * 
	 * @param textStress
	 */
	public final void addTextStress(TextStress textStress)
	{
		// Only the current page buffer gets the stress. Cached pages are updated separately
		// through addStressToPage.
		int currPageIndex = PageIndexService.getCurrentPageIndex();

		TextPage page = getPage(currPageIndex);
		page.stressList.add(textStress);
	}

	public final TextStress loadTextStress(Long number)
	{
		return textStressMap.get(number);
	}

	public final Long deleteTextStress(AbstractTextStressBase stress)
	{
		// A stress whose number is not held in memory arrives here as null.
		if (stress == null)
			return null;
		deleteTextStress(stress.getStress());

		return stress.getStress().getId();
	}

	/**
	 * Removes the stress from the memory map, from the current page buffer and from the cached
	 * copy of the current page. A repaint is requested only when the buffer actually held it.
	 */
	public final Long deleteTextStress(Stress stress)
	{
		TextStress stress_ = textStressMap.get(stress.getNumber());

		textStressMap.remove(stress.getNumber());

		int currPageIndex = PageIndexService.getCurrentPageIndex();
		TextPage page = getPage(currPageIndex);
		if (page.stressList.contains(stress_))
		{
			page.stressList.remove(stress_);
			readerService.getReaderUIInterface().getReadAreaInterface().repaint();
		}
		
		TextPage page_ = this.textPageLruCache.get(currPageIndex);
		if (page_ != null)
			page_.stressList.remove(stress_);

		// Returns the id of the stored stress, or the argument's own id when its number was not in
		// memory.
		return stress_ != null ? stress_.getStress().id : stress.id;
	}

	/**
	 * Checks every in-memory stress against the page. Each one that intersects is added both to
	 * the page's own list and to the returned list.
	 */
	public final List<AbstractTextStressBase> findStress(TextPage page)
	{
		List<AbstractTextStressBase> stressList = new LinkedList<AbstractTextStressBase>();
		for (AbstractTextStressBase t : this.textStressMap.values())
			if (t.intersects(page))
			{
				page.stressList.add(t);
				stressList.add(t);
			}
		return stressList;
	}

	public void addStressToPage(List<AbstractTextStressBase> stressList)
	{
		// The loop walks the key set of a snapshot rather than the live cache, because get() is
		// called on the cache inside it.
		Set<Integer> keySet = this.textPageLruCache.snapshot().keySet();
		for(Integer pageIndex : keySet)
		{
			TextPage page_ = this.textPageLruCache.get(pageIndex);
			for (AbstractTextStressBase t : stressList)
			{
				if (t.intersects(page_))
				{
					page_.stressList.add(t);
				}
			}
		}
	}
	
	/**
	 * A stress with id -1 is ignored, as is one whose number is not in memory. Otherwise the
	 * stored TextStress takes the new record, and every page that holds that object sees the
	 * change.
	 */
	public final void modifyStress(Stress stress)
	{
		if (stress.id.longValue() == -1)
		{
			return;
		}
		TextStress TextStress = textStressMap.get(stress.getNumber());
		if (TextStress == null)
		{
			return;
		}
		TextStress.stress = stress;
	}

	public void clearStress()
	{
		this.textStressMap.clear();
	}

	/**
	 * 如果当前pageView刚完成了选择操作，则进行清除选择操作
	 */
	public void clearSelection()
	{
		mySelection.clear();
	}

	///////////////////////////////////////////////////////////清除缓存/////////////////////////////////////////
	/**
	 * 清除paragraph的缓存
	 */
	public void clearParagraphCache()
	{
		if(this.lruCache != null)
			this.lruCache.evictAll();
	}

	/**
	 * 清除页面的缓存
	 */
	public void clearTextPageCache()
	{
		if(this.textPageLruCache != null)
			this.textPageLruCache.evictAll();
	}

	/**
	 * Depends on cursorAboveStartPoint and cursorBelowStartPoint, which drawSelectionCursor last
	 * wrote, so a cursor must have been drawn first.
	 */
	public void moveSelectionCursorTo(Which which, Point mPoint)
	{
		mySelection.setCursorInMovement(which, mPoint);
		mySelection.expandTo(currentPage, mPoint, this.cursorAboveStartPoint, this.cursorBelowStartPoint);

		readerService.getContentReadInterface().repaint();
	}

	public void clearPrePoint()
	{
		mySelection.clearPrePoint();
	}

	public void releaseSelectionCursor()
	{
		mySelection.stop();
		readerService.getContentReadInterface().repaint();
	}

	public Which getSelectionCursorInMovement()
	{
		return mySelection.getCursorInMovement();
	}

	/**
	 * The left cursor anchors to the start area's left edge and the right cursor to the end area's
	 * right edge, both at the area's vertical middle. An area spanning XStart 100, YStart 200,
	 * YEnd 240 gives the point (100, 220) for the left cursor. It returns null when which is null
	 * or the selection has no area on the page.
	 */
	public Point getSelectionCursorPoint(TextPage page, Which which)
	{
		if (which == null)
			return null;
		if (which == Which.Left)
		{
			ElementArea e = mySelection.getStartArea(page);
			if (e == null)
				return null;
			return new Point(e.XStart, (e.YStart + e.YEnd) / 2);
		}
		else
		{
			ElementArea e = mySelection.getEndArea(page);
			if (e == null)
				return null;
			return new Point(e.XEnd, (e.YStart + e.YEnd) / 2);
		}
	}

	public ElementArea getSelectionStart()
	{
		return mySelection.getStartArea(null);
	}

	public ElementArea getSelectionEnd()
	{
		return mySelection.getEndArea(null);
	}

	/**
	 * Distance between a point on the canvas and a certain side of the selection.
	 */
	public float distance2ToCursor(Point mPoint, Which which)
	{
		// Returns the squared distance so no square root is needed. Callers compare it against
		// squared thresholds.
		Point p = getSelectionCursorPoint(currentPage, which);
		if (mPoint == null || p == null)
		{
			// when screen is touched on an extra area, return a large number
			return Float.MAX_VALUE;
		}
		float x = mPoint.x - p.x;
		float y = mPoint.y - p.y;
		return x * x + y * y;
	}

	/**
	 * Returns separate absolute x and y distances. When there is no touch point or no cursor, both
	 * are Integer.MAX_VALUE.
	 */
	public Size distance(Point mPoint, Which which)
	{
		if (mPoint == null)
		{
			// when screen is touched on an extra area, return a large number
			return new Size(Integer.MAX_VALUE, Integer.MAX_VALUE);
		}

		Point p = getSelectionCursorPoint(currentPage, which);
		if (p == null)
			return new Size(Integer.MAX_VALUE, Integer.MAX_VALUE);

		int yDistance = Math.abs(mPoint.y - p.y);
		int xDistance = Math.abs(mPoint.x - p.x);
		return new Size(xDistance, yDistance);
	}

	/**
	 * Integer.MAX_VALUE, as a float, is below Float.MAX_VALUE, so this overload never rejects on
	 * distance and only fails when the selection is empty.
	 */
	public Which findSelectionOrientation(Point point)
	{
		return selectionOrientation(point, Float.MAX_VALUE);
	}

	/**
	 * Should only take touching points into account and discard the rest.
	 */
	public Which selectionOrientation(Point point, float maxDistance)
	{
		// It returns null when both cursors are farther away than maxDistance vertically, or both
		// are farther away horizontally. Otherwise the cursor that is horizontally nearer wins,
		// and a tie goes to Right.
		if (mySelection.isEmpty())
		{
			return null;
		}
		Size leftDistance = distance(point, Which.Left);
		Size rightDistance = distance(point, Which.Right);

		if (leftDistance.height > maxDistance && rightDistance.height > maxDistance)
		{
			return null;
		}

		if (leftDistance.width > maxDistance && rightDistance.width > maxDistance)
		{
			return null;
		}

		if (leftDistance.width < rightDistance.width)
		{
			return Which.Left;
		}
		else
		{
			return Which.Right;
		}
	}

	/**
	 * Centres the top cursor bitmap on the selection start's left edge, sitting just above the
	 * start area, and centres the bottom cursor on the end's right edge, half a line space below
	 * the end area. Both corners are stored for moveSelectionCursorTo.
	 */
	public void drawSelectionCursor(PaintService paintService)
	{
		ElementArea start = getSelectionStart();
		if (start == null)
			return;

		ReadAreaConfig readAreaConfig = ConfigServiceHandler.Instance().getReadAreaConfig();
		
		Bitmap cursorAbove = ReaderService.Instance().cursorAbove;
		this.cursorAboveStartPoint.x = start.XStart - cursorAbove.getWidth() / 2;
		this.cursorAboveStartPoint.y = start.YStart - cursorAbove.getHeight();
		paintService.drawBitmap(this.cursorAboveStartPoint.x, this.cursorAboveStartPoint.y, cursorAbove);

		ElementArea end = getSelectionEnd();
		Bitmap cursorBelow = ReaderService.Instance().cursorBelow;
		this.cursorBelowStartPoint.x = end.XEnd - cursorBelow.getWidth() / 2;
		this.cursorBelowStartPoint.y = end.YEnd + readAreaConfig.lineSpace / 2;		
		paintService.drawBitmap(this.cursorBelowStartPoint.x, this.cursorBelowStartPoint.y, cursorBelow);
	}

	/**
	 * Repaints only when the selection accepts the starting area and point.
	 */
	public boolean initSelectionParameter(ElementArea startElementArea, Point point)
	{
		if (!mySelection.initSelectionParameter(startElementArea, point))
			return false;
		readerService.getContentReadInterface().repaint();
		return true;
	}

	public void stopSelectionThisTextPage()
	{
		// The selection is taken off the current page's stress list before it is cleared.
		TextPage page = getPage(PageIndexService.getCurrentPageIndex());
		page.stressList.remove(mySelection);
		mySelection.clear();
	}

	public AbstractTextStressBase getSelectionHighlighting()
	{
		return mySelection;
	}

	public Position getSelectionStartPosition()
	{
		return mySelection.getStartPosition();
	}

	public Position getSelectionEndPosition()
	{
		return mySelection.getEndPosition();
	}

	public boolean isSelectionEmpty()
	{
		return mySelection.isEmpty();
	}

	public boolean intersects(TextPage page)
	{
		return mySelection.intersects(page);
	}

	/**
	 * 如果stressList中不包含selection，则查看Selection时候位于容器中
	 * 
	 * @param page
	 * @param stressList
	 */
	public void findSelectionAndToStressList(TextPage page, List<AbstractTextStressBase> stressList)
	{
		// Prevents the selection from being added twice to the same stress list.
		if (stressList.contains(mySelection))
			return;

		if (mySelection.intersects(page))
		{
			stressList.add(mySelection);
		}
	}

	/**
	 * Maps an index to a buffer by comparing it with PageIndexService's previous and next indexes.
	 * Any other index, including one far from the current page, gets the current buffer.
	 */
	public TextPage getPage(int pageIndex)
	{
		if (pageIndex == PageIndexService.getPrevious())
		{
			return previousPage;
		}
		else if (pageIndex == PageIndexService.getNext())
		{
			return nextPage;
		}
		else
		{
			return currentPage;
		}
	}

	public final int getContextWidth()
	{
		return readPaintService.getContextWidth();
	}

	public final PaintService getPaintService()
	{
		return readPaintService.getPaintService();
	}

	/**
	 * 只是测试使用
	 */
	public void setMakePageDebug(boolean makePageDebug, int basePageIndex)
	{
		// Requires initLruCacheManager to have created the page service.
		this.textPageService.setDebug(makePageDebug, basePageIndex);
	}
}
