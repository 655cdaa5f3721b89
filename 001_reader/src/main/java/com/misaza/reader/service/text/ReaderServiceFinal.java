/*
 * Turns touch gestures on the reading surface into reader actions and shares selection state with
 * AbstractReadPaintService. A single tap first dismisses an open popup, then tries the element
 * under the finger (image viewer, hyperlink, highlight or note), then the middle menu zone, and
 * otherwise turns the page. Press, move and release either drag a selection cursor or drive manual
 * scrolling, and a long press on a word starts a selection. Page turns end in onScrollingFinished,
 * which records the new index in PageIndexService and saves the page start as reading history.
 */
package com.misaza.reader.service.text;

import android.graphics.Point;
import android.os.Bundle;

import com.app.base.service.android.PageStarterService;
import com.misaza.reader.data.snippet.FixedTextSnippet;
import com.misaza.reader.data.snippet.TextSnippet;
import com.misaza.reader.data.textmodel.TextModel;
import com.misaza.reader.page.ImageActivity;
import com.misaza.reader.page.action.ActionService;
import com.misaza.reader.page.service.ReaderService;
import com.misaza.reader.page.service.TextBuildTraverser;
import com.misaza.reader.page.service.TextStress;
import com.misaza.reader.page.service.WordCountTraverser;
import com.misaza.reader.page.ui.popup.AbstractPopupPanel;
import com.misaza.reader.page.ui.popup.PopupPanel;
import com.misaza.reader.page.ui.popup.SelectionPopup;
import com.misaza.reader.sdk.AnimationType;
import com.misaza.reader.service.AndroidResource;
import com.misaza.reader.service.bookservice.Stress;
import com.misaza.reader.service.configservice.ConfigServiceHandler;
import com.misaza.reader.service.configservice.ReadAreaConfig;
import com.misaza.reader.service.text.paint.Direction;
import com.misaza.reader.service.text.paint.PaintEnum;
import com.misaza.reader.service.text.struct.element.TextImageElement;
import com.misaza.reader.service.text.struct.element.TextWordElement;
import com.misaza.reader.service.text.struct.entity.ElementArea;
import com.misaza.reader.service.text.struct.entity.Position;
import com.misaza.reader.service.text.struct.mark.AbstractTextStressBase;

public final class ReaderServiceFinal extends AbstractReadPaintService {
	public final ReaderService readerService;
	public final static int SCROLLBAR_SHOW_AS_FOOTER = 3; // 页尾
	public final static int SCROLLBAR_SHOW_AS_FOOTER_OLD_STYLE = 4; // 页尾[第二种显示样式]
	public final static String DAY = "defaultLight";  //浅色主题
	public final static String NIGHT = "defaultDark";  //深色主题

	public ReaderServiceFinal(final ReaderService readerService) {
		super(readerService);

		this.readerService = readerService;
	}
	public void textModel(TextModel textModel) {
		super.textModel(textModel);
	}

