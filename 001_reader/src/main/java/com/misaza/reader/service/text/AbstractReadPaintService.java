/*
 * Draws reader pages and relays page, stress (highlight) and selection requests to a
 * PagePaintService built around this instance. A text model is installed through textModel, which
 * resets the helper's caches and pages; preparePage and paint then lay out and draw the page for a
 * view index. Painting goes background first (a zip-held image from the page's style, else the
 * default), then title, text lines, highlight shapes with bookmark or note icons, and the
 * selection cursor last. The model swap, page preparation, painting and scroll completion share
 * this instance's lock, and scroll bounds come from the static counters in PageIndexService.
 */
package com.misaza.reader.service.text;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.util.Log;

import com.app.base.common.util.Size;
import com.misaza.reader.data.textmodel.TextModel;
import com.misaza.reader.data.textmodel.entry.TextStyle;
import com.misaza.reader.page.service.ReaderService;
import com.misaza.reader.page.service.TextStress;
import com.misaza.reader.sdk.ColorService;
import com.misaza.reader.service.bookservice.Stress;
import com.misaza.reader.service.configservice.ConfigServiceHandler;
import com.misaza.reader.service.configservice.ReadAreaConfig;
import com.misaza.reader.service.file.PhysicalFileService;
import com.misaza.reader.service.file.ZipEntryFileService;
import com.misaza.reader.service.text.paint.Hull;
import com.misaza.reader.service.text.paint.PaintEnum;
import com.misaza.reader.service.text.paint.PaintService;
import com.misaza.reader.service.text.struct.entity.ElementArea;
import com.misaza.reader.service.text.struct.entity.Position;
import com.misaza.reader.service.text.struct.entity.TextParagraphService;
import com.misaza.reader.service.text.struct.mark.AbstractTextStressBase;

