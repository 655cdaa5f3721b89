/*
 * A page view that draws reader pages from bitmaps kept by BitmapManagerImpl and turns touches
 * into page turns. When idle, onDraw paints the current page's bitmap and starts a thread that
 * prepares the next and previous pages. While the AnimationProvider is running, onDraw steps and
 * draws the animation instead. Touches drive a pending-press and long-click state that forwards
 * press, move, tap, release and long-press events to the read service held by ReaderService. Tap
 * and fling turns report the target page, shift the bitmap cache and preload the neighbouring page
 * on a new thread. The animation provider is rebuilt whenever the configured animation type
 * changes.
 */
package com.misaza.reader.page.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;

import com.app.base.common.util.Size;
import com.misaza.reader.common.ViewService;
import com.misaza.reader.page.ReaderActivity;
import com.misaza.reader.page.animation.AnimationProvider;
import com.misaza.reader.page.animation.ShiftAnimationProvider;
import com.misaza.reader.page.animation.SimulationProvider;
import com.misaza.reader.page.animation.SlideAnimationProvider;
import com.misaza.reader.page.service.ReaderService;
import com.misaza.reader.sdk.AnimationType;
import com.misaza.reader.service.BitmapManagerImpl;
import com.misaza.reader.service.configservice.ConfigServiceHandler;
import com.misaza.reader.service.configservice.ReadAreaConfig;
import com.misaza.reader.service.text.AbstractReadService;
import com.misaza.reader.service.text.PageIndexService;
import com.misaza.reader.service.text.paint.Direction;
import com.misaza.reader.service.text.paint.PaintService;
import com.misaza.reader.service.text.paint.ReadAreaInterface;