	/**
	 * The branches are tried in a fixed order and each one that acts returns, so a tap is never
	 * handled twice.
	 */
	public void onFingerSingleTap(Point point) {
		// While a popup is open, a tap only closes it and clears the selection, and never reaches
		// the page-turn logic.
		if (readerService.isActivePopup()) {
			readerService.hideActivePopup();
			readerService.getReaderServiceFinal().clearSelection();
			readerService.getContentReadInterface().repaint();
			return;
		}
		ElementArea area = findElementFromPoint(point);
		if (area != null && area.textElement instanceof TextImageElement) {
			if (area.textElement instanceof TextImageElement){
				final TextImageElement imgElement = (TextImageElement) area.textElement;
				// Path and file name are joined with ':' and passed, along with the book name as
				// title, to ImageActivity.
				String imgPath = imgElement.path + ":" + imgElement.fileName;
				PageStarterService pageStarter=new PageStarterService(readerService.getReaderActivity());
				Bundle bundle = new Bundle();
				bundle.putString(ImageActivity.CurrentImagePathKey,imgPath);
				bundle.putString(ImageActivity.ImageTitleKey, readerService.bookModel.bookEntity.bookName);
				pageStarter.nextPage(ImageActivity.class,bundle);
			} else {
				ActionService.runAction("processHyperlink", area);
			}
			return;
		} else if (area != null && area.textElement instanceof TextWordElement) {
			TextWordElement textWordElement = (TextWordElement) area.textElement ;
			// Linked words go to the hyperlink action before any highlight check.
			if (textWordElement.hyperlink != null) {
				ActionService.runAction("processHyperlink", area);
				return;
			} else {
				// A tap on a plain word continues only if it hits a TextStress. Underline and
				// highlight stresses open the delete panel. Note and correction stresses open the
				// note handler only when their comment is not blank. Anything else falls through
				// to the menu and page-turn checks below.
				AbstractTextStressBase stress = null;// 点击想干什么
				stress = findStress(point, area); // 点中了词
				if (stress != null && stress instanceof TextStress){
					Stress status = stress.getStress();
					if (status != null) {
						if (status.stressType == Stress.StressType.StressLine || status.stressType == Stress.StressType.Stress) {
							ReaderService.Instance().showSelectionDeletePanel(stress, area); // 弹出删除选择框 触发模式任然是选择模式
							return;
						}
						if ( status.stressType == Stress.StressType.StressNote || status.stressType == Stress.StressType.correct) {
							String noteContent = status.commentContent;
							if (noteContent != null && !"".equals(noteContent.trim())) {
								ActionService.runAction("handleStress", stress); // 处理笔记
								return;
							}
						}
					}
				}
			}

		}
		
		ReadAreaConfig readAreaConfig = ConfigServiceHandler.Instance().getReadAreaConfig();
		// The read width is split into thirds. Example: readWidth 1080 gives 360, so taps with x
		// from 360 to 720 are menu taps.
		int area1Width = (int)( readAreaConfig.readWidth /3F);
		if (point.x >= area1Width && point.x <= 2 * area1Width) {
			// A middle tap is consumed even when word setting has not finished; the menu just does
			// not open.
			if (ReaderService.Instance().getWordSettingFinished().get()) {
				ActionService.runAction("menuShowPanel", point);//弹出菜单
			}
			return;
		}

		// 需要知道当前是否还是有页面
		float halfWidth = readAreaConfig.screenWidth/2;

		// The page sides are split at half the screen width, not the read width. A negative
		// previous index means the first page, and a next index at or beyond the total means the
		// last page; either way the tap does nothing.
		if (point.x < halfWidth) {
			if (PageIndexService.getPrevious() < 0) {
				return;
			}
		} else {
			if ( PageIndexService.getNext() >= PageIndexService.getTotalPageNum()) {
				return;
			}
		}
		AnimationType type = ConfigServiceHandler.Instance()
				.getAnimationType();
		// The three animated types hand the tap to the view, which scrolls right-to-left when
		// horizontal scrolling is on and upward otherwise. Any other type except NoneAnimation
		// does nothing.
		if (type == AnimationType.SlideAnimation
				|| type == AnimationType.CurlAnimation
				|| type == AnimationType.ScrollAnimation) {
			final Direction direction;
			if (ConfigServiceHandler.Instance().getHorizontalScrolling()) {
				direction = Direction.rightToLeft;
			} else {
				direction = Direction.up;
			}
			final int animationSpeed = ConfigServiceHandler.Instance()
					.getAnimationSpeed();
			readerService.getContentReadInterface().singleClickScroll(point,
					animationSpeed, direction);
		} else if (type == AnimationType.NoneAnimation) {
			// Without animation the page is switched directly, and the bounds are checked again
			// before the switch.
			if (point.x < readAreaConfig.screenWidth/2) {
				int prevPageIndex = PageIndexService.getPrevious();
				if (prevPageIndex < 0 ) {
					return;
				}
				readerService.getReaderServiceFinal().onScrollingFinished(prevPageIndex);
			} else {
				int nextPageIndex = PageIndexService.getNext();
				if ( nextPageIndex >= PageIndexService.getTotalPageNum()) {
					return;
				}
				readerService.getReaderServiceFinal().onScrollingFinished(nextPageIndex);
			}
			// Repaint runs after onScrollingFinished so the redraw follows the recorded page
			// index.
			readerService.getContentReadInterface().repaint();

		}
	}

	public void onFingerDoubleTap(Point point) {
		readerService.hideActivePopup();
	}

	private void startManualScrolling(Point point) {
		final Direction direction;
		if (ConfigServiceHandler.Instance().getHorizontalScrolling()) {
			direction = Direction.rightToLeft;
		} else {
			direction = Direction.up;
		}
		readerService.getContentReadInterface().startManualScrolling(point,
				direction);
		readerService.getContentReadInterface().repaint();
	}

	/**
	 * A selection cursor near the finger takes priority over scrolling. Example: at 320 dpi the
	 * radius is 80 and 6400 is passed as its square.
	 */
	public void onFingerPress(Point point) {
		// 用户想干什么
		// 首先用户停留在选择地点
		float radius = AndroidResource.Instance().getDisplayDPI() / 4;
		Which which = super.findSelectionCursor(point, radius * radius);// 检查一下到底是左面还是右面
		if (which != null) {
			final AbstractPopupPanel popup = readerService.getActivePopup();
			// The selection popup is hidden while a cursor is dragged.
			if (popup != null && popup.getId() == SelectionPopup.ID) {
				readerService.hideActivePopup(); // 取消选择的显示
			}
			moveSelectionCursorTo(which, point);
			return;
		}
		// Without page animation a press starts no manual scroll; the page turns on tap instead.
		if ( ConfigServiceHandler.Instance().getAnimationType() ==  AnimationType.NoneAnimation) {
			return;
		}
		startManualScrolling(point);// 开始手动滚动
	}