import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public abstract class AbstractReadPaintService extends AbstractReaderTextService {
    private static final String TAG = AbstractReadPaintService.class.getName();
    /**
     * The installed model; while it is null, paint draws only the background and returns.
     */
    private TextModel textModel;
    /**
     * Holds the page cache, stress list and selection state, and is created with this instance so
     * it can call back into it. Nearly every public method below forwards straight here.
     */
    private PagePaintService pagePaintService = new PagePaintService(this);

    public AbstractReadPaintService(ReaderService readerService) {
        super(readerService);
    }

    /**
     * Order matters: the cache manager is rebuilt for the new model and the pages are reset before
     * the field changes. The first paragraph becomes the current page only when a model exists.
     */
    public synchronized void textModel(TextModel textModel) {
        pagePaintService.initLruCacheManager(textModel);
        pagePaintService.resetTextPage();
        if (textModel != null) {
            pagePaintService.setFirstParagraphToCurrentPage();
        }
        this.textModel = textModel;
    }

    public final TextModel getModel() {
        return this.textModel;
    }

    @Override
    public synchronized void onScrollingFinished(int pageViewIndex) {
        pagePaintService.finishScrolled(pageViewIndex);
    }

    public void stopSelectionThisTextPage() {
        pagePaintService.stopSelectionThisTextPage();
    }


    @Override
    public synchronized void preparePage(PaintService paintService, int pageViewIndex) {
        // Stores the painter for later helper calls, then empties the cached page for this view
        // before filling it again, so it is rebuilt from the current position.
        setPaintService(paintService);
        TextPage currentPage = pagePaintService.getPage(pageViewIndex);
        currentPage.clear();
        pagePaintService.preparePageByPageIndex(currentPage, pageViewIndex);
    }

    private TextStyle getBackgroundStyle(int index) {
        // The style map is keyed by the page Position's currentNumber. A style is returned only
        // when it carries a background image; any null along the way gives null, which sends
        // paintBackground to the default background.
        final Position position = PageService.Instance().getPage(index);
        if (position == null) {
            return null;
        }
        Map textStyleMap = ReaderService.Instance().bookModel.getPageStyleMap();
        if (textStyleMap == null) {
            return null;
        }
        TextStyle textStyle = (TextStyle) textStyleMap.get(position.currentNumber);
        if ((textStyle != null) && (textStyle.backgroundImage != null)) {
            return textStyle;
        }
        return null;
    }

    private boolean drawBackground(TextStyle textStyle, PaintService paintService) {
        // backgroundImage has the form "<archive path>:<entry name>"
        String[] archiveAndEntry = textStyle.backgroundImage.split(":");
        if (archiveAndEntry.length < 2) {
            return false;
        }
        // Only the first two parts are used, so "books/a.zip:img/bg.png" yields archive
        // "books/a.zip" and entry "img/bg.png". A value with no colon returns false.
        PhysicalFileService physicalFileService = new PhysicalFileService(archiveAndEntry[0]);
        ZipEntryFileService zipEntryFileService = new ZipEntryFileService(physicalFileService, archiveAndEntry[1]);
        InputStream inputStream = null;
        // A failed open is printed and leaves the stream null, which returns false so the caller
        // draws the default background instead.
        try {
            inputStream = zipEntryFileService.getInputStream();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (inputStream == null) {
            return false;
        }
        ReadAreaConfig config = ConfigServiceHandler.Instance().getReadAreaConfig();
        // The image is drawn at the origin and sized to the whole configured screen, for example
        // 1080 by 1920.
        Size size = new Size();
        size.width = config.screenWidth;
        size.height = config.screenHeight;
        if ((textStyle.width != null) && (textStyle.width.size > 0.0f)) {

        }
        paintService.drawImage(0, 0, inputStream, size, 0);
        return true;
    }

    @Override
    public synchronized void paint(PaintService paintService, int pageIndex) {
        // The background is painted before the model check, so an empty reader still shows a page
        // background.
        setPaintService(paintService);
        paintBackground(paintService, pageIndex);

        if (textModel == null) {
            Log.i(TAG, "No data !!");
            return;
        }
        if(pageIndex == 1){
            Log.d(TAG, TAG);
        }
        // Returns early when no page can be prepared for this index.
        TextPage currentTextPage = pagePaintService.preparePageByPageIndex(pageIndex);
        if (currentTextPage == null) {
            return;
        }
        // Fills the page's stress list, then appends the current selection to that same list so
        // both are highlighted together. Highlights are drawn after the text lines and the cursor
        // last, so each layer sits on top of the one before.
        pagePaintService.findStress(currentTextPage);
        LinkedList<AbstractTextStressBase> vector = currentTextPage.stressList;
        pagePaintService.findSelectionAndToStressList(currentTextPage, vector);
        pagePaintService.drawTitleInfo(currentTextPage.wordPositionStart, pageIndex);
        pagePaintService.drawTextLine(currentTextPage, vector);
        paintHighlightData(paintService, currentTextPage, vector);
        pagePaintService.drawSelectionCursor(paintService);
    }

    private void paintBackground(PaintService paintService, int index) {
        TextStyle textStyle = getBackgroundStyle(index);
        // Falls back to the default background both when the page has no image style and when the
        // image cannot be opened.
        if ((textStyle == null) || (textStyle.backgroundImage == null)) {
            pagePaintService.background();
        } else if (!drawBackground(textStyle, paintService)) {
            pagePaintService.background();
        }
    }

    @Override
    public void paintTextPage(PaintService paintService, TextPage textPage) {
        setPaintService(paintService);

    }

    /**
     * Each stress entry picks its pen by type. Entries with no Stress, no type, or a type outside
     * the listed cases leave drawMode at 0 and are skipped, and bookmarks draw only an icon and
     * never a hull.
     */
    private void paintHighlightData(PaintService paintService, TextPage textPage, List<AbstractTextStressBase> stressList) {
        for (AbstractTextStressBase textStress : stressList) {
            // bit flags telling the hull how to draw: 2 = fill, 3 = line
            int drawMode = 0;
            Stress stress = textStress.getStress();
            if (stress == null) {
                continue;
            }
            if (stress.stressType != null) {
                ConfigServiceHandler configService = ConfigServiceHandler.Instance();
                switch (stress.stressType) {
                    case StressLine:
                        ColorService stressLineColor = configService.getStressLineColor();
                        Integer stressLineThickness = configService.getStressLineThickness();
                        paintService.setLineColor(stressLineColor);
                        paintService.setLineWidth(stressLineThickness);
                        // Underline style: line colour and thickness come from config, and the
                        // mode combines the draw flag with the line flag.
                        drawMode |= Hull.DRAW | Hull.AS_LINE;
                        break;
                    case BookMark:
                        Bitmap bookmark = readerService.bookmark_mark;
                        int width = bookmark.getWidth();
                        ReadAreaConfig readAreaConfig = paintService.getReadAreaConfig();
                        // Places the icon on the top edge just inside the right margin: with
                        // screen width 1080, margin 40 and a 60-pixel-wide icon, x = 1080 - 40 -
                        // 60 = 980.
                        paintService.drawBitmap(readAreaConfig.screenWidth - readAreaConfig.leftRigthSpace - width, 0, bookmark);
                        continue;

                    case Stress:
                    case sound:
                    case correct:
                    case StressNote:
                    case StressComment:
                        // These five types share one fill colour from config and are drawn as
                        // filled shapes.
                        paintService.setFillColor(configService.getStressColor(), 128);
                        drawMode |= Hull.DRAW;
                        break;
                    default:
                        break;
                }

            }
            if (drawMode == 0) {
                continue;
            }

            textStress.hull(textPage).draw(paintService, drawMode);

            // Notes also get an icon centred on the start element's XStart with its bottom at
            // YStart: a 40 by 50 icon at XStart 300 and YStart 200 lands at (280, 150).
            if (Stress.StressType.StressNote == stress.stressType) {
                ElementArea elementArea = textStress.getStartArea(textPage);
                if (elementArea != null) {
                    Bitmap note = readerService.note;
                    int width = note.getWidth();
                    int height = note.getHeight();
                    paintService.drawBitmap(elementArea.XStart - (width / 2), elementArea.YStart - height, note);
                }
            }

        }
    }

    /**
     * Subclasses decide how images are colour-adjusted.
     */
    protected abstract PaintEnum.ColorAdjustingMode getAdjustingModeForImages();

    @Override
    public boolean canScroll(int viewIndex) {
        // Moving forward is refused once next reaches the total: at current 5 with 6 pages, next
        // is 6, so the result is false. Moving back is refused only when previous is negative,
        // that is, when current is 0. A view index equal to the current one always returns true.
        int pageIndex = PageIndexService.getCurrentPageIndex();
        if ((viewIndex > pageIndex) && (PageIndexService.getNext() >= PageIndexService.getTotalPageNum())) {
            return false;
        }
        if ((viewIndex < pageIndex) && (PageIndexService.getPrevious() < 0)) {
            return false;
        }
        return true;
    }

    public TextPage getPage(int viewIndex) {
        return pagePaintService.getPage(viewIndex);
    }

    /**
     * Names the two ends of a text selection, used for cursor lookup and movement.
     */
    public enum Which {
        Left, Right
    }

    public Which findSelectionOrientation(Point point) {
        return pagePaintService.findSelectionOrientation(point);
    }

    public Which findSelectionCursor(Point point, float tapRadius) {
        return pagePaintService.selectionOrientation(point, tapRadius);
    }

    public void loadCache(int viewIndex) {
        pagePaintService.runCache(viewIndex);
    }

    public ElementArea findElementFromPoint(Point point) {
        return pagePaintService.findElementFromPoint(point);
    }

    public TextParagraphService getTextParagraphService(int pageIndex) {
        return pagePaintService.getTextParagraphService(pageIndex);
    }

    public final void clearParagraphCache() {
        pagePaintService.clearParagraphCache();
    }

    public final synchronized void clearTextPageCache() {
        pagePaintService.clearTextPageCache();
    }

    public final void clearTextStress() {
        pagePaintService.clearStress();
    }

    public final void addTextStressToMemory(TextStress textStress) {
        pagePaintService.addTextStressToMemory(textStress);
    }

    public final int textStressMemorySize() {
        return pagePaintService.textStressMemorySize();
    }

    public final void addTextStress(TextStress textStress) {
        pagePaintService.addTextStress(textStress);
    }

    public TextStress loadTextStress(Long number) {
        return pagePaintService.loadTextStress(number);
    }

    public Long deleteStress(AbstractTextStressBase abstractTextStressBase) {
        return pagePaintService.deleteTextStress(abstractTextStressBase);
    }

    public final void modifyStress(Stress stress) {
        pagePaintService.modifyStress(stress);
    }

    /**
     * Makes the same call as addTextStress.
     */
    public final void addTextStressToCurrentTextPage(TextStress textStress) {
        pagePaintService.addTextStress(textStress);
    }

    /**
     * Returns the first TextStress on the current page whose inclusive start-to-end currentNumber
     * range contains the element's number: for a stress spanning 10 to 15, element 15 matches and
     * 16 does not. Other entry types are skipped, and a null area, an empty list or no match gives
     * null.
     */
    public AbstractTextStressBase findStress(Point point, ElementArea elementArea) {
        if (elementArea == null) {
            return null;
        }
        // Searches the page at the global current index, not at a view index passed by the caller.
        int pageIndex = PageIndexService.getCurrentPageIndex();
        List<AbstractTextStressBase> stressList = pagePaintService.getPage(pageIndex).stressList;
        if (stressList.size() == 0) {
            return null;
        }
        long currentNumber = elementArea.currentNumber();
        for (AbstractTextStressBase abstractTextStressBase : stressList) {
            if (!(abstractTextStressBase instanceof TextStress)) {
                continue;
            }
            long textStressSCurrentNumber = abstractTextStressBase.getStartPosition().currentNumber();
            long textStressECurrentNumber = abstractTextStressBase.getEndPosition().currentNumber();
            if ((currentNumber < textStressSCurrentNumber) || (currentNumber > textStressECurrentNumber)) {
                continue;
            }
            return abstractTextStressBase;
        }
        return null;
    }

    public void clearSelection() {
        pagePaintService.clearSelection();
    }

    public boolean isSelectionEmpty() {
        return pagePaintService.isSelectionEmpty();
    }

    public boolean initSelectionParameter(ElementArea elementArea, Point point) {
        return pagePaintService.initSelectionParameter(elementArea, point);
    }

    protected void releaseSelectionCursor() {
        pagePaintService.releaseSelectionCursor();
    }

    protected void clearPrePoint() {
        pagePaintService.clearPrePoint();
    }

    protected void moveSelectionCursorTo(Which which, Point point) {
        pagePaintService.moveSelectionCursorTo(which, point);
    }

    protected Which getSelectionCursorInMovement() {
        return pagePaintService.getSelectionCursorInMovement();
    }

    public Point getSelectionCursorPoint(TextPage textPage, Which which) {
        return pagePaintService.getSelectionCursorPoint(textPage, which);
    }

    public AbstractTextStressBase getSelectionHighlighting() {
        return pagePaintService.getSelectionHighlighting();
    }

    protected Position getSelectionStartPosition() {
        return pagePaintService.getSelectionStartPosition();
    }

    protected Position getSelectionEndPosition() {
        return pagePaintService.getSelectionEndPosition();
    }

    public ElementArea getSelectionStart() {
        return pagePaintService.getSelectionStart();
    }

    public ElementArea getSelectionEnd() {
        return pagePaintService.getSelectionEnd();
    }

}
