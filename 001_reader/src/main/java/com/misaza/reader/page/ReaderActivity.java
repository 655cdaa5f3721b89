/*
 * Hosts the reading screen. It builds the book and caller parameters from the launching intent's
 * extras or from a saved bundle, sets up a full-screen portrait window, the page view, a side
 * drawer and a set of popups held by a ReaderService, and then, on each start, runs a loading job
 * that configures screen metrics, fills the shared character-width cache and opens the book. Most
 * methods use the ReaderService, the page view and the drawer fragment, so setLayout and
 * initComponet in onCreate have to run before onStart or any popup method. Two receivers are
 * registered in onResume and removed in onPause; they repaint the page on every minute tick and on
 * every battery change.
 */
package com.misaza.reader.page;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.app.base.common.util.Size;
import com.app.base.exception.DeviceException;
import com.app.base.service.android.AndroidAppService;
import com.app.base.service.android.AndroidInfoService;
import com.app.base.service.android.BrightnessService;
import com.misaza.reader.data.DataPaths;
import com.misaza.reader.data.PathService;
import com.misaza.reader.data.bookmodel.BookEntity;
import com.misaza.reader.data.bookmodel.Catalog;
import com.misaza.reader.data.converter.TestTxt;
import com.misaza.reader.page.action.ActionService;
import com.misaza.reader.page.service.ReaderDeveloperService;
import com.misaza.reader.page.service.ReaderService;
import com.misaza.reader.page.service.TextStress;
import com.misaza.reader.page.ui.ReadAreaView;
import com.misaza.reader.page.ui.monindicator.MonIndicator;
import com.misaza.reader.page.ui.popup.CommonPublishPopup;
import com.misaza.reader.page.ui.popup.FeedBackPopup;
import com.misaza.reader.page.ui.popup.ImagePopup;
import com.misaza.reader.page.ui.popup.MenuPopup;
import com.misaza.reader.page.ui.popup.NotePopup;
import com.misaza.reader.page.ui.popup.PopupPanel;
import com.misaza.reader.page.ui.popup.SelectionDeletePopup;
import com.misaza.reader.page.ui.popup.SelectionPopup;
import com.misaza.reader.page.ui.popup.WordPopup;
import com.misaza.reader.sdk.Book;
import com.misaza.reader.sdk.SDKParameterInfo;
import com.misaza.reader.service.bookservice.BookStoreService;
import com.misaza.reader.service.bookservice.Stress;
import com.misaza.reader.service.configservice.ConfigCoreService;
import com.misaza.reader.service.configservice.ConfigServiceHandler;
import com.misaza.reader.service.configservice.ReadAreaConfig;
import com.misaza.reader.service.text.paint.MeasureTextService;
import com.misaza.reader.service.text.paint.ReadAreaInterface;
import com.misaza.reader.service.text.struct.entity.ElementArea;
import com.misaza.reader.service.text.struct.mark.AbstractTextStressBase;
import com.misaza.reader.utils.UIMessageUtil;
import com.misaza.reader.utils.UIUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

