/*
 * Holds one mark's owner, book, kind, text range and comment, plus the server id and the
 * timestamps that BookStressService reads and fills in. getNumber gives a key that exists before
 * the id does.
 */
package com.misaza.reader.service.bookservice;

import com.misaza.reader.service.text.struct.entity.Position;

/**
 * One mark in a book: underline, highlight, note, comment, bookmark, correction and the like.
 * The id is given by the mark server (BookStressService.save), so a new mark has none yet.
 */
public class Stress {

	/**
	 * The kinds of mark. The code of each is the "type" the mark server sends and receives.
	 */
	public enum StressType {
		StressLine(1), Stress(2), StressNote(3), StressComment(4), BookMark(5), correct(6), translateNote(7), shared(8), sound(9);

		private final int value;

		StressType(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}

		/**
		 * Gives the type with the server code value, or null for an unknown code.
		 */
		public static StressType valueOf(int value) {
			// Searches the nine kinds in order. Codes are unique, so the first match is the only
			// one.
			for (StressType type : values()) {
				if (type.value == value) {
					return type;
				}
			}
			return null;
		}
	}

	/**
	 * Null until the mark server answers, and -1 after a failed first push.
	 */
	public Long id;
	public String userId;
	public String bookId;
	public Long styleId;
	public StressType stressType;
	public String content;
	public String commentContent;
	public Position textStart;
	public Position textEnd;
	/**
	 * A mark is made and modified when it is built, until the maker, the store or the server sets
	 * other times; the store needs both.
	 */
	public Long createTime = System.currentTimeMillis();
	public Long modifyTime = createTime;
	/**
	 * Pushed as "deleted"; 1 marks a deletion and 0 a live mark.
	 */
	public int deleted;

	public Long getId() {
		return id;
	}

	/**
	 * The key of the mark in memory. It is made of the type and the two positions, which the mark
	 * has from the start and keeps in the store, so it exists before the id and is the same for the
	 * mark read back from the store. A mark without textEnd ends at textStart.
	 */
	public Long getNumber() {
		// With start number s and end number e from Position.caleNumber, the key is (type *
		// 1000003 + s) * 1000003 + e. For type 2, s 7 and e 9 that gives 2000019000048. A mark
		// without a type counts as type 0.
		Position end = textEnd != null ? textEnd : textStart;
		long type = stressType != null ? stressType.getValue() : 0;
		return (type * 1000003L + Position.caleNumber(textStart.paragraphIndex, textStart.elementIndex)) * 1000003L
				+ Position.caleNumber(end.paragraphIndex, end.elementIndex);
	}

	public Long getModifyTime() {
		return modifyTime;
	}
}