	public void onFingerMove(Point point) {
		AbstractPopupPanel activePopup = readerService.getActivePopup();
		// Moves are ignored while a PopupPanel is showing.
		if (activePopup instanceof  PopupPanel && ((PopupPanel) activePopup).getShowStatus()) return;
		Which which = getSelectionCursorInMovement();
		if (which != null) {
			moveSelectionCursorTo(which, point);// 移动到什么位置
			return;
		}
		if ( ConfigServiceHandler.Instance().getAnimationType() ==  AnimationType.NoneAnimation) {
			return;
		}
		readerService.getContentReadInterface().scrollManuallyTo(point);
	}

	public void onFingerRelease(Point point) {
		// Releasing a dragged cursor ends the gesture without starting an animated scroll.
		if (getSelectionCursorInMovement() != null) {
			releaseSelectionCursor();
			return;
		}
		if ( ConfigServiceHandler.Instance().getAnimationType() ==  AnimationType.NoneAnimation) {
			return;
		}
		readerService.getContentReadInterface().startAnimatedScrolling(point);
	}

	protected void moveSelectionCursorTo(Which which, Point point) {
		super.moveSelectionCursorTo(which, point);
	}

	protected Which getSelectionCursorInMovement() {
		return super.getSelectionCursorInMovement();
	}

	/**
	 * Only word elements start a selection. The return value tells the caller whether the press
	 * was consumed.
	 */
	public boolean onFingerLongPress(Point point) {
		ElementArea area = findElementFromPoint(point);
		if (area != null) {
			if (area.textElement instanceof TextWordElement) {
				super.initSelectionParameter(area, point);
				ActionService.runAction("selectionShowPanel");

				return true;
			}
		}
		return false;
	}

	public void onFingerMoveAfterLongPress(Point point) {
		Which which = getSelectionCursorInMovement();
		if (which != null) {
			moveSelectionCursorTo(which, point);
			return;
		}
	}

	/**
	 * When no cursor is being dragged, the hyperlink action runs with no element argument.
	 */
	public void onFingerReleaseAfterLongPress(Point point) {
		if (getSelectionCursorInMovement() != null) {
			releaseSelectionCursor();
			return;
		}
		ActionService.runAction("processHyperlink");
	}

	public void onFingerEventCancelled() {
		if (getSelectionCursorInMovement() != null) {
			releaseSelectionCursor();
		}
	}

	/**
	 * The prepoint is cleared after release, and the selection panel reappears only if at least
	 * one word remains selected.
	 */
	protected void releaseSelectionCursor() {
		super.releaseSelectionCursor();
		super.clearPrePoint();
		if (getCountOfSelectedWords() <= 0)  return;
		ActionService.runAction("selectionShowPanel");
	}

	/**
	 * Returns null unless both selection ends exist. Otherwise the text between them is rebuilt by
	 * traversal, and a snippet fixed to those positions is returned.
	 */
	public TextSnippet getSelectedSnippet() {
		Position startPosition = getSelectionStartPosition();
		Position endPosition = getSelectionEndPosition();
		if (startPosition == null || endPosition == null) {
			return null;
		}
		final TextBuildTraverser builder = new TextBuildTraverser(this);
		builder.traverse(startPosition, endPosition);
		return new FixedTextSnippet(startPosition, endPosition, builder.getText());
	}


	public int getCountOfSelectedWords() {
		final WordCountTraverser counter = new WordCountTraverser(this);
		// An empty selection skips the traversal, so the count is whatever a fresh counter holds.
		if (!super.isSelectionEmpty()) {
			counter.traverse(getSelectionStartPosition(), getSelectionEndPosition());
		}
		return counter.getCount();
	}

	protected Position getSelectionEndPosition() {
		return super.getSelectionEndPosition();
	}

	protected Position getSelectionStartPosition() {
		return super.getSelectionStartPosition();
	}

	protected PaintEnum.ColorAdjustingMode getAdjustingModeForImages() {
		return PaintEnum.ColorAdjustingMode.DARKEN_TO_BACKGROUND;
	}

	/**
	 * Order matters: the superclass finishes its scroll handling, then the global index is
	 * updated, then the page's start position is saved as reading history.
	 */
	public synchronized void onScrollingFinished(int nextPageIndex) {
		super.onScrollingFinished(nextPageIndex);
		PageIndexService.setCurrentPageIndex(nextPageIndex);

		TextPage page = getPage(nextPageIndex);
		ReaderService.Instance().saveBookHistoryPosition(page.wordPositionStart);
	}

}
