/*
 * Serializable record of one book: id, name, file path, type and a time value, plus a nested
 * record of one user's reading position in a book.
 */
package com.misaza.reader.data.bookmodel;

import java.io.Serializable;

public class BookEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	public String bookId = "";
	public String bookName = "";
	public String path = "";
	public String type;
	public Long times;

	public static class BookReadHistory {
		public Integer id;
		public String userId;
		public String bookId;
		public Integer paragraphIndex;
		public Integer elementIndex;
		public long times;
	}
}
