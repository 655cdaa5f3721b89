/*
 * Opens a book through a format plugin and the native engine, builds its model and pages, restores
 * the saved reading position, and keeps stress marks (the StressType values) in memory, in the
 * local book store and in a sync timestamp. The constructor registers the instance as the static
 * singleton, passes device and app parameters to native code and decodes the overlay bitmaps.
 * openBook then hands off to native code, and openBookForReading parses, paginates and paints the
 * first page before starting a background thread that parses the remaining layouts. Shared state
 * includes a static typeface, a static char-width map given to every parse, and the
 * page-to-catalog map. Stress edits go to memory first and are persisted on a new thread.
 */
package com.misaza.reader.page.service;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.util.Log;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.app.base.service.android.AndroidAppService;
import com.app.base.service.android.AndroidSystemService;
import com.app.base.service.android.SharedPreferenceService;
import com.misaza.reader.data.DataPaths;
import com.misaza.reader.data.PathService;
import com.misaza.reader.data.bookmodel.BookEntity;
import com.misaza.reader.data.bookmodel.BookModel;
import com.misaza.reader.data.bookmodel.BookStore;
import com.misaza.reader.data.bookmodel.Catalog;
import com.misaza.reader.data.format.BuiltinFormatPlugin;
import com.misaza.reader.data.format.FormatPlugin;
import com.misaza.reader.data.format.PluginService;
import com.misaza.reader.data.textmodel.CharBlockCachedStorage;
import com.misaza.reader.data.textmodel.TextModel;
import com.misaza.reader.page.ReaderActivity;
import com.misaza.reader.page.ReaderUIInterface;
import com.misaza.reader.page.action.ActionService;
import com.misaza.reader.page.ui.popup.AbstractPopupPanel;
import com.misaza.reader.page.ui.popup.PopupService;
import com.misaza.reader.sdk.Book;
import com.misaza.reader.sdk.BookInfoService;
import com.misaza.reader.sdk.CustomService;
import com.misaza.reader.sdk.SDKParameterInfo;
import com.misaza.reader.service.bookservice.BookStoreService;
import com.misaza.reader.service.bookservice.BookStressService;
import com.misaza.reader.service.bookservice.Stress;
import com.misaza.reader.service.bookservice.StressQueryParameter;
import com.misaza.reader.service.configservice.ConfigServiceHandler;
import com.misaza.reader.service.configservice.ReadAreaConfig;
import com.misaza.reader.service.configservice.ReaderPageStyle;
import com.misaza.reader.service.text.AbstractReadService;
import com.misaza.reader.service.text.PageIndexService;
import com.misaza.reader.service.text.PageService;
import com.misaza.reader.service.text.ReaderServiceFinal;
import com.misaza.reader.service.text.TextPage;
import com.misaza.reader.service.text.paint.ReadAreaInterface;
import com.misaza.reader.service.text.struct.entity.ElementArea;
import com.misaza.reader.service.text.struct.entity.Position;
import com.misaza.reader.service.text.struct.mark.AbstractTextStressBase;
import com.java.common.service.file.FileNameService;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ReaderService {

    private static final String TAG = "ReaderService";
    /**
     * Passed to the native initParameter together with the device data and the app id, key and
     * user id.
     */
    private static final String SDK_VERSION = "2.3.3";

    /**
     * Assigned by every constructor call, so Instance() returns the most recently created service,
     * or null before any has been built.
     */
    private static ReaderService ourInstance;
    /**
     * This class only hands this map out through getCharWidthMap, and the same static instance
     * goes to every BookModel.createModel call, so its contents are shared across books and
     * service instances.
     */
    private static final Map<Integer, Map<Integer, Integer>> TEXTSIZE_CHAR_WIDTH_MAP = new HashMap<Integer, Map<Integer, Integer>>();

    private ReaderActivity readerActivity;
    private SharedPreferenceService sharedPreferenceService;
    private CustomService customServivce;
    private volatile ReaderUIInterface readerUIInterface;
    private volatile AbstractReadService readService;
    private PopupService popupService = new PopupService();
    /**
     * These fields are volatile because background parse threads write them (the Part thread sets
     * parserStatus to FinishedPart) while the UI thread reads them, and the writes must become
     * visible without locking.
     */
    private volatile ParserStatus parserStatus;
    /**
     * Static, so one font is shared by every instance and survives between book opens;
     * initTypeFace replaces it only when a per-book choice is saved or when none is set yet.
     */
    private static Typeface typeface;
    private DataPaths dataPaths;

    /**
     * Keyed by a catalog entry's starting page index. getCatalog only finds exact start indices
     * and returns null for pages inside an entry; the concurrent map lets puts and gets come from
     * different threads without extra locking.
     */
    private Map<Integer, Catalog> pageIndexCatalogMap = new ConcurrentHashMap<Integer, Catalog>();

    public SDKParameterInfo readerSDKParameterInfo; //读取参数
    public ReaderServiceFinal readerServiceFinal;
    /**
     * Set to null and then rebuilt by each openBookForReading, so readers must tolerate null while
     * a book is being opened.
     */
    public volatile BookModel bookModel; //模型，分解后
    private BookEntity bookEntity; //书籍实体，分解前
    public ReaderPageStyle readerPageStyle;
    private Position myJumpEndPosition;
    private Date myJumpTimeStamp;

    private List<String> headCharList = new ArrayList<String>(); //不可出现在行首的字符列表
    private List<String> tailCharList = new ArrayList<String>(); //不可出现在行尾的字符列表

    public BookStore bookStoreService;

    private BookStressService bookStressService;

    /**
     * Built as appId + userId + bookId with no separators and used as the shared-preference key
     * for the last stress sync time. saveOrUpdateStress and updateStressData write it, and
     * loadStress reads it.
     */
    private String bookKey;

    /**
     * Decoded once in the constructor from drawables found by name. clearBitmap recycles them,
     * after which they must not be drawn.
     */
    public Bitmap cursorAbove;
    public Bitmap cursorBelow;
    public Bitmap bookmark_mark;
    public Bitmap note;

    /**
     * Only showWordSetting changes it (to true); nothing here sets it back to false when another
     * book is opened.
     */
    private AtomicBoolean wordSettingFinished = new AtomicBoolean(false);

    /**
     * Supplied by the UI through createExecutor: execute takes a task plus a follow-up action, and
     * executeAux takes a task tagged with a group name.
     */
    public interface SynchronousExecutor {
        void execute(Runnable task, Runnable postaction);
        void executeAux(String group, Runnable task);
    }

    /**
     * Fallback used by createExecutor when no UI is attached: both methods run the task inline on
     * the calling thread, and execute never runs postaction.
     */
    private final SynchronousExecutor myDummyExecutor = new SynchronousExecutor() {
        public void execute(Runnable task, Runnable postaction){
            task.run();
        }

        public void executeAux(String group, Runnable task){
            task.run();
        }
    };

    private String currentShowImagePath;
    private boolean isDebug;

    public static ReaderService Instance() {
        return ourInstance;
    }



    /**
     * ourInstance is assigned before anything else, so Instance() already returns this service
     * while the rest of the constructor runs. The activity doubles as the ReaderUIInterface.
     */
    public ReaderService(final ReaderActivity readerActivity, SDKParameterInfo readerSDKParameterInfo, DataPaths dataPaths, BookStore bookStoreService) {
        ourInstance = this;

        this.readerActivity = readerActivity;
        sharedPreferenceService = new SharedPreferenceService(this.readerActivity);

        this.dataPaths = dataPaths;
        this.readerSDKParameterInfo = readerSDKParameterInfo;
        this.readerUIInterface = readerActivity;
        this.initParameter(readerSDKParameterInfo, readerActivity);
        this.bookStoreService = bookStoreService;

        bookStressService = new BookStressService();
        // The page style is read once here; later config changes do not refresh this field through
        // this class.
        readerPageStyle = ConfigServiceHandler.Instance().getCurrentPageStyle();
        ActionService.setUserCommandToAction(ReaderService.this);
        readerServiceFinal = new ReaderServiceFinal(ReaderService.this);

        // Drawable ids are resolved from resource names through AndroidAppService and then decoded
        // against the activity's resources.
        AndroidAppService androidAppService = new AndroidAppService(readerActivity);
        int cursor_above_resource = androidAppService.getDrawableResource("select_word_above");
        int cursor_below_resource = androidAppService.getDrawableResource("select_word_below");
        int bookmark_resource = androidAppService.getDrawableResource("page_bookmark");
        int note_resource = androidAppService.getDrawableResource("note_label");

        cursorAbove = BitmapFactory.decodeResource(readerActivity.getResources(), cursor_above_resource);
        cursorBelow = BitmapFactory.decodeResource(readerActivity.getResources(), cursor_below_resource);
        bookmark_mark = BitmapFactory.decodeResource(readerActivity.getResources(), bookmark_resource);
        note = BitmapFactory.decodeResource(readerActivity.getResources(), note_resource);

        // Installs readerServiceFinal as the active read service; the repaint happens only if the
        // UI already exposes a read area.
        setView(readerServiceFinal);
    }

    /**
     * Collects the device brand, model, system language and OS version, then passes them to the
     * native initializer with a fixed edition "0", the SDK version and the app id, key and user
     * id. The native int result is discarded.
     */
    private void initParameter(SDKParameterInfo readerSDKParameterInfo, ReaderActivity readerActivity) {
        String deviceBrand = AndroidSystemService.getDeviceBrand();
        String systemModel = AndroidSystemService.getSystemModel();
        String systemLanguage = AndroidSystemService.getSystemLanguage();
        String systemVersion = AndroidSystemService.getSystemVersion();
        String edition = "0";


        initParameter(deviceBrand, systemModel, systemLanguage, systemVersion,
                edition, SDK_VERSION, readerSDKParameterInfo.appId,
                readerSDKParameterInfo.appKey, readerSDKParameterInfo.userId,
                readerActivity);

    }

    native private int initParameter(String deviceBrand, String systemModel, String systemLanguage, String systemVersion,
                                     String edition, String sdk_version, String appId,
                                     String appKey, String userId, Activity readerActivity);

    /**
     * 将行首、行尾限定字符列表传给原生引擎
     */
    private void initRowHeadTailChar(List<String> headCharList, List<String> tailCharList) {
        // The native side receives each list together with its element count.
        initRowHeadTailChar(headCharList, headCharList.size(),
                tailCharList ,tailCharList.size());
    }

    native private void initRowHeadTailChar(List<String> headCharList, int headSize, List<String> tailCharList, int tailSize);

    /**
     * Each bitmap is recycled only when it exists and is not already recycled, so repeated calls
     * are harmless.
     */
    public void clearBitmap() {
        if (cursorAbove != null && !cursorAbove.isRecycled()) {
            cursorAbove.recycle();    //回收图片所占的内存
        }
        if (cursorBelow != null && !cursorBelow.isRecycled()) {
            cursorBelow.recycle();    //回收图片所占的内存
        }
        if (bookmark_mark != null && !bookmark_mark.isRecycled()) {
            bookmark_mark.recycle();    //回收图片所占的内存
        }
        if (note != null && !note.isRecycled()) {
            note.recycle();    //回收图片所占的内存
        }
    }

    /**
     * Resets page data, page counters, the text page, paragraph and stress caches, and the catalog
     * map. bookModel is dereferenced without a check, so a model must be loaded before calling
     * this.
     */
    public void clear() {
        clearBitmap();
        PageService.Instance().clear();
        PageIndexService.setTotalPageNum(0);
        PageIndexService.setCurrentPageIndex(0);
        getReaderServiceFinal().clearTextPageCache();
        getReaderServiceFinal().clearParagraphCache();
        getReaderServiceFinal().clearTextStress();
        pageIndexCatalogMap.clear();
        bookModel.clear();
    }

    public void clearPageIndexCatalogMap() {
        pageIndexCatalogMap.clear();
    }

    public List<String> getHeadCharList() {
        return headCharList;
    }

    public List<String> getTailCharList() {
        return tailCharList;
    }

    /**    获得读者界面
     */
    public ReaderActivity getReaderActivity() {
        return readerActivity;
    }

    /**    根据书籍路径获得书籍信息
     *
     * @param path 书籍所在路径
     * @return 返回书籍实体信息
     */
    public BookEntity getBookByPath(String path) {
        return bookStoreService.getBookByPath(path);
    }

    /** 根据书籍ID获得书籍信息
     *
     * @param id 书籍的ID
     * @return 返回书籍实体信息
     */
    public BookEntity getBookByBookId(String id) {
        return bookStoreService.getBookByBookId(id);
    }

    /**     保存书籍信息
     *
     * @param bookEntity 书籍信息
     */
    public void saveBook(BookEntity bookEntity) {
        bookStoreService.saveBook(bookEntity);
    }

    /**
     * Looks up history by the current bookEntity's id and the SDK user id. Callers treat a null
     * result as "no history".
     */
    public BookEntity.BookReadHistory getBookHistoryPosition() {
        String userId = readerSDKParameterInfo.userId;
        String bookId = bookEntity.bookId;
        return bookStoreService.getBookReadHistory(bookId, userId);
    }

    /**
     * Inserts when there is no record or the record has no id yet, filling book, user and both
     * indices; otherwise it updates only the paragraph and element index. Example: on the first
     * save at position (12, 3) the store returns null, so a new record (bookId, userId, 12, 3) is
     * stored.
     */
    public void saveBookHistoryPosition(Position position) {
        BookEntity.BookReadHistory bookHistoryReadPosition = getBookHistoryPosition();
        if (bookHistoryReadPosition == null || bookHistoryReadPosition.id == null) {
            if (bookHistoryReadPosition == null) {
                bookHistoryReadPosition = new BookEntity.BookReadHistory();
            }
            bookHistoryReadPosition.bookId = bookEntity.bookId;
            bookHistoryReadPosition.userId = readerSDKParameterInfo.userId;
            bookHistoryReadPosition.paragraphIndex = position.getParagraphIndex();
            bookHistoryReadPosition.elementIndex = position.getElementIndex();
            bookStoreService.storeBookReadHistory(bookHistoryReadPosition);
        } else {
            bookHistoryReadPosition.paragraphIndex = position.getParagraphIndex();
            bookHistoryReadPosition.elementIndex = position.getElementIndex();
            bookStoreService.updateBookReadHistory(bookHistoryReadPosition);
        }


    }

    /**     获取当前书籍信息
     *
     * @return 书籍信息
     */
    public BookEntity getCurrentBook() {
        // Copies the volatile field once so the null check and the dereference see the same model
        // even if another thread resets it in between.
        BookModel bookModel = this.bookModel;
        if (bookModel == null) {
            return null;
        } else {
            return bookModel.bookEntity;
        }
    }

    /**
     * The plugin is chosen from the book path, and the method returns quietly when there is none.
     * Any plugin that is not a BuiltinFormatPlugin makes the cast throw.
     */
    public void cancelReaderModel() {
        FormatPlugin plugin = PluginService.Instance(dataPaths).getPlugin(bookEntity.path);
        if (plugin == null) {
            return;
        }
        ((BuiltinFormatPlugin) plugin).cancel(bookModel.bookEntity.type);

    }

    /**
     * Sets the native debug environment and the decrypt flag (1 or 0 from ConfigServiceHandler)
     * before storing the entity and starting the native engine. openBookForReading reads
     * this.bookEntity, so this call must come first.
     */
    public void openBook(BookEntity bookEntity) {

        setDebugInfo();
        int decrypt = ConfigServiceHandler.Instance().isDecrypt() ? 1 : 0;
        setDecrypt(decrypt);

        this.bookEntity = bookEntity;
        this.openBook();

    }

    native private void openBook(Activity readerActivity);

    /**
     * 发动阅读器C引擎开始阅读。
     */
    private void openBook() {
        openBook(readerActivity);
    }

    /**
     * Synchronized so two opens cannot interleave. It first detaches the previous text model,
     * selection and stresses, and nulls bookModel so getCurrentBook returns null during the parse.
     */
    public synchronized void openBookForReading() {

        hideActivePopup();
        readerServiceFinal.textModel(null);
        bookModel = null;
        readerServiceFinal.clearSelection();
        readerServiceFinal.clearTextStress();
        initRowBothEndsChar(); //初始化行收尾限定字符

        // The same key later stores the last stress sync time.
        bookKey = readerSDKParameterInfo.appId + readerSDKParameterInfo.userId + bookEntity.bookId;

        initTypeFace();

        // Without a plugin the method returns here, leaving bookModel null and the UI unchanged.
        FormatPlugin formatPlugin = PluginService.Instance(dataPaths).getPlugin(bookEntity.path);
        if (formatPlugin == null) {
            return;
        }

        bookModel = new BookModel(bookEntity);

        BookInfoService bookInfoService = new BookInfoService();
        bookInfoService.init(bookEntity.path);
        Book book = new Book();
        bookInfoService.getBookInfo(book, "ePub");

        // Chooses All or Part parsing from the file size before the first createModel call.
        initParserStatus();



        // Empties the working catalog tree and makes it currentCatalogRoot before parsing. On
        // success the two roots are swapped below, so the UI gets the freshly built tree and the
        // old one becomes the next working tree.
        bookModel.operIngCatalogRoot.clearSubTree();
        bookModel.currentCatalogRoot = bookModel.operIngCatalogRoot;
        bookModel.resetCatalog();

        // Only the active read-area config goes into the first parse, so the initial model and
        // pages cover a single layout. loadOtherConfigBookData later passes the full map.
        Map readAreaConfigMap = ConfigServiceHandler.Instance().getReadAreaConfigMap();
        String key = ConfigServiceHandler.Instance().getCurrentReadAreaConfigKey();
        ReadAreaConfig readAreaConfig = (ReadAreaConfig) readAreaConfigMap.get(key);

        Map currentReadAreaConfigMap = new HashMap<>();
        currentReadAreaConfigMap.put(key, readAreaConfig);

        BookModel.createModel(bookModel, parserStatus.getValue(), formatPlugin, ReaderService.getCharWidthMap(), currentReadAreaConfigMap, "book");

        // 0 continues with paging. 20, 100, 400/401 and 450 each show a toast. Any other code does
        // nothing, leaving the model unattached.
        int status = bookModel.getResult();

        switch (status) {
            case 0 :
                readerUIInterface.initSideListView();
                Catalog catalog = bookModel.catalogRoot;
                bookModel.catalogRoot = bookModel.operIngCatalogRoot;
                bookModel.operIngCatalogRoot = catalog;
                readerUIInterface.updateCatalog(bookModel.catalogRoot);

                // Paginates for the active config key, then attaches the parsed text model to
                // readerServiceFinal before setView so the view draws the new book.
                PageService.Instance().getPage(bookModel, key);
                TextModel textModel = bookModel.getTextModel();
                readerServiceFinal.textModel(textModel);

                setView(readerServiceFinal);
                resetPage();
                loadStress();

                // Position.caleNumber folds the saved paragraph and element index into one number,
                // and PageService maps it to a page index. Without history, reading starts at page
                // 0.
                BookEntity.BookReadHistory bookReadHistory = getBookHistoryPosition();
                if (bookReadHistory != null) {
                    Long indexPagePosition = Position.caleNumber(bookReadHistory.paragraphIndex, bookReadHistory.elementIndex);
                    int pageIndex = PageService.Instance().getPageIndexByPosition(indexPagePosition);
                    PageIndexService.setCurrentPageIndex(pageIndex);
                } else {
                    PageIndexService.setCurrentPageIndex(0);
                }
                PageIndexService.setTotalPageNum(PageService.Instance().getTotalPageCount());
                // The total page count is known only after pagination. The cache is loaded around
                // the current page, and the page is prepared and repainted.
                getReaderServiceFinal().loadCache(PageIndexService.getCurrentPageIndex());
                getContentReadInterface().preparePage(PageIndexService.getCurrentPageIndex());
                getContentReadInterface().repaint();
                // When isDebug is set, the method stops after the first paint: no progress
                // indicator and no background parse.
                if (isDebug) {
                    return;
                }
                // Shown on the UI thread because this method may run elsewhere. showWordSetting
                // hides it.
                readerActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        getReaderUIInterface().showParserProgress();
                    }
                });
                // All parses the other configs right away. Part first completes the whole book for
                // the active config and parses the other configs only if that returned 0.
                // parserStatus becomes FinishedPart even when the full parse fails.
                if (this.parserStatus == ParserStatus.All) {
                    (new Thread() {
                        public void run() {
                            loadOtherConfigBookData();
                        }
                    }).start();
                } else if (this.parserStatus == ParserStatus.Part) {
                    (new Thread() {
                        public void run() {
                            int status = loadAllBookData();
                            parserStatus = ParserStatus.FinishedPart;
                            Log.d(TAG, "parserStatus == ParserStatus.Part = " + parserStatus.getValue());
                            if (status != 0) {
                                return;
                            }
                            loadOtherConfigBookData();
                        }
                    }).start();
                }
                break;
            case 20:
                showMessage("Auth fail......");
                break;
            case 100:
                showMessage("不支持的文件类型 !!");
                break;
            case 400:
            case 401:
                showMessage(("资源格式不正确, 错误码: " + status));
                break;
            case 450:
                showMessage("解析时建立错误.:, 错误码: " + status);
                break;
            default:
                break;
        }
    }

    /**
     * Always passes 0 to the native debugEnvironment.
     */
    private void setDebugInfo() {
        debugEnvironment(0);
    }

    /**     初始化行首尾限定字符（解析）
     */
    private void initRowBothEndsChar() {
        headCharList.add("。");
        headCharList.add(".");
        headCharList.add("，");
        headCharList.add(",");
        headCharList.add("、");
        headCharList.add("、");
        headCharList.add("）");
        headCharList.add("”");
        headCharList.add("\"");
        headCharList.add("》");
        headCharList.add(";");
        headCharList.add("；");
        headCharList.add(":");
        headCharList.add("：");
        headCharList.add("?");
        headCharList.add("？");
        headCharList.add("!");
        headCharList.add("！");

        tailCharList.add("“");
        tailCharList.add("\"");
        tailCharList.add("（");
        tailCharList.add("(");
        tailCharList.add("《");

        initRowHeadTailChar(headCharList, tailCharList);
    }

    /**
     * Integer division runs before the float cast, so sizes are truncated to whole MiB.
     * 126,000,000 bytes gives 120, which is not over 120, so the book is parsed as All. Only files
     * of at least 121 MiB (126,877,696 bytes) get Part.
     */
    private void initParserStatus() {
        File file = new File(bookEntity.path);
        long length = file.length();
        float bookSize = (float) (length / 1024 / 1024);
        this.parserStatus = ParserStatus.All;
        if (bookSize > 120) {
            this.parserStatus = ParserStatus.Part;
        } else {
            this.parserStatus = ParserStatus.All;
        }

    }

    /**    显示提示符
     *
     * @param text 提示的字符串
     */
    private void showMessage(final String text) {
        readerActivity.runOnUiThread(new Runnable() {
            public void run() {
                Toast.makeText(readerActivity, text, Toast.LENGTH_LONG).show();
            }
        });
    }

    /** 删除标记
     */
    public void deleteStress(Stress stress) {
        TextStress textStress = loadTextStress(stress.getNumber());
        deleteTextStress(textStress);
        deleteStressFromDB(stress);
        stress.deleted = 1;
        saveOrUpdateStress(stress);
    }

    /**
     * Memory and the current page are updated at once; persistence happens later on a background
     * thread.
     */
    public void saveStress(Stress stress) {
        addTextStress(stress);
        saveOrUpdateStress(stress);
    }

    /**
     * Each call starts its own thread, so two quick saves have no guaranteed order. After
     * bookStressService.save, an id of -1 skips local storage and the timestamp. Otherwise deleted
     * decides between delete and save, and modifyTime becomes the sync time under bookKey. id and
     * modifyTime are unboxed, so both must be non-null.
     */
    private void saveOrUpdateStress(Stress stress) {
        final Stress s = stress;
        Thread t = new Thread() {
            public void run() {
                bookStressService.save(s);
                if (s.id.longValue() == -1L) {
                    return;
                }
                if (s.deleted == 1) {
                    bookStoreService.deleteStress(s);
                } else {
                    bookStoreService.saveStress(s);
                }

                SharedPreferenceService sharedPreferenceService = new SharedPreferenceService(readerActivity);
                sharedPreferenceService.putValue(bookKey, s.modifyTime.longValue());
            }
        };
        t.start();
    }

    /**
     * Reads the last sync time (0 when none is stored) and asks bookStressService for the user's
     * stresses changed since then. It then loads the local stresses into memory and repaints.
     */
    public void loadStress() {
        long lastUploadRecordUpdateTime = sharedPreferenceService.getValue(bookKey, 0L);

        String bookId = bookEntity.bookId;

        bookStressService.loadStressesForUser(bookId, lastUploadRecordUpdateTime);
        loadLocalStress();
    }

    private void loadLocalStress() {
        String bookId = bookEntity.bookId;
        String userId = readerSDKParameterInfo.userId;
        loadStressToView(userId, bookId);
        getReaderUIInterface().getReadAreaInterface().repaint();
    }

    /**
     * Parses a sync response. When "data" is present, its lastUpdateTimes replaces the stored sync
     * time before the list is processed. Each bookMarkList entry becomes a Stress that is saved to
     * or deleted from the local store only, not from memory. A missing or empty list ends early; a
     * JSON error stops the loop and keeps the entries already stored.
     */
    public void updateStressData(String bookStress) {
        try {
            JSONObject jsonObject = new JSONObject(bookStress);

            if (!jsonObject.isNull("data")) {
                JSONObject dataObject = jsonObject.getJSONObject("data");
                long lastUploadRecordUpdateTime = dataObject.getLong("lastUpdateTimes");
                sharedPreferenceService.putValue(bookKey, lastUploadRecordUpdateTime);

                if (!dataObject.isNull("bookMarkList")) {
                    JSONArray bookStressArray = dataObject.getJSONArray("bookMarkList");
                    if (bookStressArray == null) {
                        return;
                    }
                    int length = bookStressArray.length();
                    if (length == 0) {
                        return;
                    }
                    for (int i = 0; i < length; i++) {
                        JSONObject bookStressJsonObject = (JSONObject) bookStressArray.get(i);
                        Stress stress = new Stress();

                        stress.id = bookStressJsonObject.getLong("id");
                        long stressType = bookStressJsonObject.getLong("type");
                        // The JSON type arrives as a long and is narrowed to int for
                        // StressType.valueOf.
                        stress.stressType = Stress.StressType.valueOf(Long.valueOf(stressType).intValue());
                        stress.userId = bookStressJsonObject.getString("userID");
                        stress.deleted = bookStressJsonObject.getInt("deleted");
                        stress.bookId = bookStressJsonObject.getString("bookID");
                        stress.commentContent = bookStressJsonObject.getString("extension");
                        stress.content = bookStressJsonObject.getString("content");

                        int endParagraph = bookStressJsonObject.getInt("endParagraph");
                        int endElement = bookStressJsonObject.getInt("endElement");
                        stress.textEnd = new Position(endParagraph, endElement);

                        int startParagraph = bookStressJsonObject.getInt("startParagraph");
                        int startElement = bookStressJsonObject.getInt("startElement");
                        stress.textStart = new Position(startParagraph, startElement);

                        updateStressData(stress);

                    }
                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * deleted == 1 removes the stress from the local store; any other value saves it.
     */
    private void updateStressData(Stress stress) {
        if (stress.deleted == 1) {
            bookStoreService.deleteStress(stress);
        } else {
            bookStoreService.saveStress(stress);
        }
    }

    /**
     * Parses in OtherConfig mode with every read-area config. A nonzero result is only logged, and
     * catalog and pages are left as they are.
     */
    private void loadOtherConfigBookData() {
        FormatPlugin formatPlugin = PluginService.Instance(dataPaths).getPlugin(bookEntity.path);
        if (formatPlugin == null) {
            return;
        }
        Map readAreaConfigMap =  ConfigServiceHandler.Instance().getReadAreaConfigMap();
        BookModel.createModel(bookModel, ParserStatus.OtherConfig.getValue(), formatPlugin, ReaderService.getCharWidthMap(), readAreaConfigMap, "book");
        if (bookModel.getResult() != 0) {
            Log.d(TAG, "data result : " + bookModel.getResult());
            return;
        }
    }

    /**
     * Returns -1 without a plugin, otherwise the createModel result (0 on success). It re-parses
     * in FollowPartParseOther mode for the active config only, re-paginates and updates the page
     * total. It then swaps the catalog roots, publishes the new one, repaints, and clears the old
     * tree, which is now the working root, to free memory.
     */
    private int loadAllBookData() {
        FormatPlugin formatPlugin = PluginService.Instance(dataPaths).getPlugin(bookEntity.path);
        if (formatPlugin == null) {
            return -1;
        }
        bookModel.currentCatalogRoot = bookModel.operIngCatalogRoot;
        Map readAreaConfigMap =  ConfigServiceHandler.Instance().getReadAreaConfigMap();
        String currentReadAreaConfigKey = ConfigServiceHandler.Instance().getCurrentReadAreaConfigKey();
        ReadAreaConfig readAreaConfig = (ReadAreaConfig) readAreaConfigMap.get(currentReadAreaConfigKey);
        Map tempReadAreaConfigMap = new HashMap<>();
        tempReadAreaConfigMap.put(currentReadAreaConfigKey, readAreaConfig);
        bookModel.resetCatalog();

        BookModel.createModel(bookModel, ParserStatus.FollowPartParseOther.getValue(), formatPlugin, ReaderService.getCharWidthMap(), tempReadAreaConfigMap, "book");
        int result = bookModel.getResult();
        if (result != 0) {
            Log.d(TAG, "data result : " + result);
            return result;
        }

        PageService.Instance().getPage(bookModel, currentReadAreaConfigKey);
        PageIndexService.setTotalPageNum(PageService.Instance().getTotalPageCount());

        Catalog catalog = bookModel.catalogRoot;
        bookModel.catalogRoot = bookModel.operIngCatalogRoot;
        bookModel.operIngCatalogRoot = catalog;
        getReaderUIInterface().updateCatalog(bookModel.catalogRoot);
        getContentReadInterface().repaint();
        bookModel.operIngCatalogRoot.clearSubTree(); //内存释放
        return 0;
    }

    public void resetPage() {

        getContentReadInterface().resetPage();
    }

    /**
     * Assumes the active read service is a ReaderServiceFinal; installing another
     * AbstractReadService through setView would make this cast throw.
     */
    public ReaderServiceFinal getReaderServiceFinal() {
        return (ReaderServiceFinal)getReadService();
    }

    /**
     * A later call with the same start index replaces the earlier catalog.
     */
    public void setCatalog(int start, Catalog catalog) {
        pageIndexCatalogMap.put(start, catalog);
    }

    public Catalog getCatalog(int readingPageIndex) {
       return pageIndexCatalogMap.get(readingPageIndex);
    }

    public final void deleteStressFromDB(Stress stress) {
        bookStoreService.deleteStress(stress);
    }

    /**
     * Uses the current page from PageIndexService and returns an empty list when that page is not
     * cached or holds no stresses. Entries without a Stress are skipped, and only BookMark types
     * are kept.
     */
    public List<AbstractTextStressBase> loadBookMarkCurrentPage() {
        List<AbstractTextStressBase> bookMarkStress = new ArrayList<AbstractTextStressBase>();
        int pageIndex = PageIndexService.getCurrentPageIndex();
        TextPage textPage = getReaderServiceFinal().getPage(pageIndex);
        if (textPage == null) {
            return bookMarkStress;
        }

        List<AbstractTextStressBase> textStresses = textPage.stressList;
        if (textStresses.size() == 0) {
            return bookMarkStress;
        }
        for (AbstractTextStressBase textStress : textStresses) {
            Stress stress = textStress.getStress();
            if (stress == null) {
                continue;
            }
            if (stress.stressType == Stress.StressType.BookMark) {
                bookMarkStress.add(textStress);
            }
        }

        return bookMarkStress;
    }

    /**     新增文本盖印信息到内存，并加入当前页
     *
     * @param stress 新增的盖印信息
     */
    public void addTextStress(Stress stress) {
        // Registers the wrapper in memory first, then shows it on the current page.
        TextStress textStress = addTextStressToMemory(stress);
        getReaderServiceFinal().addTextStressToCurrentTextPage(textStress);
    }

    /**     新增文本盖印信息到内存
     *
     * @param stress 新增的盖印信息
     */
    private synchronized TextStress addTextStressToMemory(Stress stress) {
        TextStress textStress = new TextStress(readerServiceFinal, stress);
        getReaderServiceFinal().addTextStressToMemory(textStress);
        return textStress;
    }

    public void modifyTextStressMemory(Stress stress) {
        getReaderServiceFinal().modifyStress(stress);
    }

    private void deleteTextStress(AbstractTextStressBase textStress) {
        getReaderServiceFinal().deleteStress(textStress);
    }

    public TextStress loadTextStress(Long number) {
        return getReaderServiceFinal().loadTextStress(number);
    }

    /**
     * Loads the six stress types in this fixed order, each fully paged, into memory only.
     */
    private void loadStressToView(String userId, String bookId) {
        loadStress(Stress.StressType.StressLine, bookId, userId);
        loadStress(Stress.StressType.Stress, bookId, userId);
        loadStress(Stress.StressType.StressNote, bookId, userId);
        loadStress(Stress.StressType.StressComment, bookId, userId);
        loadStress(Stress.StressType.BookMark, bookId, userId);
        loadStress(Stress.StressType.correct, bookId, userId);
    }

    /**
     * Requests batches from the store and advances the query with next() after each non-empty
     * batch; the first empty batch ends the loop. Each stress is wrapped in a TextStress in memory
     * and not added to a page.
     */
    private void loadStress(Stress.StressType stressType, String bookId, String userId) {
        StressQueryParameter stressQueryParameter = new StressQueryParameter(
                userId, bookId, stressType, 20, 0
        );
        List<Stress> list;
        while (!(list = bookStoreService.loadStresses(stressQueryParameter)).isEmpty()) {
            for (Stress s : list) {
                addTextStressToMemory(s);
            }
            stressQueryParameter = stressQueryParameter.next();
        }
    }

    public void showBookTextView() {
        setView(readerServiceFinal);
    }

    /**
     * Null is ignored so the current view stays. The repaint happens only when the UI exposes a
     * read area.
     */
    protected final void setView(AbstractReadService view) {
        if (view == null) {
            return;
        }
        readService = view;
        ReadAreaInterface readAreaInterface = getContentReadInterface();
        if (readAreaInterface != null) {
            readAreaInterface.repaint();
        }
    }

    public BookStressService getBookStressService(){
        return bookStressService;
    }

    public final AbstractReadService getReadService() {
        return readService;
    }

    /**
     * Re-applies the current read service, which triggers a repaint if a read area exists.
     */
    public final void initWindow() {
        setView(readService);
    }

    public AtomicBoolean getWordSettingFinished() {
        return wordSettingFinished;
    }

    /**
     * Sets the flag before posting the progress hide to the UI thread.
     */
    public void showWordSetting() {
        wordSettingFinished.set(true);
        readerActivity.runOnUiThread(new Runnable() {
                public void run() {
                    getReaderUIInterface().hideParserProgress();
                }
            });

    }

    /**
     * Without a UI, tasks run synchronously through the fallback executor.
     */
    public SynchronousExecutor createExecutor(String message) {
        if (readerUIInterface != null) {
            return readerUIInterface.createExecutor(message);
        } else {
            return myDummyExecutor;
        }
    }

    public final ReadAreaInterface getContentReadInterface() {
        return readerUIInterface != null ? readerUIInterface.getReadAreaInterface() : null;
    }

    /**
     * Popups are refreshed after each repaint so their placement follows the redrawn content.
     */
    public final void onRepaintFinished() {
        popupService.updatePopup();
    }

    /**
     * Returns 0 when no UI is attached.
     */
    public int getBatteryLevel() {
        return readerUIInterface != null ? readerUIInterface.getBatteryLevel() : 0;
    }

    public String getCurrentShowImagePath() {
        return currentShowImagePath;
    }

    public void setCurrentShowImagePath(String path) {
        currentShowImagePath = path;
    }

    public ReadAreaInterface getReadAreaInterface() {
        if (readerUIInterface != null) {
            return readerUIInterface.getReadAreaInterface();
        }
        return null;
    }

    public ReaderUIInterface getReaderUIInterface() {
        return readerUIInterface;
    }

    public Stress getStressById(String userId, String stressId) {
        return null;
    }

    public final void initPopup(RelativeLayout layout) {
        popupService.init(layout);
    }

    public final boolean isActivePopup() {
        return popupService.isActivePopup();
    }

    public final AbstractPopupPanel getActivePopup() {
        return popupService.getActivePopup();
    }

    public final AbstractPopupPanel getPopupById(String id) {
        return popupService.getPopupById(id);
    }

    public final void hideActivePopup() {
        popupService.hideActivePopup();
    }

    public final void showSelectionDeletePanel(AbstractTextStressBase abstractTextStress, ElementArea elementArea) {
        readerActivity.showSelectionDeletePanel(abstractTextStress, elementArea);
    }

    public final void showPopup(String id) {
        popupService.showPopup(id);
    }

    public final Collection<AbstractPopupPanel> popupPanels() {
        return popupService.popupPanels();
    }

    public void putPopup(String id, AbstractPopupPanel panel) {
        popupService.putPopup(id, panel);
    }

    public static Typeface getTypeface() {
        return typeface;
    }

    public static void setTypeface(Typeface typeface) {
        ReaderService.typeface = typeface;
    }

    /**
     * Unlike bookKey, the parts are joined with dashes; both keys live in the same shared
     * preferences.
     */
    private String makeTypeFaceKey() {
        String appId = readerSDKParameterInfo.appId;
        String userId = readerSDKParameterInfo.userId;
        String bookId = bookEntity.bookId;
        return appId + "-" + userId + "-" + bookId;
    }

    /**
     * Order of choice: the font saved for this app, user and book; otherwise the existing static
     * typeface; otherwise the bundled "yahei.ttf" asset.
     */
    private void initTypeFace() {
        String key = makeTypeFaceKey();
        String typeFile = sharedPreferenceService.getValue(key, (String)null);
        if (null != typeFile) {
            Typeface typeface = Typeface.createFromAsset(readerActivity.getAssets(), typeFile);
            if (typeface != null) {
                setTypeface(typeface);
                return;
            } else {
                Log.d(TAG, "Typeface file : " + typeFile + " load fail !!");
            }
        }
        if (getTypeface() != null) {
            return;
        }

        Typeface typeface = Typeface.createFromAsset(readerActivity.getAssets(), "yahei.ttf");
        if (typeface != null) {
            setTypeface(typeface);
            return;
        }
    }

    /**
     * Null is ignored. On success the font becomes global, the read area repaints (it must exist),
     * and the file name is saved under the per-book key so initTypeFace restores it on the next
     * open.
     */
    public void setRunningTypeface(String typeFile) {
        if (typeFile == null) {
            return;
        }
        Typeface typeface = Typeface.createFromAsset(readerActivity.getAssets(), typeFile);
        if (typeface != null) {
            setTypeface(typeface);
            getReadAreaInterface().repaint();
            String key = makeTypeFaceKey();
            sharedPreferenceService.putValue(key, typeFile);
        } else {
            Log.d(TAG, "Typeface file : " + typeFile + " load fail !!");
        }
    }

    /**
     * Set by openBook from the config's decrypt flag before the engine starts.
     */
    native private void setDecrypt (final int enableDecrypt);

    public static void decrypt(String path, String outPath) {
        Log.d("decrypt", "decrypt");
        ReaderDeveloperService.getInstance().decrypt(path, outPath);
    }

    /**
     * Static, so it builds its own BookStoreService from the context. It returns when no entity
     * matches the book id. Otherwise it asks native code to drop the parsed cache in the temp
     * directory and then deletes the numbered block files.
     */
    public static void clearBookParsedCache(Book book, Context context) {
        BookStore bookStore = new BookStoreService(context);
        BookEntity bookEntity = bookStore.getBookByBookId(book.id);
        if (bookEntity == null) {
            return;
        }
        String tempDirectory = PathService.getDataPathInfo(context).tempDirectory();
        deleteParsedCache(bookEntity.path, tempDirectory);
        deleteCacheFile(tempDirectory, bookEntity.path);
    }

    native private static void deleteParsedCache(String path, String dataDirectory);

    /**
     * Tries blocks 0, 1, 2 and so on until the first missing file. If blocks 0 to 2 exist, it
     * deletes three files and stops at 3; a gap ends the sweep early. The delete result is
     * ignored, so a file that cannot be deleted still advances the count.
     */
    private static void deleteCacheFile(String prefix, String fullPath) {
        FileNameService fileNameService = new FileNameService();
        String fileName = fileNameService.getFileName(fullPath);
        int blockCount = 0;
        String extension = "book";
        File file;
        while (true) {
            file = new File(CharBlockCachedStorage.makeFileName(prefix, "." + extension, fileName, blockCount));
            if (!file.exists()) {
                return;
            }
            file.delete();
            ++blockCount;
        }
    }

    public void exitReader() {
        readerActivity.exitReader();
    }

    /**
     * One static map for the whole process, given to every createModel call.
     */
    public static Map<Integer, Map<Integer, Integer>> getCharWidthMap() {
        return TEXTSIZE_CHAR_WIDTH_MAP;
    }

    public ParserStatus getParserStatus() {
        return parserStatus;
    }

    /**
     * 调试日志方法
     */
    native private void debug(int info);
    native private void debugSerial(int number);
    native private void debugPageRowContent(int number);
    native private void debugPageContent(int number, int index);
    native private void debugHtmlFileName(int number);
    native private void debugNetWork(int number);
    native private void debugEnvironment(int number);

    /**
     * getValue, not the ordinal, is what createModel receives, and the declaration order does not
     * follow the values. openBookForReading starts with All or Part, the Part thread later sets
     * FinishedPart, and FollowPartParseOther and OtherConfig are the modes of the two background
     * parses.
     */
    public enum ParserStatus {
        FinishedPart(10),
        All(0),
        Part(1),
        FollowPartParseOther(2),
        OtherConfig(100);

        ParserStatus(int value) {
            this.value = value;
        }

        private int value;

        public int getValue() {
            return value;
        }
    }

}