public final class ReaderActivity extends FragmentActivity implements
		ReaderUIInterface,
		NavigationDrawerFragment.NavigationDrawerCallbacks
{

	public static final String Tag = ReaderActivity.class.getName();

	private NavigationDrawerFragment mNavigationDrawerFragment;
	/**
	 * Replaced in onCreate. Its appId, appKey, userId and userName are written out in
	 * onSaveInstanceState so that a recreated activity gets the same caller parameters, and userId
	 * keys the ConfigCoreService.
	 */
	private SDKParameterInfo sdkParaInfo = new SDKParameterInfo();

	/**
	 * Last level reported by a BATTERY_CHANGED broadcast and returned by getBatteryLevel; it stays
	 * 0 until the first broadcast arrives after onResume.
	 */
	private int myBatteryLevel;
	private ReadAreaView readAreaView;
	private RelativeLayout rootView;

	private BroadcastReceiver batteryInfoReceiver = new BroadcastReceiver()
	{
		public void onReceive(Context context,
				Intent intent) {
			// A broadcast with no "level" extra gives 100; the repaint then draws the page with
			// the new value.
			ReaderActivity.this.myBatteryLevel = intent.getIntExtra("level", 100);
			ReaderActivity.this.getReadAreaInterface().repaint();
		}
	};

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saves under the same keys that onCreate reads back. The book fields come from the entity
		// held by readerService's book model, not from the Book the activity was launched with.
		outState.putString("READER_APP_ID", sdkParaInfo.appId);
		outState.putString("READER_APP_KEY", sdkParaInfo.appKey);
		outState.putString("userId", sdkParaInfo.userId);
		outState.putString("userName", sdkParaInfo.userName);
		outState.putString("bookId", readerService.bookModel.bookEntity.bookId);
		outState.putString("bookName", readerService.bookModel.bookEntity.bookName);
		outState.putString("path", readerService.bookModel.bookEntity.path);
		outState.putString("type", readerService.bookModel.bookEntity.type);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		long oldTime = System.currentTimeMillis();
	
		sdkParaInfo = new SDKParameterInfo();
		// On recreation the Book is rebuilt from the saved entity fields, so its path is the
		// stored file path, for example the converted file of a TXT book, and its type is parsed
		// from the entity's type string.
		if(savedInstanceState != null) {
			sdkParaInfo.appId = savedInstanceState.getString("READER_APP_ID");
			sdkParaInfo.appKey = savedInstanceState.getString("READER_APP_KEY");
			sdkParaInfo.userId = savedInstanceState.getString("userId");
			sdkParaInfo.userName = savedInstanceState.getString("userName");
			book = new Book();
			book.id = savedInstanceState.getString("bookId");
			book.bookName = savedInstanceState.getString("bookName");
			book.path = savedInstanceState.getString("path");
			String bookType = savedInstanceState.getString("type");
			book.bookType = Book.toBookType(bookType);
		} else {
			// On first launch the intent must carry a serialized Book under "bookKey". Anything
			// else shows an error and finishes before any window or service setup runs.
			Bundle b = getIntent().getExtras();
			Object bookO = b.getSerializable("bookKey");
			if (bookO instanceof Book) {
				this.book = ((Book) bookO);
			} else {
				UIMessageUtil.showErrorMessage(this, "book 参数不对");
				finish();
				return;
			}
			sdkParaInfo.appId = b.getString("READER_APP_ID");
			sdkParaInfo.appKey = b.getString("READER_APP_KEY");
			sdkParaInfo.userId = b.getString("userId");
			sdkParaInfo.userName = b.getString("userName");
		}

		// setWindowParam calls requestWindowFeature, which Android only accepts before
		// setContentView, so it must stay ahead of setLayout.
		setWindowParam();
		ConfigCoreService.setConfigCoreService(new ConfigCoreService(sdkParaInfo.userId,ReaderApplication.getContext()));
		ReaderDeveloperService.getInstance().init();
		setLayout();
		// initComponet builds popups inside the rootView that setLayout creates, and
		// setReaderBrightness uses the read area view created there.
		initComponet();                    
		brightnessService = new BrightnessService(this);
		setReaderBrightness();
		// A stored orientation overrides the portrait set in setWindowParam, and UNSPECIFIED's
		// value is used when none is stored; onResume forces portrait again on every resume.
		Integer screenOrientation = ConfigServiceHandler.Instance().getScreenOrientation();
		if (screenOrientation == null) {
			screenOrientation = ScreenOrientation.UNSPECIFIED.value;
		}
		setRequestedOrientation(screenOrientation);
		Log.d("aa", "oncreate use time " + (System.currentTimeMillis() - oldTime));
	}

	@Override
	public int getStatusBarHeight() {
		// Looks up the platform's status_bar_height dimension by name and returns 0 when no such
		// resource id is found.
		int height = 0;
		int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (resourceId > 0) {
			height = getResources().getDimensionPixelSize(resourceId);
		}
		return height;
	}
	
	// Caches the measured width of each character 32..253 for every text size 10..149
	private void makeCharWidth() {
		// Fills the static map shared through ReaderService, keyed first by text size and then by
		// character code. Clearing it first means each start rebuilds it: 140 sizes × 222 codes
		// gives 31,080 measure calls, all made inside the loading job in onStart.
		Map<Integer, Map<Integer, Integer>> textWidthMap = ReaderService.getCharWidthMap();
		textWidthMap.clear();
		MeasureTextService measureTextService = new MeasureTextService();
		for(int size = 10; size < 150; size++) {
			Map<Integer, Integer> wordWidthMap = textWidthMap.get(size);
			// The map was just cleared, so this branch runs for every size.
			if(wordWidthMap == null) {
				wordWidthMap = new HashMap<Integer, Integer>();
				textWidthMap.put(size, wordWidthMap);
			}
			Character word = new Character((char)32);
			for(int init = 32; init < 254; init++) {
				word = Character.valueOf((char)init);
				int width = measureTextService.measure(size, String.valueOf(word));
				wordWidthMap.put(init, width);
			}
		}
	}

	private void initConfig() {
		// Stores the screen size in the shared config and initialises the read-area config from
		// the screen density; the loading job runs this before makeCharWidth and openBook.
		AndroidInfoService androidInfo = new AndroidInfoService();
		Size screenSize = androidInfo.getScreenSize(this);
		ConfigServiceHandler.Instance().setScreenSize(screenSize);
		ReadAreaConfig.initReaderAreaConfig(this, androidInfo.getDensity(this));
	}

	protected void onNewIntent(Intent intent) {
		final String action = intent.getAction();
		final Uri data = intent.getData();
		// Intents replayed from the recent-tasks list get default handling. A VIEW intent with the
		// "fbreader-action" scheme passes its encoded scheme-specific part and its fragment to
		// ActionService.runAction; for "fbreader-action:menu#1" these are "menu" and "1".
		if ((intent.getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) != 0) {
			super.onNewIntent(intent);
		} else if (Intent.ACTION_VIEW.equals(action) && (data != null) && "fbreader-action".equals(data.getScheme())) {
			ActionService.runAction(data.getEncodedSchemeSpecificPart(), data.getFragment());
		} else {
			super.onNewIntent(intent);
		}
	}

	protected void onStart() {
		super.onStart();
		// Every start runs the load job through an executor that shows the loading message.
		// Actions are bound to this activity first, then config, the width cache and the book
		// follow in that order within the one job, and initPopup is called once execute returns.
		final ReaderService.SynchronousExecutor executor = createExecutor("加载图书...");
		executor.execute(new Runnable() {
			public void run() {
				ActionService.setActionForInReader(ReaderActivity.this, ReaderActivity.this.readerService);
				initConfig();
				makeCharWidth();
				openBook(book);
			}
		}, null);
		readerService.initPopup(rootView);
	}

	protected void onResume() {
		super.onResume();
		// Forces portrait on every resume, replacing any orientation that onCreate applied from
		// config.
		if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		// Both receivers are registered here and unregistered in onPause, so page repaints from
		// time ticks and battery changes only happen between those two calls.
		IntentFilter timeFilter = new IntentFilter();
		timeFilter.addAction(Intent.ACTION_TIME_TICK);
		registerReceiver(currentTimeReceiver, timeFilter);
		IntentFilter batteryFilter = new IntentFilter("android.intent.action.BATTERY_CHANGED");
		registerReceiver(batteryInfoReceiver, batteryFilter);
	}

	protected void onPause() {
		unregisterReceiver(currentTimeReceiver);
		unregisterReceiver(batteryInfoReceiver);
		super.onPause();
	}

	protected void onStop() {
		// Removes the popup windows known to the reader service before the activity stops.
		PopupPanel.removeAllWindows(readerService, this);
		super.onStop();
	}	
	
	public void showSelectionPanel() {
		// Popups are looked up by the id strings used in initComponet, so initComponet must have
		// run before any show method. This panel is shown before it is placed at the selection.
		SelectionPopup popup = (SelectionPopup) readerService.getPopupById("SelectionPopup");
		readerService.showPopup("SelectionPopup");
		popup.followSelectionCoordinate();
	}


	public void showSelectionDeletePanel(AbstractTextStressBase textStress, ElementArea area) {
		SelectionDeletePopup popup = (SelectionDeletePopup) readerService.getPopupById("SelectionDeletePopup");
		popup.setAbstractTextStress(textStress);
		readerService.showPopup("SelectionDeletePopup");
		popup.followSelectionCoordinate(area);
	}

	/**
	 * Unlike the selection panels, the note popup is positioned and made to follow the selection
	 * before it is shown.
	 */
	public void showNotePanel(TextStress textStress) {
		NotePopup notePopup = (NotePopup) readerService.getPopupById("NoteShowPopup");
		notePopup.setTextStress(textStress);
		notePopup.setPosition(0, 0);
		notePopup.followSelectionCoordinate();
		readerService.showPopup("NoteShowPopup");
	}

	/**
	 * The caller chooses the popup id; initComponet creates a CommonPublishPopup only under
	 * "CommonPublishId".
	 */
	public void showCommentPanel(Stress stress, String popupId) {
		CommonPublishPopup commonPublishPopup = (CommonPublishPopup) readerService.getPopupById(popupId);
		commonPublishPopup.stress = stress;
		commonPublishPopup.setPosition(0, 0);
		readerService.showPopup(popupId);
	}

	public void showImagePanel(ElementArea elementArea) {
		ImagePopup imagePopup = (ImagePopup) readerService.getPopupById("ImagePopup");
		imagePopup.elementArea = elementArea;
		readerService.showPopup("ImagePopup");
		imagePopup.setPosition(0, 0);
	}

	public void showFeedBackPopup() {
		FeedBackPopup popup = (FeedBackPopup) readerService.getPopupById("FeedBackPopup");
		popup.setPosition(0, 0);
		readerService.showPopup("FeedBackPopup");
	}

	public void showWordPanel() {
		WordPopup popup = (WordPopup) readerService.getPopupById("WordPopup");
		popup.setPosition(0, 0);
		readerService.showPopup("WordPopup");
	}

	public void showMenuPanel() {
		MenuPopup popup = (MenuPopup) readerService.getPopupById("MenuPopup");
		popup.setPosition(0, 0);
		readerService.showPopup("MenuPopup");
	}
	/**
	 * Id of the parse progress indicator, resolved by name in setLayout. showParserProgress and
	 * hideParserProgress do nothing while it is 0 or negative.
	 */
	private int parserIndicatorId;

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the active popup if there is one, otherwise an open drawer, and otherwise
		// exits the reader. Every key, Back included, returns false, so the event is left
		// unconsumed.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (readerService.isActivePopup()) {
				readerService.hideActivePopup();
			} else if (mNavigationDrawerFragment.isDrawerOpen()) {
				mNavigationDrawerFragment.close();
			} else {
				exitReader();
			}
		}
		return false;
	}

	public void exitReader() {
		// The reader model is cancelled and the service cleared before finishing; the developer
		// service is shut down last.
		readerService.cancelReaderModel();
		readerService.clear();
		finish();
		ReaderDeveloperService.getInstance().exit();
	}

	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Returns true if the read area view consumes the key-up or else the default handling
		// does; it returns false only when neither does.
		if ((readAreaView == null || !readAreaView.onKeyUp(keyCode, event)) && !super.onKeyUp(keyCode, event)) {
			return false;
		}
		return true;
	}

	final private BroadcastReceiver currentTimeReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			// TIME_TICK is sent once a minute, which keeps any time drawn on the page current.
			if (intent.getAction().equals("android.intent.action.TIME_TICK")) {
				getReadAreaInterface().repaint();
			}
		}
	};

	private BrightnessService brightnessService;

	/**
	 * Used by onStart to run book loading behind the given message.
	 */
	public ReaderService.SynchronousExecutor createExecutor(String info) {
		return UIUtil.createExecutor(this, info);
	}

	public int getBatteryLevel() {
		return myBatteryLevel;
	}

	public ReadAreaInterface getReadAreaInterface() {
		return readAreaView;
	}

	public float getScreenBrightnessSystem() {
		// A negative window screenBrightness means the window follows the system setting; in that
		// case 0.5 is returned, so -1 gives 0.5 while 0.8 gives 0.8.
		float screenBrightnessLabel = getWindow().getAttributes().screenBrightness;
		if(screenBrightnessLabel >= 0) {
			return screenBrightnessLabel;
		}
		return 0.5f;
	}

	private void setLayout() {
		// Layout and view ids are resolved by name through AndroidAppService. The read area view
		// is added to the container, which also becomes the rootView that popups attach to. The
		// drawer starts closed and reports back to this activity.
		AndroidAppService androidRes = new AndroidAppService(this);
		setContentView(androidRes.getLayoutResource("reader_main"));
		RelativeLayout bgLayout = (RelativeLayout) findViewById(androidRes.getIdResource("container"));
		readAreaView = new ReadAreaView(this);
		bgLayout.addView(readAreaView);
		parserIndicatorId = androidRes.getIdResource("parserIndicator");
		rootView = bgLayout;
		int leftId = androidRes.getIdResource("navigation_drawer");
		mNavigationDrawerFragment = (NavigationDrawerFragment) getSupportFragmentManager().findFragmentById(leftId);
		DrawerLayout drawerLayout = (DrawerLayout)findViewById(androidRes.getIdResource("drawer_layout"));
		mNavigationDrawerFragment.setUp(leftId, drawerLayout);
		mNavigationDrawerFragment.close();
		mNavigationDrawerFragment.setmCallbacks(this);
	}

	/**
	 * Drawer item selections are ignored.
	 */
	public void onNavigationDrawerItemSelected(int position) {}

	@Override
	public void initSideListView() {
		// Posts the work to the UI thread, so this method can be called from the loading job's
		// thread.
		runOnUiThread(new Runnable() {
			public void run() {
				mNavigationDrawerFragment.initSideListView();
			}
		});
	}

	@Override
	public void showCatalogPage() {
		// This calls the fragment directly rather than posting to the UI thread, so it has to be
		// called on the UI thread.
		mNavigationDrawerFragment.showCatalogPage();
	}

	@Override
	public void showNotePage() {
		mNavigationDrawerFragment.showNotePage();
	}

	@Override
	public void showBookmarkPage() {
		mNavigationDrawerFragment.showBookmarkPage();
	}

	private ReaderService readerService;

	private void initComponet() {
		// The service is created once per activity instance. Later calls only reinitialise its
		// window and create popups for ids that getPopupById does not find; the two selection
		// popups also build their control panels in rootView, and the note popup starts hidden.
		if(readerService == null) {
			DataPaths dp = PathService.getDataPathInfo(this);
			BookStoreService bookStoreService = new BookStoreService(this);
			readerService = new ReaderService(this, sdkParaInfo, dp, bookStoreService);
		}
		readerService.initWindow();
		if(readerService.getPopupById("ImagePopup") == null) {
			new ImagePopup(readerService, this);
		}
		if(readerService.getPopupById("SelectionDeletePopup") == null) {
			new SelectionDeletePopup(readerService, this).createControlPanel(this, rootView);
		}
		if(readerService.getPopupById("SelectionPopup") == null) {
			new SelectionPopup(readerService,this).createControlPanel(this, rootView);
		}
		if(readerService.getPopupById("NoteShowPopup") == null) {
			new NotePopup(readerService,this).hide_();
		}
		if(readerService.getPopupById("MenuPopup") == null) {
			new MenuPopup(readerService,this);
		}
		if(readerService.getPopupById("CommonPublishId") == null) {
			new CommonPublishPopup("CommonPublishId", readerService,this);
		}
		if(readerService.getPopupById("FeedBackPopup") == null) {
			new FeedBackPopup(readerService,this);
		}
		if(readerService.getPopupById("WordPopup") == null) {
			new WordPopup(readerService,this);
		}
	}

	public void setStatusBarHidden(Boolean value) {
		// value is unboxed, so passing null throws NullPointerException.
		if(value) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		} else {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
	}

	private void setWindowParam() {
		// Lets the window extend past the screen decorations, removes the title bar and hides the
		// status bar, then requests portrait before any config orientation is applied.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setStatusBarHidden(true);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 1);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	private Book book = null;

	/**
	 * Synchronized on the activity, so two load jobs never run it at the same time. A missing file
	 * shows an error and stops. A book with no stored entity for its id is saved and then read
	 * back, so readerService.openBook always receives the stored entity.
	 */
	private synchronized void openBook(Book book) {
		File bookFile = new File(book.path);
		if(!bookFile.exists()) {
			Log.i(Tag, "文件不存在");
			UIMessageUtil.showErrorMessage(this, "fileNotFound", book.path);
			return;
		}

		BookEntity bookEntity = readerService.getBookByBookId(book.id);
		if(bookEntity == null) {
			// A TXT book is first converted into a file under the device download path, and
			// book.path is switched to that file so the saved entity points at it. Conversion
			// exceptions are only logged; they leave epubPath null, which reaches the error below.
			if(book.bookType == Book.BookType.TXT) {
				AndroidInfoService androidInfo = new AndroidInfoService();
				String path = null;
				try {
					path = androidInfo.getDownLoadPath(getApplicationContext());
				} catch (DeviceException e) {
					e.printStackTrace();
					UIMessageUtil.showErrorMessage(this, "TXT 转换失败");
					return;
				}
				TestTxt testTxt = new TestTxt();
				String epubPath = null;
				try {
					epubPath = testTxt.txtToEpub(book.path, path);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				if(epubPath == null) {
					UIMessageUtil.showErrorMessage(this, "TXT 转换失败");
					return;
				}
				book.path = epubPath;
			}
			bookEntity = new BookEntity();
			bookEntity.bookId = book.id;
			bookEntity.bookName = book.bookName;
			bookEntity.path = book.path;
			String type = getBookType(book.bookType);
			bookEntity.type = type;
			bookEntity.times = System.currentTimeMillis();
			readerService.saveBook(bookEntity);
			bookEntity = readerService.getBookByBookId(book.id);
		}
		readerService.openBook(bookEntity);
	}

	private String getBookType(Book.BookType bookType) {
		// Returns "ePub" for every type, so converted TXT books are stored with that type string
		// too.
		if(bookType == Book.BookType.EPUB) {
			return "ePub";
		}
		return "ePub";
	}

	private void setReaderBrightness() {
		// Applies the brightness stored in config to the read area view.
		Integer screenBrightness = ConfigServiceHandler.Instance().getScreenBrightness();
		getReadAreaInterface().setScreenBrightness(screenBrightness);
	}

	public BrightnessService getBrightnessService() {
		return brightnessService;
	}

	@Override
	public void updateCatalog(final Catalog root) {
		// Runs on the UI thread. The page-index-to-catalog map in ReaderService is cleared before
		// the new root goes to the drawer, and the drawer update is skipped if no drawer fragment
		// has been set.
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				ReaderService.Instance().clearPageIndexCatalogMap();
				if (mNavigationDrawerFragment != null) {
					mNavigationDrawerFragment.updateCatalog(root);
				}
			}
		});
	}

	@Override
	public void showParserProgress() {
		if(parserIndicatorId <= 0) {
			return ;
		}
		// Brought to the front of its parent so it draws above its siblings while parsing runs.
		MonIndicator monIndicator = ((MonIndicator) findViewById(parserIndicatorId));
		monIndicator.bringToFront();
		monIndicator.setVisibility(View.VISIBLE);
	}

	@Override
	public void hideParserProgress() {
		if(parserIndicatorId <= 0) {
			return ;
		}
		((MonIndicator) findViewById(parserIndicatorId)).setVisibility(View.INVISIBLE);
	}

}
