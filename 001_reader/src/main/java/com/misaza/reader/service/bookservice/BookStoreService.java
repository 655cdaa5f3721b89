/*
 * Implements the reader's BookStore on local storage by handing each call to one of three services
 * built from the same context. Book and history calls go to BookDBService, mark calls to
 * StressService and style calls to StressStyleService, with argument types adapted where they
 * differ. Remote mark loading, listing all styles and setting a default style throw
 * UnsupportedOperationException. Cover and description are always null.
 */
package com.misaza.reader.service.bookservice;

import android.content.Context;

import com.misaza.reader.data.bookmodel.BookEntity;
import com.misaza.reader.data.bookmodel.BookStore;

import java.util.List;

/**
 * The local store: books and reading histories in Book.db (BookDBService), marks in Stress.db
 * (StressService) and mark styles (StressStyleService).
 */
public class BookStoreService implements BookStore {
	private BookDBService bookDBService;
	private StressService stressService;
	private StressStyleService stressStyleService;

	public BookStoreService(Context context) {
		bookDBService = new BookDBService(context);
		stressService = new StressService(context);
		stressStyleService = new StressStyleService(context);
	}

	@Override
	public void saveBook(BookEntity book) {
		bookDBService.saveBook(book);
	}

	@Override
	public int countBook() {
		return bookDBService.countBook();
	}

	@Override
	public BookEntity.BookReadHistory getBookReadHistory(String bookId, String userId) {
		return bookDBService.getBookReadHistory(bookId, userId);
	}

	@Override
	public void storeBookReadHistory(BookEntity.BookReadHistory history) {
		bookDBService.storeBookReadHistory(history);
	}

	@Override
	public void updateBookReadHistory(BookEntity.BookReadHistory history) {
		bookDBService.updateBookReadHistory(history);
	}

	@Override
	public BookEntity getBookByBookId(String bookId) {
		return bookDBService.getBookByBookId(bookId);
	}

	@Override
	public BookEntity getBookByPath(String path) {
		return bookDBService.getBookByPath(path);
	}

	/**
	 * A book holds no cover address, so there is none to give.
	 */
	@Override
	public String getCoverUrl(BookEntity book) {
		return null;
	}

	/**
	 * A book holds no description, so there is none to give.
	 */
	@Override
	public String getDescription(BookEntity book) {
		return null;
	}

	/**
	 * Remote marks reach the store through the mark server's fetch (BookStressService), not
	 * through this store.
	 */
	@Override
	public List<Stress> loadRemoteStress(String userId, String bookId, String paragraphIndex, String dataType) {
		throw new UnsupportedOperationException();
	}

	/**
	 * One page of the marks of the query's type; an empty list past the last page.
	 */
	@Override
	public List<Stress> loadStresses(StressQueryParameter parameter) {
		return stressService.loadStresses(parameter);
	}

	@Override
	public int loadStressCount(StressQueryParameter parameter) {
		return stressService.loadStressCount(parameter);
	}

	/**
	 * The mark must already have its id (given by the mark server).
	 */
	@Override
	public void saveStress(Stress stress) {
		stressService.saveStress(stress);
	}

	@Override
	public void saveStresses(List<Stress> stresses) {
		// Hands the whole list to the mark service in one call.
		stressService.saveStresss(stresses);
	}

	/**
	 * A mark without an id (its push not answered yet) has no row to delete.
	 */
	@Override
	public void deleteStress(Stress stress) {
		// A mark whose first push failed carries id -1, not null, and so still reaches the mark
		// service.
		if (stress.id == null) {
			return;
		}
		stressService.deleteStress(stress);
	}

	@Override
	public void updateStressComment(Stress stress) {
		stressService.updateStressComment(stress);
	}

	@Override
	public StressStyle getStressStyle(String userId, int styleId) {
		// The style service keys styles by Long, so the int id is widened, e.g. 3 becomes 3L.
		return stressStyleService.getStressStyle(userId, Long.valueOf(styleId));
	}

	/**
	 * The style service lists no styles without a user.
	 */
	@Override
	public List<StressStyle> stressStyles() {
		throw new UnsupportedOperationException();
	}

	@Override
	public void saveStressStyle(StressStyle style) {
		stressStyleService.saveStressStyle(style);
	}

	@Override
	public StressStyle getDefaultStressStyleByDataType(String dataType, Integer userId) {
		// dataType must be a decimal number such as "2", because Long.valueOf throws
		// NumberFormatException on anything else, null included. userId is not passed on, so the
		// default does not depend on the user.
		return stressStyleService.getDefaultStressStyleByDataType(Long.valueOf(dataType));
	}

	/**
	 * The style service keeps no default styles to set.
	 */
	@Override
	public void setDefaultStressStyleByStyleId(String userId, Integer paragraphIndex, Integer elementIndex) {
		throw new UnsupportedOperationException();
	}
}
