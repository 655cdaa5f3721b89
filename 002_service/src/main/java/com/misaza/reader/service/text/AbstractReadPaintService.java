/*
 * Paints a book reader's pages and works out which pages sit on screen. Each frame it draws the
 * theme background, a per-block background image, the text, stress marks and the selection cursor.
 * Page navigation fills the left, right and right-end slots of a PageIndexService with page
 * handles, in one-page or two-page mode. Clicks and selections are resolved through
 * pagePaintService's element hit-testing. createParagraphBuilder must run first, because
 * preparePage and paint do nothing while the parse data is null. The navigation methods share the
 * scratch handle tempPageIndex, and backgrounds share a per-block style cache.
 */
package com.misaza.reader.service.text;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.Typeface;
import android.util.Log;

import com.app.base.service.android.SharedPreferenceService;
import com.misaza.reader.data.BookParserFinishedData;
import com.misaza.reader.data.ParagraphBuilder;
import com.misaza.reader.data.ParseFinishData;
import com.misaza.reader.link.BookMetaDataService;
import com.misaza.reader.page.ReaderUIInterface;
import com.misaza.reader.page.service.IconService;
import com.misaza.reader.page.service.ReaderService;
import com.misaza.reader.page.service.TextStress;
import com.misaza.reader.sdk.Book;
import com.misaza.reader.sdk.BookStress;
import com.misaza.reader.sdk.ColorHandler;
import com.misaza.reader.sdk.PageNum;
import com.misaza.reader.sdk.ReaderEvent;
import com.misaza.reader.sdk.ReaderPageStyle;
import com.misaza.reader.sdk.TextHyperlink;
import com.misaza.reader.service.AndroidResourceService;
import com.misaza.reader.service.SDKParameterInfo;
import com.misaza.reader.service.configservice.ConfigCoreService;
import com.misaza.reader.service.configservice.ReadAreaConfig;
import com.misaza.reader.service.configservice.ReadAreaConfigService;
import com.misaza.reader.service.stress.BookStressService;
import com.misaza.reader.service.stress.Stress;
import com.misaza.reader.service.stress.TextSelectionService;
import com.misaza.reader.service.style.PageStyleService;
import com.misaza.reader.service.style.StyleService;
import com.misaza.reader.service.style.TextStyle;
import com.misaza.reader.service.text.history.BookReadHistoryService;
import com.misaza.reader.service.text.paint.Hull;
import com.misaza.reader.service.text.paint.PaintService;
import com.misaza.reader.service.text.snippet.TextSnippet;
import com.misaza.reader.service.text.struct.element.TextWordElement;
import com.misaza.reader.service.text.struct.entity.ElementArea;
import com.misaza.reader.service.text.struct.entity.Position;
import com.misaza.reader.service.text.struct.entity.TextParagraphService;
import com.misaza.reader.service.text.struct.entity.TextParagraphServiceCache;
import com.misaza.reader.service.text.struct.mark.AbstractTextStressBase;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class AbstractReadPaintService extends AbstractReadService {

    private static final String TAG = AbstractReadPaintService.class.getName();
    private SharedPreferenceService sharedPreferenceService;
    private Typeface currentTypeFace;
    private Book book;
    private ParseFinishData parseFinishData;
    private SDKParameterInfo sdkParameterInfo;
    private AndroidResourceService androidResourceService;
    private ParagraphBuilder paragraphBuilder;

    private ReaderUIInterface readerUIInterface;
    /**
     * 配置文件信息
     */
    private ConfigCoreService configCoreService;
    /**
     * 书籍笔记服务
     */
    private BookStressService bookStressService;
    private PageStyleService pageStyleService;
    /**
     * 页码管理服务
     */
    private PageIndexService pageIndexService;
    /**
     * 页面绘制服务
     */
    private PagePaintService pagePaintService;
    /**
     * 阅读区域信息配置
     */
    private ReadAreaConfigService readAreaConfigService;
    private StyleService styleService;
    /**
     * 文本页缓存，最多缓存20页
     */
    private TextPageLruCacheManager textPageLruCacheManager;

    private ReaderEvent readerEvent;
    /**
     * 书籍阅读记录服务
     */
    private BookReadHistoryService bookReadHistoryService;
    private IconService iconService;

    private TextSelectionService textSelectionService;

    /**
     * Together these two mark the "no page" handle: loadForwardPageIndexInfo treats a handle with
     * blockIndex and pageIndex both -1 as past the end.
     */
    private static final int NonePageIndex_Blockindex = -1;
    private static final int NonePageIndex_Pageindex = -1;

    private boolean isParseFinish;
    private boolean isParseFinishPart;
    private BookMetaDataService bookMetaDataService;
    /**
     * Keyed by blockIndex and filled lazily by paintBackground; nothing in this class removes
     * entries.
     */
    private Map<Integer, TextStyle> backgroundImageMap;//缓存背景图片样式
    private PageService pageService;
    private TextParagraphServiceCache textParagraphServiceCache;

    public AbstractReadPaintService(Book book, SDKParameterInfo sdkParameterInfo, ReaderUIInterface readerUIInterface,
                                    AndroidResourceService androidResourceService, ConfigCoreService configCoreService,
                                    PageIndexService pageIndexService, PageService pageService,
                                    BookStressService bookStressService, PageStyleService pageStyleService,
                                    BookReadHistoryService bookReadHistoryService, ReadAreaConfigService readAreaConfigService,
                                    SharedPreferenceService sharedPreferenceService, TypeFaceService typeFaceService,
                                    IconService iconService, ReaderEvent readerEvent, ReaderService readerService) {
        super(readerService);

        this.book = book;
        this.sdkParameterInfo = sdkParameterInfo;
        this.readerUIInterface = readerUIInterface;
        this.androidResourceService = androidResourceService;
        this.configCoreService = configCoreService;
        this.readAreaConfigService = readAreaConfigService;
        this.bookStressService = bookStressService;
        this.bookReadHistoryService = bookReadHistoryService;
        this.pageIndexService = pageIndexService;
        this.pageService = pageService;
        this.pageStyleService = pageStyleService;
        this.iconService = iconService;
        this.readerEvent = readerEvent;
        // The services built here receive this object (or the book) directly, while all the others
        // come in from the caller.
        bookMetaDataService = new BookMetaDataService(this.book);
        textSelectionService = new TextSelectionService(this);
        pagePaintService = new PagePaintService(book, this);


        // The cache is handed pagePaintService, so pagePaintService has to be built on the line
        // above before this one runs.
        textPageLruCacheManager = new TextPageLruCacheManager(TextPage.TextPageCacheSize, pagePaintService);
        // StyleService is built once, from the read-area config as it stands at construction.
        styleService = new StyleService(readAreaConfigService.getReadAreaConfig());
        backgroundImageMap = new HashMap<Integer, TextStyle>();
    }

    @Override
    public Book getBook() {
        return book;
    }

    @Override
    public SDKParameterInfo getSDKParameterInfo() {
        return sdkParameterInfo;
    }

    @Override
    public ParagraphBuilder getParagraphBuilder() {
        return paragraphBuilder;
    }

    @Override
    public ParseFinishData getParseFinishData() {
        return parseFinishData;
    }

    @Override
    public void createParagraphBuilder() {
        // The order matters: the builder wraps the parse data, and the paragraph cache wraps both.
        // Calling this again replaces all three, which drops any paragraphs already cached.
        parseFinishData = new BookParserFinishedData(book);

        paragraphBuilder = new ParagraphBuilder(parseFinishData);
        textParagraphServiceCache = new TextParagraphServiceCache(parseFinishData, paragraphBuilder);
    }

    @Override
    public ReaderEvent getReaderEvent() {
        return readerEvent;
    }

    @Override
    public void saveReadHistory() {
        // The reading position saved is the left page of the current spread, converted to a text
        // position number by the parse data.
        PageIndexService pageIndexService = getPageService().getCurrentPageIndexService();
        PageIndexHandle pageIndexHandle = pageIndexService.getPageIndexLeft();
        long startNumber ;
        startNumber = getParseFinishData().getPositionByPageIndex(pageIndexHandle);
        getBookReadHistoryService().saveBookHistory(startNumber);
    }

    @Override
    public TextSelectionService getTextSelectionService() {
        return textSelectionService;
    }

    @Override
    public AndroidResourceService getAndroidResourceService() {
        return androidResourceService;
    }


    @Override
    public void preparePage(PageIndexService pageIndexService, Page page) {
        // Before createParagraphBuilder has run there is no parse data, so no text page can be
        // fetched.
        if (getParseFinishData() == null) {
            return;
        }
        // Text pages are fetched from the LRU cache by the handle's page number; the right page is
        // only fetched in two-page mode.
        page.textPageLeft = textPageLruCacheManager.get(pageIndexService.getPageIndexLeft().getNumber());
        if (pageService.getPageNum() == PageNum.One) {
            return;
        }
        //获取右区域缓存
        page.textPageRight = textPageLruCacheManager.get(pageIndexService.getPageIndexRight().getNumber());
    }

    /**
     * 页面绘制
     *
     * @param pageIndexService
     * @param page
     */
    @Override
    public synchronized void paint(PageIndexService pageIndexService, Page page) {
        if (getParseFinishData() == null) {
            return;
        }
        // Each drawing stage is timed and logged under the "time" tag.
        long start = System.currentTimeMillis();
        // The background is drawn first so the text pages painted after it land on top.
        paintBackground(pageIndexService.getPageIndexLeft(), page.getPaintService());
        long end = System.currentTimeMillis() - start;
        Log.d("time", "paintBackground : " + end);
        if (parseFinishData == null) {
            Log.i(TAG, "No data !!");
            return;
        }

        start = System.currentTimeMillis();
        // The left page is always painted; the right page only when the page count is Two.
        paintTextPage(page.textPageLeft, page.getPaintService());
        end = System.currentTimeMillis() - start;
        Log.d("time", "paintTextPage : " + end);
        if (pageService.getPageNum() == PageNum.One) {
            return;
        }
        paintTextPage(page.textPageRight, page.getPaintService());
    }


	private void paintTextPage(TextPage textPage, PaintService paintService) {
		// A slot that preparePage has not filled, or a page without a handle, draws nothing.
		if(textPage == null){
			return;
		}
		if (textPage.pageIndexHandle == null) {
			return;
		}

		// The page's position in the book, taken from the parse data, is what the title line is
		// drawn with.
		int pageIndex = getParseFinishData().getPageIndex(textPage.pageIndexHandle);
		List<AbstractTextStressBase> currentPageStressList = textPage.stressList;

		// Drawing order is title, text lines, stress highlights and then the selection cursor, so
		// the cursor ends up above the highlights.
		pagePaintService.drawTitleInfo(textPage, pageIndex, paintService);

		pagePaintService.drawTextLine(textPage, currentPageStressList, paintService);

		//绘制笔记数据
		this.paintHighlightData(paintService, textPage, currentPageStressList);
		//绘制选择的标记
		pagePaintService.drawSelectionCursor(paintService);
	}


    /**
     * 为PagePaintService 设置默认样式
     *
     * @param readerPageStyle
     */
    @Override
    public void setCurrentPageStyle(ReaderPageStyle readerPageStyle) {

        pagePaintService.setCurrentPageStyle(readerPageStyle);
    }

    /**
     * 获取章节背景配置
     *
     * @param blockIndex
     * @param textStyle
     */
    private void getBackgroundStyle(int blockIndex, TextStyle textStyle) {
        // The parse data writes the block's page style into the passed TextStyle rather than
        // returning a new one.
        parseFinishData.getPageStyleByPageIndex(blockIndex, textStyle);
    }

    /**
     * 绘制背景图片
     *
     * @param textStyle
     * @param paintService
     * @return
     */
    private boolean drawBackground(TextStyle textStyle, PaintService paintService) {
        // backgroundImage holds an archive path and a file name separated by a colon; for example
        // "res.zip:page.png" gives zipPath "res.zip" and fileName "page.png". With fewer than two
        // parts nothing is drawn and false is returned.
        String backgroundImage = textStyle.backgroundImage;
        String[] array = backgroundImage.split(":");
        if (array.length < 2) {
            return false;
        }

        String zipPath = array[0];
        String fileName = array[1];

        // The image bytes are read from the book's archive and decoded on every call; the bitmap
        // is recycled right after drawing, so it must not be kept elsewhere.
        byte[] data = bookMetaDataService.getData(zipPath, fileName);
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);

        ReadAreaConfig readAreaConfig = readAreaConfigService.getReadAreaConfig();

        // The image is stretched to the read area's width and height, not to its own size.
        int width = readAreaConfig.readWidth;
        int height = readAreaConfig.readHeight;
        if (textStyle.width != null && textStyle.width.size > 0) {
        }

        // 背景图片居中绘制在阅读区域
        int x = (readAreaConfig.screenWidth - readAreaConfig.readWidth) / 2;
        int y = (readAreaConfig.screenHeight - readAreaConfig.readHeight) / 2;
        paintService.drawImage(x, y, bitmap, width, height);
        bitmap.recycle();
        return true;
    }

    /**
     * 整个控件绘制
     *
     * @param pageIndexHandle
     * @param paintService
     */
    private void paintBackground(PageIndexHandle pageIndexHandle, PaintService paintService) {

        /**
         * 根据色值绘制
         */
        pagePaintService.paintBackgroundFromCurrentTheme(paintService);
        /**
         * 根据图片绘制
         */
        TextStyle textStyle = backgroundImageMap.get(pageIndexHandle.blockIndex);
        // The first paint of a block fetches its style from the parse data, and later paints of
        // the same block reuse it. A style with no image is cached too, so such blocks are not
        // queried again.
        if (textStyle == null) {
            textStyle = new TextStyle();
            getBackgroundStyle(pageIndexHandle.blockIndex, textStyle);
            backgroundImageMap.put(pageIndexHandle.blockIndex, textStyle);
        }

        // Without an image only the theme colour painted above remains as the background.
        if ("".equals(textStyle.backgroundImage) || textStyle.backgroundImage == null) {
            return;
        }
        drawBackground(textStyle, paintService);
    }

    /**
     * 整个控件绘制
     *
     * @param paintService
     */
    @Override
    public void paintBackground(PaintService paintService) {
        // Unlike the private overload, this paints only the theme colour and never a per-block
        // image.
        pagePaintService.paintBackgroundFromCurrentTheme(paintService);
    }





    /**
     * For each stress on the page, the mode is chosen from its type and the paint colours are set
     * for that mode, before the stress's hull is drawn. Bookmarks draw an icon instead of a hull.
     * A stress with no type, or a type outside the listed cases, keeps mode 0 and is skipped.
     */
    private void paintHighlightData(PaintService paintService, TextPage textPage, List<AbstractTextStressBase> stressList) {
        for(AbstractTextStressBase textStressBase :stressList) {
            int mode = 0; // 0-none, 2-background (Hull.DRAW), 3-line (Hull.DRAW | Hull.AS_LINE).
            Stress stress = textStressBase.getStress();
            if(stress == null) {
                continue;
            }
            if (stress.stressType != null) {
                // The current page style is read again for every stress, so a theme change shows
                // on the next paint.
                ReaderPageStyle readerPageStyle = pageStyleService.getCurrentReaderPageStyle();
                switch (stress.stressType) {
                    case StressLine: {
                        // StressLine uses the style's line colour and thickness, and its hull is
                        // drawn as a line.
                        ColorHandler colorHandler = super.stringToColorHandler(readerPageStyle.stressLineColor);
                        Integer lineWidth = readerPageStyle.stressLineThickness;
                        paintService.setLineColor(colorHandler, 128);
                        paintService.setLineWidth(lineWidth);
                        mode |= Hull.DRAW | Hull.AS_LINE;
                        break;
                    }
                    case Stress:
                    case sound:
                    case correct:
                    case StressNote:
                    case StressComment:
                    {
                        // The listed fill types all share the style's stress colour and are drawn
                        // as a filled hull.
                        ColorHandler colorHandler = super.stringToColorHandler(readerPageStyle.stressColor);
                        paintService.setFillColor(colorHandler, 128);
                        mode |= Hull.DRAW;
                        break;
                    }
                    case BookMark: {
                        Bitmap bitmap = iconService.getBookmark();
                        int w = bitmap.getWidth();
                        ReadAreaConfig readAreaConfig = paintService.getReadAreaConfig();
                        // The bookmark icon is pinned to the top edge against the right margin.
                        // For example, a screen width of 1080, a side space of 40 and a 48-pixel
                        // icon give x = 1080 - 40 - 48 = 992.
                        int x = readAreaConfig.screenWidth - readAreaConfig.leftRigthSpace - w;
                        int y = 0;
                        paintService.drawBitmap(x,y, bitmap);
                        // continue skips the hull step below, so a bookmark never draws a text
                        // area.
                        continue;
                    }
                    default:
                        break;
                }
            }
            if(mode == 0) {
                continue;
            }

            // The hull is computed for this text page; when it comes back null, nothing is drawn
            // for this stress.
            Hull hull = textStressBase.hull(textPage);
            if(hull == null) {
                continue;
            }

            hull.draw(paintService, mode);

            // Notes also get an icon centred horizontally on the start of the range and sitting
            // just above it. For example, a start of (200, 300) and a 32x32 icon give (184, 268).
            if(stress.stressType == BookStress.StressType.StressNote) {
                ElementArea ea = textStressBase.getStartArea(textPage);
                if(ea == null) {
                    continue;
                }
                Bitmap bitmap = iconService.getNote();
                int w = bitmap.getWidth();
                int hh = bitmap.getHeight();

                int x = ea.XStart - w / 2;
                int y = ea.YStart - hh ;
                Log.d("StressNoteIcon","StressNoteIcon x: " + x + "   y: " + y);
                paintService.drawBitmap(x,y, bitmap);
            }
        }
    }



    @Override
    public ReaderUIInterface getReaderUIInterface() {
        return readerUIInterface;
    }

    @Override
    public Typeface getCurrentTypeFace() {
        return currentTypeFace;
    }

    @Override
    public void setCurrentTypeFace(Typeface typeface) {
        currentTypeFace = typeface;
        getPageService().setTypeface(typeface);
    }

    @Override
    public IconService getIconService() {
        return iconService;
    }

    @Override
    public boolean getParseFinish() {
        return isParseFinish;
    }

    @Override
    public void setParseFinish(boolean isParseFinish) {
        this.isParseFinish = isParseFinish;
    }

    @Override
    public void setParseFinishPart(boolean isParseFinishPart) {
        this.isParseFinishPart = isParseFinishPart;
    }

    @Override
    public boolean getParseFinishPart() {
        return this.isParseFinishPart;
    }

    @Override
    public ReadAreaConfigService getReadAreaConfigService() {
        return readAreaConfigService;
    }

    @Override
    public ConfigCoreService getConfigCoreService() {
        return configCoreService;
    }

    @Override
    public PageStyleService getPageStyleService() {
        return pageStyleService;
    }

    @Override
    public PageService getPageService() {
        return pageService;
    }

    @Override
    public BookReadHistoryService getBookReadHistoryService() {
        return bookReadHistoryService;
    }

    @Override
    public BookStressService getBookStressService() {
        return bookStressService;
    }

    public void loadCache(int pageIndex) {
        // Passes the page index straight to pagePaintService's cache loading.
        pagePaintService.runCache(pageIndex);
    }

    /**
     * This is a scratch handle shared by the navigation methods below. Each of them overwrites it,
     * and handleNextPageIndex passes it on to loadForwardPageIndexInfo, which steps it further.
     */
    private PageIndexHandle tempPageIndex = new PageIndexHandle(0,0);

    /**
     * 加载之前的页面信息
     *
     * @param pageStart
     * @param previousPageIndexService
     * @return
     */
    @Override
    public boolean loadBackwardPageIndexInfo(PageIndexHandle pageStart, PageIndexService previousPageIndexService) {

        // Block 0, page 0 is the first page of the book, so there is nothing before it.
        if(pageStart.blockIndex == 0 && pageStart.pageIndex == 0){
            Log.d("handlePreviousPageIndex"," It's arrived final !!");
            return false;
        }
        // The start is copied into the scratch handle so that stepping back leaves the caller's
        // pageStart untouched.
        tempPageIndex.blockIndex = pageStart.blockIndex;
        tempPageIndex.pageIndex = pageStart.pageIndex;

        // In one-page mode, the old start goes into the right slot and the page one step back goes
        // into the left slot.
        if(getPageService().getPageNum() == PageNum.One){
            //获取一页内容，默认左区域
            previousPageIndexService.setPageIndexRight(tempPageIndex);
            boolean result = getParseFinishData().getPreviousPage(tempPageIndex);
            if(!result){
                return false;
            }
            previousPageIndexService.setPageIndexLeft(tempPageIndex);
        } else{
            //获取两页内容
            previousPageIndexService.setPageIndexRightEnd(tempPageIndex);
            boolean result = getParseFinishData().getPreviousPage(tempPageIndex);
            if(!result){
                Log.d("handlePreviousPageIndex"," It not has previous page !!");
                return false;
            }
            previousPageIndexService.setPageIndexRight(tempPageIndex);
            result = getParseFinishData().getPreviousPage(tempPageIndex);
            // Only one page exists before the start, so the spread is rebuilt forward from where
            // the handle stands: left, then one step on for right, then another for right end.
            // This way the spread begins at the first page instead of being left half empty.
            if(!result){
                //如果非书籍开头，表面没有读完两页的文本内容
                Log.d("handlePreviousPageIndex"," The last page is half  blockIndex : "  + tempPageIndex.blockIndex + " pageIndex : " + tempPageIndex.pageIndex);
                previousPageIndexService.setPageIndexLeft(tempPageIndex);
                getParseFinishData().getNextPage(tempPageIndex);
                previousPageIndexService.setPageIndexRight(tempPageIndex);
                getParseFinishData().getNextPage(tempPageIndex);
                previousPageIndexService.setPageIndexRightEnd(tempPageIndex);
            } else {
                previousPageIndexService.setPageIndexLeft(tempPageIndex);

            }
        }
        return true;
    }

    /**
     * Probes one step forward from the current spread's left page using the scratch handle, so the
     * current PageIndexService is not changed.
     */
    public boolean hasNextPage(){
        PageIndexHandle pageIndexHandle = getPageService().getCurrentPageIndexService().getPageIndexLeft();
        tempPageIndex.blockIndex = pageIndexHandle.blockIndex;
        tempPageIndex.pageIndex = pageIndexHandle.pageIndex;

        boolean result = parseFinishData.getNextPage(tempPageIndex);
        if(!result){
            return false;
        } else{
            return true;
        }
    }
    /**
     * Probes one step back from the current spread's left page with the scratch handle; the
     * current spread is not changed.
     */
    public boolean hasPreviousPage(){
        PageIndexHandle pageIndexHandle = getPageService().getCurrentPageIndexService().getPageIndexLeft();
        tempPageIndex.blockIndex = pageIndexHandle.blockIndex;
        tempPageIndex.pageIndex = pageIndexHandle.pageIndex;

        boolean result = parseFinishData.getPreviousPage(tempPageIndex);
        if(!result){
            return false;
        } else{
            return true;
        }
    }
    /**
     * 获取下一面
     *
     * @return
     */
    public boolean handleNextPageIndex() {
        // The next spread starts at the current right slot in one-page mode, and at the right-end
        // slot in two-page mode. Any other page count returns false without touching the next
        // PageIndexService.
        Log.d("handleNextPageIndex","AbstractReadPaintService::handleNextPageIndex");
        PageIndexService nextPageIndexService = getPageService().getNextPageIndexService();

        if(getPageService().getPageNum() == PageNum.One){

            PageIndexHandle pageIndexRight = getPageService().getCurrentPageIndexService().getPageIndexRight();
            tempPageIndex.blockIndex = pageIndexRight.blockIndex;
            tempPageIndex.pageIndex = pageIndexRight.pageIndex;
            return loadForwardPageIndexInfo(tempPageIndex, nextPageIndexService);

        }else if(getPageService().getPageNum() == PageNum.Two){
            PageIndexHandle pageIndexRightEnd = getPageService().getCurrentPageIndexService().getPageIndexRightEnd();
            tempPageIndex.blockIndex = pageIndexRightEnd.blockIndex;
            tempPageIndex.pageIndex = pageIndexRightEnd.pageIndex;
            return loadForwardPageIndexInfo(tempPageIndex, nextPageIndexService);

        }
        return false;
    }

    /**
     * 加载之后的页面信息
     *
     * @param pageIndexHandle
     * @param pageIndexService
     * @return
     */
    @Override
    public boolean loadForwardPageIndexInfo(PageIndexHandle pageIndexHandle, PageIndexService pageIndexService) {
        // A "no page" start fills every slot of the target with NonePageIndex and reports that
        // nothing was loaded.
        if (pageIndexHandle.blockIndex == NonePageIndex_Blockindex
                && pageIndexHandle.pageIndex == NonePageIndex_Pageindex) {
            pageIndexService.setPageIndexLeft(PageIndexService.NonePageIndex);
            pageIndexService.setPageIndexRight(PageIndexService.NonePageIndex);
            pageIndexService.setPageIndexRightEnd(PageIndexService.NonePageIndex);
            return false;
        }

        // getNextPage steps the given handle, and the same handle is handed to each slot in turn.
        // The caller's handle therefore ends up moved forward.
        if(getPageService().getPageNum() == PageNum.One){
            //获取一页内容，默认左区域
            pageIndexService.setPageIndexLeft(pageIndexHandle);
            boolean result = getParseFinishData().getNextPage(pageIndexHandle);
            if(!result){
                pageIndexService.setPageIndexRight(PageIndexService.NonePageIndex);
            } else{
                pageIndexService.setPageIndexRight(pageIndexHandle);
            }
        } else if(getPageService().getPageNum() == PageNum.Two){
            //获取两页内容
            pageIndexService.setPageIndexLeft(pageIndexHandle);
            boolean result = getParseFinishData().getNextPage(pageIndexHandle);
            if(!result){
                pageIndexService.setPageIndexRight(PageIndexService.NonePageIndex);
                return true;
            }
            pageIndexService.setPageIndexRight(pageIndexHandle);

            result = getParseFinishData().getNextPage(pageIndexHandle);
            if(!result) {
                pageIndexService.setPageIndexRightEnd(PageIndexService.NonePageIndex);
                return true;
            }
            pageIndexService.setPageIndexRightEnd(pageIndexHandle);
        }
        // A page count other than One or Two sets no slot but still returns true.
        return true;
    }

    @Override
    public TextHyperlink clickHyperlink(Point point) {
        // Only word elements carry a hyperlink; any other element, or a point on no element, gives
        // null.
        ElementArea area = findElementFromPoint(point);
        if(area == null) {
            return null;
        }
        if(area.textElement instanceof TextWordElement) {
            TextWordElement textWordElement = (TextWordElement)area.textElement;
            return textWordElement.hyperlink;
        }
        else {
            return null;
        }
    }

    @Override
    public BookStress clickBookStress(Point point) {
        // findStress returns null for a null area, so a click on empty space falls through to null
        // here.
        ElementArea area = findElementFromPoint(point);
        AbstractTextStressBase stress = findStress(point, area);
        if(stress == null) {
            return null;
        }
        // Only TextStress marks are reported as clicked stresses.
        if(stress instanceof TextStress) {
            return stress.getStress();
        }
        return null;
    }

    @Override
    public BookStress makeBookStressFromSelection(BookStress.StressType type) {
        // Without a selected snippet there is nothing to build, so null is returned.
        TextSnippet snippet = this.getTextSelectionService().getSelectedSnippet();
        if(snippet == null) {
            return null;
        }

        // The Stress is only built here; this method does not hand it to bookStressService.
        Stress stress = new Stress();
        stress.userId = getBook().userId;
        stress.bookId = getBook().bookId;
        stress.textStart = snippet.getStart();
        stress.textEnd = snippet.getEnd();
        stress.content = snippet.getText();



        ReaderPageStyle readerPageStyle = this.getPageStyleService().getCurrentReaderPageStyle();
        // StressLine takes the style's line colour and every other type takes the stress fill
        // colour, matching the colours paintHighlightData draws with.
        if(type == BookStress.StressType.StressLine) {
            stress.backgroundColor = readerPageStyle.stressLineColor;

        } else {
            stress.backgroundColor = readerPageStyle.stressColor;
        }
        // A new stress starts with its modify time equal to its create time.
        stress.createTime = System.currentTimeMillis();
        stress.modifyTime = stress.createTime;

        return stress;
    }

    @Override
    public boolean isSelectElement(Point point) {
        // Hit-testing goes through pagePaintService, which holds the laid-out element areas of the
        // shown page.
        ElementArea ea = pagePaintService.findElementFromPoint(point);
        if(ea == null) {
            return false;
        }
        else {
            return true;
        }
    }

    @Override
    public ElementArea findElementFromPoint(Point point) {
        return pagePaintService.findElementFromPoint(point);
    }

    @Override
    public boolean isSelected() {
        return this.getTextSelectionService().isSelected();
    }

    @Override
    public void stopSelection() {
        this.getTextSelectionService().stopSelection();
    }

    @Override
    public boolean initSelection(Point point) {
        // A selection can only start on a word element; images or other elements return false and
        // leave the selection unchanged.
        ElementArea selectedElement = this.findElementFromPoint(point);
        if(selectedElement == null) {
            return false;
        }
        if(selectedElement.textElement instanceof TextWordElement) {
            this.getTextSelectionService().initSelectionParameter(selectedElement, point);
            return true;
        }
        else {
            return false;
        }
    }

    @Override
    public boolean moveSelection(Point point) {
        // Moving the cursor is always reported as handled, whatever the point.
        this.getTextSelectionService().moveSelectionCursorTo(point);
        return true;
    }

    @Override
    public Point getCursorAboveStartPoint() {
        return pagePaintService.getCursorAboveStartPoint();
    }

    @Override
    public Point getCursorBelowStartPoint() {
        return pagePaintService.getCursorBelowStartPoint();
    }


    /**
     * 根据position获取对应的段落服务
     *
     * @param position
     * @return
     */
    @Override
    public TextParagraphService getTextParagraphService(Position position) {
        // The paragraph cache is keyed by paragraph number and only exists after
        // createParagraphBuilder has run.
        TextParagraphService service = (TextParagraphService) textParagraphServiceCache.get(position.currentParagraphNumber());
        return service;
    }

    /**
     * 判断是否到达首页或最后一页
     */
    @Override
    public boolean isPageEnd(boolean forward) {
        // A left slot holding the "no page" handle counts as an end in both directions.
        PageIndexService currentPageIndexService = pageService.getCurrentPageIndexService();
        PageIndexHandle left = currentPageIndexService.getPageIndexLeft();
        if (left.pageIndex == -1 && left.blockIndex == -1) {
            return true;
        }

        //后退
        if (!forward) {
            // Going back, the end is block 0, page 0 (or below). For example, left (0,0) gives
            // true, while (1,0) gives false because blockIndex is 1.
            boolean result = left.pageIndex <= 0 && left.blockIndex <= 0;
            return result;
        }
        // Going forward, an empty right slot means nothing follows.
        PageIndexHandle right = currentPageIndexService.getPageIndexRight();
        if (right.blockIndex < 0 && right.pageIndex < 0) {
            return true;
        }

        // In two-page mode an empty right-end slot means no page follows the visible spread. One-page
        // mode does not fill that slot.
        PageIndexHandle rightEnd = currentPageIndexService.getPageIndexRightEnd();
        return getPageService().getPageNum() == PageNum.Two && rightEnd.blockIndex < 0 && rightEnd.pageIndex < 0;
    }

    @Override
    public StyleService getStyleService() {
        return styleService;
    }


    @Override
    public int getStressTextSize(BookStress bookStress) {
        // The stress's end is looked for on the left page and then, in two-page mode, on the right
        // page. If the end element has a non-zero font size, it is converted by styleService
        // against the read area's text size. Otherwise that default text size is returned.
        TextStress stress = bookStressService.loadTextStress(bookStress.getNumber());
        int textSize = this.getReadAreaConfigService().getReadAreaConfig().textSize;  //default size.
        Page page = this.getPageService().getCurrentPage();
        {
            ElementArea endArea = stress.getEndArea(page.textPageLeft);
            if(endArea != null) {
                if(endArea.textStyle.fontSize != null && endArea.textStyle.fontSize.size != 0) {
                    textSize = styleService.getValueBySizeUnit(endArea.textStyle.fontSize, textSize);
                }
                return textSize;
            }
        }
        if(this.getPageService().getPageNum() == PageNum.Two) {
            ElementArea endArea = stress.getEndArea(page.textPageRight);
            if(endArea != null) {
                if(endArea.textStyle.fontSize != null && endArea.textStyle.fontSize.size != 0) {
                    textSize = styleService.getValueBySizeUnit(endArea.textStyle.fontSize, textSize);
                }

                return textSize;
            }
        }
        return textSize;
    }
    @Override
    public Point getStressStartPoint(BookStress bookStress) {
        // Returns the top-left of the stress's first element on the left page, then the right
        // page, or null when the start is on neither visible page.
        TextStress stress = bookStressService.loadTextStress(bookStress.getNumber());
        Page page = this.getPageService().getCurrentPage();
        {
            ElementArea startArea = stress.getStartArea(page.textPageLeft);
            if(startArea != null) {
                return new Point(startArea.XStart, startArea.YStart);
            }
        }
        if(this.getPageService().getPageNum() == PageNum.Two) {
            ElementArea startArea = stress.getStartArea(page.textPageRight);
            if(startArea != null) {
                return new Point(startArea.XStart, startArea.YStart);
            }
        }
        return null;
    }

    @Override
    public Point getStressEndPoint(BookStress bookStress) {
        // Like getStressStartPoint, but uses the end element's bottom-right corner.
        TextStress stress = bookStressService.loadTextStress(bookStress.getNumber());
        Page page = this.getPageService().getCurrentPage();
        {
            ElementArea endArea = stress.getEndArea(page.textPageLeft);
            if(endArea != null) {
                return new Point(endArea.XEnd, endArea.YEnd);
            }
        }
        if(this.getPageService().getPageNum() == PageNum.Two) {
            ElementArea endArea = stress.getEndArea(page.textPageRight);
            if(endArea != null) {
                return new Point(endArea.XEnd, endArea.YEnd);
            }
        }
        return null;
    }



    /**
     * An element belongs to a TextStress when its number lies within the stress's start and end
     * numbers, both ends included. For example, begin 100 and end 120 match element 120. Only the
     * left page's list is searched, and the first match wins.
     */
    public AbstractTextStressBase findStress(Point point, ElementArea elementArea) {
        if(elementArea == null) {
            return null;
        }
        Page page = pageService.getCurrentPage();
        List<AbstractTextStressBase> stressList = page.textPageLeft.stressList;
        if(stressList.size() == 0) {
            return null;
        }
        long elementNumber = elementArea.currentNumber();
        for(AbstractTextStressBase base : stressList) {
            if(!(base instanceof TextStress)){
                continue;
            }
            long begin = base.getStartPosition().currentNumber();
            long endPIndex = base.getEndPosition().currentNumber();
            if(elementNumber >= begin && elementNumber <= endPIndex) {
                return base;
            }
        }
        return null;
    }
    @Override
    public List<String> getHeadCharList() {
        // Both character lists come from ReaderService's static lists rather than from this
        // instance.
        return ReaderService.getHeadCharList();
    }

    @Override
    public List<String> getTailCharList() {
        //行尾禁用字符
        return ReaderService.getTailCharList();
    }


    public final void clearParagraphCache(){
    }

    @Override
    public final void clearTextPageCache(){
        // Evicting every cached text page makes the next preparePage fetch pages through the cache
        // again.
        if(textPageLruCacheManager != null){
            textPageLruCacheManager.evictAll();
        }
    }
}