public class ReadAreaView extends View implements ReadAreaInterface,
		View.OnLongClickListener {
	/**
	 * Nullable. When set, it drives getScreenBrightness and is passed to every animator.init call.
	 */
	protected Integer colorLevel; // 亮度配置
	private static final String TAG = "ReadAreaView";
	private final BitmapManagerImpl bitmapManager = new BitmapManagerImpl(this);
	private final Paint paint = new Paint();
	/**
	 * 重绘标识，为true时在绘制前重新生成当前页图片，避免直接使用缓存
	 */
	private boolean isRepaint = false;

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Nothing is drawn until the configuration handler and its screen size exist.
		if (ConfigServiceHandler.Instance() == null) {
			return;
		}

		Size size = ConfigServiceHandler.Instance().getScreenSize();
		if (size == null) {
			return;
		}
		// The bitmap size follows the configured screen size rather than this view's measured
		// size.
		bitmapManager.setSize(size.width, size.height);

		final AnimationProvider animator = getAnimationProvider();
		if (animator != null && animator.inProgress()) {
			onDrawInScrolling(canvas);
		} else {

			onDrawStatic(canvas);
		}
	}

	long useStart = 0;

	private void onDrawStatic(Canvas canvas) {
		final int index = PageIndexService.getCurrentPageIndex();

		if (isRepaint) // 需要重绘时重新生成当前页
		{
			bitmapManager.prepareBitmap(index);
			isRepaint = false;
		}

		final Bitmap bitmap = bitmapManager.getBitmap(index);

		// A missing bitmap ends the draw early, and no neighbour preloading starts.
		if (bitmap == null) {
			Log.d(TAG, "bitmap == null ");
			return;
		} else {
			canvas.drawBitmap(bitmap, 0, 0, paint);
		}

		// 在后台预先生成前后两页的图片
		final Runnable runnable = new Runnable() {
			// Runs on a new thread on every static draw. The next page is prepared before the
			// previous one.
			public void run() {
				preparePageBitmap(PreparePage.next);
				preparePageBitmap(PreparePage.previous);
			}
		};
		final Thread t = new Thread(runnable);
		t.start();

	}

	private void onDrawInScrolling(Canvas canvas) {
		final AnimationProvider animator = getAnimationProvider();
		// The animation is advanced before it is checked. If this step finishes it, the static
		// branch draws the settled page in the same frame.
		animator.doStep();
		if (animator.inProgress()) {
			animator.draw(canvas);
			if (animator.getMode().auto) {
				// Auto modes request the next frame themselves, so the animation keeps moving
				// without further touches.
				postInvalidate();
			}
		} else {
			onDrawStatic(canvas);
		}
	}

	public enum PreparePage {
		previous, next, current
	}

	private void preparePageBitmap(PreparePage which) {
		if (which == PreparePage.next) {
			final int nextIndex = PageIndexService.getNext();
			// The next page is prepared only when its index is below the page count. For example,
			// with 10 pages, index 10 is skipped.
			if (nextIndex < PageIndexService.getTotalPageNum()) {
				bitmapManager.prepareBitmap(nextIndex);
			}
		} else if (which == PreparePage.previous) {
			final int previousIndex = PageIndexService.getPrevious();

			// A previous index of -1 is skipped.
			if (previousIndex == -1) {
				return;
			}
			bitmapManager.prepareBitmap(previousIndex);

		} else if (which == PreparePage.current) {
			final int currentIndex = PageIndexService.getCurrentPageIndex();
			bitmapManager.prepareBitmap(currentIndex);

		}
	}

	private void init(Context context) {
		setFocusableInTouchMode(true);
		setDrawingCacheEnabled(false);
		setOnLongClickListener(this);
	}

	@Override
	protected void onSizeChanged(final int width, final int height,
			final int oldWidth, final int oldHeight) {
		super.onSizeChanged(width, height, oldWidth, oldHeight);
		final AnimationProvider animator = getAnimationProvider();
		if (animator != null) {
			// A size change stops any running animation.
			animator.terminate();
		}

		// If a touch was in progress, the touch flag is cleared and the read service is told that
		// scrolling ended on the current page.
		if (!myScreenIsTouched) { // 该变量 默认为false
			return;
		}
		final AbstractReadService textView = ReaderService.Instance().getReadService();
		myScreenIsTouched = false;
		textView.onScrollingFinished(PageIndexService.getCurrentPageIndex());
	}

	@Override
	public void repaint() {
		// The flag makes the next onDrawStatic rebuild the current page's bitmap instead of
		// reusing the cached one.
		isRepaint = true;
		postInvalidate();
	}

	/**
	 * 目标点 ，时间， 方向。 点击屏幕左/右半边时向前/向后翻页
	 */
	@Override
	public void singleClickScroll(Point target, int duration, Direction direction) {
		ReaderService.Instance().hideActivePopup();
		final AnimationProvider animator = getAnimationProvider();
		if (animator == null) {
			return;
		}
		final Size areaSize = ConfigServiceHandler.Instance().getScreenSize();
		animator.init(direction, areaSize.width, areaSize.height, colorLevel);
		// The animator is initialised before this check, but a turn already auto-animating ignores
		// the new tap.
		if (animator.inAutoAnimating()) {
			Log.d(TAG, TAG);
			return;
		}

		int index = 0;
		boolean forward = false;
		final ReadAreaConfig info = ConfigServiceHandler.Instance()
				.getReadAreaConfig();
		// The default target is the previous page. A tap right of half the screen width turns
		// forward instead. For example, with screenWidth 1080 the middle is 540, so a tap at x=700
		// goes to the next page.
		index = PageIndexService.getPrevious();

		float middle = info.screenWidth / 2;
		if (target.x > middle) {
			forward = true;
			index = PageIndexService.getNext();
		}

		animator.singleClickScroll(target, duration, forward);

		postInvalidate();

		final AbstractReadService textView = ReaderService.Instance().getReadService();
		// The read service gets the target index as soon as the animation starts, not when it
		// ends.
		textView.onScrollingFinished(index);
		/**
		 * 这里只预加载一页，其它页由ondraw来缓存图片
		 */
		final AnimationProvider.Mode mode = animator.getMode();
		switch (mode) {
		case AutoScrollingForward:
			// In forward mode the cache is shifted on the UI thread. Preparing the new next page
			// and loading the cache for the current index happen on a separate thread.
			bitmapManager.shift(true);// 动画显示，可以看到其中一页移动了，另中一页只需要更新图片。 放在后面操作
			new Thread() {
				@Override
				public void run() {
					preparePageBitmap(PreparePage.next);
					ReaderService.Instance().getReaderServiceFinal()
							.loadCache(PageIndexService.getCurrentPageIndex());
				}
			}.start();
			break;
		case AutoScrollingBackward:
			bitmapManager.shift(false);
			new Thread() {
				@Override
				public void run() {
					preparePageBitmap(PreparePage.previous);
					ReaderService.Instance().getReaderServiceFinal()
							.loadCache(PageIndexService.getCurrentPageIndex());
				}
			}.start();
			break;
		default:
			break;
		}
	}

	@Override
	public void startManualScrolling(Point point, Direction direction) {
		ReaderService.Instance().hideActivePopup();
		final AnimationProvider animator = getAnimationProvider();
		if (animator == null) {
			return;
		}

		final Size areaSize = ConfigServiceHandler.Instance().getScreenSize();
		animator.init(direction, areaSize.width, areaSize.height, colorLevel);
		// Hides the parser progress before a manual drag begins.
		ReaderService.Instance().getReaderUIInterface().hideParserProgress();
		animator.startManualScrolling(point);
		postInvalidate();
	}

	@Override
	public void scrollManuallyTo(Point point) {
		final AbstractReadService textView = ReaderService.Instance().getReadService();
		final AnimationProvider animator = getAnimationProvider();
		if (animator == null) {
			return;
		}

		// The page moves only if the read service allows scrolling to the page this point would
		// lead to.
		if (!textView.canScroll(animator.getPageToScrollTo(point))) {
			return;
		}
		animator.scrollTo(point);
		postInvalidate();
	}

	@Override
	public void startAnimatedScrolling(Point point) {

		// Parser progress stays visible until word setting has finished.
		if (!ReaderService.Instance().getWordSettingFinished().get()) {
			ReaderService.Instance().getReaderUIInterface().showParserProgress();
		} else {
			ReaderService.Instance().getReaderUIInterface().hideParserProgress();
		}

		final AbstractReadService textView = ReaderService.Instance().getReadService();
		final AnimationProvider animator = getAnimationProvider();
		if (animator == null) {
			return;
		}
		if (animator.inAutoAnimating()) {
			return;
		}
		if (!textView.canScroll(animator.getPageToScrollTo(point))) {
			// A turn to a page that cannot be reached is cancelled, not started.
			animator.terminate();
			return;
		}

		animator.startAnimatedScrolling(point);

		postInvalidate();

		// The mode after starting decides the follow-up work. Modes other than the two
		// auto-scrolling ones change neither the page nor the cache.
		final AnimationProvider.Mode mode = animator.getMode();
		switch (mode) {
		case AutoScrollingForward:
			textView.onScrollingFinished(animator.getPageToScrollTo());
			bitmapManager.shift(true);// 动画显示，可以看到其中一页移动了，另中一页只需要更新图片。 放在后面操作
			new Thread() {
				@Override
				public void run() {
					preparePageBitmap(PreparePage.next);
					ReaderService.Instance().getReaderServiceFinal()
							.loadCache(PageIndexService.getCurrentPageIndex());
				}
			}.start();
			break;
		case AutoScrollingBackward:
			textView.onScrollingFinished(animator.getPageToScrollTo());
			bitmapManager.shift(false);
			new Thread() {
				@Override
				public void run() {
					preparePageBitmap(PreparePage.previous);
					ReaderService.Instance().getReaderServiceFinal()
							.loadCache(PageIndexService.getCurrentPageIndex());
				}
			}.start();
			break;
		default:
			break;
		}
	}

	public void computeScroll() {
		// Uses the cached provider field and never builds a new one.
		if (myAnimationProvider == null) {
			return;
		}
		myAnimationProvider.computeScroll();
	}

	public void drawOnBitmap(Bitmap bitmap, int index) {

		// Paints one page into the given bitmap through a PaintService built from the read-area
		// config and the current typeface. It returns silently while no read service exists.
		AbstractReadService textView = ReaderService.Instance().getReadService();
		if (textView == null) {
			return;
		}

		Canvas canvase = new Canvas(bitmap);

		ReadAreaConfig readInfo = ConfigServiceHandler.Instance()
				.getReadAreaConfig();

		Typeface typeface = ReaderService.getTypeface();
		PaintService paintContext = new PaintService(canvase, readInfo,
				typeface);

		textView.paint(paintContext, index);
	}

	/**
	 * Created lazily and reused. It is set to null after an up event without a long press, and
	 * after a cancel.
	 */
	private volatile LongClickRunnable myPendingLongClickRunnable;

	private void postLongClickRunnable() {
		// Resets both flags. The caller sets myPendingPress back to true right after this call, so
		// the order of those two steps matters.
		myLongClickPerformed = false;
		myPendingPress = false;
		if (myPendingLongClickRunnable == null) {
			myPendingLongClickRunnable = new LongClickRunnable();
		}

		postDelayed(myPendingLongClickRunnable,
				ViewConfiguration.getLongPressTimeout());
	}

	public boolean onTouchEvent(MotionEvent event) {
		// With no pages, every event is consumed and ignored.
		if (PageIndexService.getTotalPageNum() == 0) {
			return true;
		}

		final int x = (int) event.getX();
		final int y = (int) event.getY();

		final AbstractReadService textView = ReaderService.Instance().getReadService();

		// Every event is added to the velocity tracker before it is handled.
		acquireVelocityTracker(event);
		VelocityTracker tracker = mVelocityTracker;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			postLongClickRunnable();
			myPendingPress = true;
			myScreenIsTouched = true;
			myPressedX = x;
			myPressedY = y;
			mPointerId = event.getPointerId(0); // 只处理第一个滑动点
			break;
		case MotionEvent.ACTION_MOVE: {
			final int threshold = ViewConfiguration.get(getContext()).getScaledTouchSlop();

			// 水平移动超过一半的 touchSlop 即视为开始拖动
			boolean touchSlopAssumedExceeded = Math.abs(myPressedX - x) > threshold / 2;

			// Once the horizontal move passes half the touch slop (for example slop 16 gives more
			// than 8 px), the long click is cancelled. The press is then reported at the original
			// down point, and later moves are forwarded.
			if (myPendingPress && touchSlopAssumedExceeded) {
				if (myPendingLongClickRunnable != null) {
					removeCallbacks(myPendingLongClickRunnable);
				}
				textView.onFingerPress(new Point(myPressedX, myPressedY));
				myPendingPress = false;
			}

			if (!myPendingPress) {
				textView.onFingerMove(new Point(x, y));
			}

			break;
		}
		case MotionEvent.ACTION_UP:
			// Velocity is measured in pixels per 100 ms for the first pointer. It is stored for
			// getVelocityX and getVelocityY before the tracker is released.
			tracker.computeCurrentVelocity(100);
			velocityX = tracker.getXVelocity(mPointerId);
			velocityY = tracker.getYVelocity(mPointerId);
			releaseVelocityTracker();
			// An up event has three outcomes: a release after a long press, a single tap if no
			// drag started, or else a normal release.
			if (myLongClickPerformed) {
				textView.onFingerReleaseAfterLongPress(new Point(x, y));
			} else {
				if (myPendingLongClickRunnable != null) {
					removeCallbacks(myPendingLongClickRunnable);
					myPendingLongClickRunnable = null;
				}

				if (myPendingPress) {
					textView.onFingerSingleTap(new Point(x, y));
				} else {
					textView.onFingerRelease(new Point(x, y));
				}
			}
			myPendingPress = false;
			myScreenIsTouched = false;

			break;
		case MotionEvent.ACTION_CANCEL:
			releaseVelocityTracker();

			// Cancel clears all press state and the pending long click, then tells the read
			// service.
			myPendingPress = false;
			myScreenIsTouched = false;
			myLongClickPerformed = false;
			if (myPendingLongClickRunnable != null) {
				removeCallbacks(myPendingLongClickRunnable);
				myPendingLongClickRunnable = null;
			}
			textView.onFingerEventCancelled();
			Log.i(TAG, "MotionEvent.ACTION_CANCEL");
			break;

		}
		return true; // 事件始终由本视图消费
	}

	private int mPointerId;
	private VelocityTracker mVelocityTracker;

	public boolean onLongClick(View v) {

		final AbstractReadService textView = ReaderService.Instance().getReadService();
		// Uses the down coordinates. The boolean returned here becomes performLongClick's result,
		// which lets LongClickRunnable set myLongClickPerformed.
		return textView.onFingerLongPress(new Point(myPressedX, myPressedY));
	}

	public ReadAreaView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public ReadAreaView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public ReadAreaView(Context context) {
		super(context);
		init(context);
	}

	@Override
	public void resetPage() {
		bitmapManager.clearBitmap();
	}
	private float velocityX;
	private float velocityY;

	@Override
	public float getVelocityX() {
		return velocityX;
	}

	@Override
	public float getVelocityY() {
		return velocityY;
	}

	private void acquireVelocityTracker(MotionEvent event) {
		if (null == mVelocityTracker) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(event);
	}

	private void releaseVelocityTracker() {
		if (null != mVelocityTracker) {
			mVelocityTracker.clear();
			mVelocityTracker.recycle();
			mVelocityTracker = null;
		}
	}

	private class LongClickRunnable implements Runnable {
		public void run() {
			// Runs after the long-press timeout unless a drag, up or cancel has removed it.
			if (performLongClick()) {
				myLongClickPerformed = true;
			}
		}
	}

	private volatile boolean myPendingPress;
	private volatile boolean myLongClickPerformed;
	private int myPressedX;
	private int myPressedY;

	/**
	 * Set on down. Cleared on up, on cancel and in onSizeChanged.
	 */
	private boolean myScreenIsTouched;

	private AnimationProvider myAnimationProvider;
	private AnimationType animationType;

	// 获取 主文本区的可绘制区域
	public Size getMainTextAreaHeight() {
		ReadAreaConfig sizes = ConfigServiceHandler.Instance().getReadAreaConfig();
		return new Size(sizes.readWidth, sizes.readHeight);
	}

	protected void updateColorLevel() {
		ViewService.setColorLevel(paint, colorLevel);
	}


	@Override
	public final void setScreenBrightness(int percent) {
		((ReaderActivity) getContext()).getBrightnessService().setBrightness(percent);
	}
	@Override
	public final int getScreenBrightness() {
		if (colorLevel != null) {
			final int brightness = colorLevel;
			// Maps colorLevel 96..255 onto 0..25. For example, 255 gives (159*25)/159 = 25.
			return (brightness - 96) * 25 / (255 - 96);
		}
		final Context context = getContext();
		if (!(context instanceof ReaderActivity)) {
			// A context that is not a ReaderActivity gives a fixed 50.
			return 50;
		}
		final float systemBrightness = ((ReaderActivity) context).getScreenBrightnessSystem();
		// Maps system brightness 0.01..1.0 onto 25..100. For example, 1.0 gives 25 + 75 = 100.
		return 25 + (int)((systemBrightness - 0.01f) * 75 / 0.99f);
	}

	@Override
	public void preparePage(int index) {
		// Sizes the cache and prepares the page synchronously on the calling thread.
		Size size = ConfigServiceHandler.Instance().getScreenSize();
		bitmapManager.setSize(size.width, size.height);
		bitmapManager.prepareBitmap(index);
	}

	private AnimationProvider getAnimationProvider() {
		AnimationType type = ConfigServiceHandler.Instance().getAnimationType();
		if(type == null){
			// A missing animation type falls back to the slide animation.
			type = AnimationType.SlideAnimation;
		}
		// The cached provider is reused only while the configured type is unchanged.
		if (myAnimationProvider != null && animationType == type) {
			return myAnimationProvider;
		}

		int animationSpeed = ConfigServiceHandler.Instance().getAnimationSpeed();
		float animationSpeedFactor = ConfigServiceHandler.Instance()
				.getAnimationSpeedFactor();
		 animationType =  type;
		switch (type) {

		case NoneAnimation:
			// With no animation, callers get null and skip every animation step.
			myAnimationProvider = null;
			return null;
		case CurlAnimation:
			myAnimationProvider = new SimulationProvider(bitmapManager,
					animationSpeed, animationSpeedFactor, this);
			break;
		case SlideAnimation:
			myAnimationProvider = new SlideAnimationProvider(bitmapManager,
					animationSpeed, animationSpeedFactor);
			break;
		case ScrollAnimation:
			myAnimationProvider = new ShiftAnimationProvider(bitmapManager,
					animationSpeed, animationSpeedFactor);
			break;
		// An unlisted type keeps whatever provider was there before.
		default:
			break;
		}
		return myAnimationProvider;
	}
}
