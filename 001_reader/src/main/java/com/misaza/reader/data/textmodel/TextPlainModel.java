/*
 * Paragraph model over text kept in a CharBlockCachedStorage. Two parallel arrays give, for each
 * paragraph, the storage block holding it and its start offset. ParagraphDataInfoImpl turns those
 * into a char array with start and end offsets. Handles from createTextParagraph read the arrays
 * only when iterator is called, so a later init changes what they return.
 */
package com.misaza.reader.data.textmodel;

import com.misaza.reader.service.font.FontManager;

public final class TextPlainModel implements TextModel {
	final static String TAG= TextPlainModel.class.getSimpleName();
	private final String myId;
	private final String myLanguage;
	/**
	 * Indexed by paragraph; entry i is the block index passed to loadBlockDataByIndex for
	 * paragraph i.
	 */
	private int[] myStartEntryIndices;
	/**
	 * Stored offsets are twice the char index and are halved on read; reset treats a zero at i + 1
	 * as paragraph i ending at its block's end.
	 */
	private int[] myStartEntryOffsets;
	private int myParagraphsCount;
	private final  CharBlockCachedStorage charBlockCachedStorage;

	public TextPlainModel(String id, String language, int paragraphsNumber, int[] entryIndices, int[] entryOffsets, String arrayfile, String indexfile, String datafile, int charsThreshold, FontManager fontManager) {
		myId = id;
		myLanguage = language;
		init(paragraphsNumber, entryIndices, entryOffsets);
		charBlockCachedStorage = new CharBlockCachedStorage(arrayfile, indexfile, datafile, charsThreshold);
	}

	/**
	 * Keeps the given arrays without copying; each must have at least paragraphsNumber entries, or
	 * reset throws ArrayIndexOutOfBoundsException.
	 */
	public void init(int paragraphsNumber, int[] entryIndices, int[] entryOffsets) {
		myParagraphsCount = paragraphsNumber;
		myStartEntryIndices = entryIndices;
		myStartEntryOffsets = entryOffsets;
	}

	@Override
	public final String getId() {
		return myId;
	}

	@Override
	public final String getLanguage() {
		return myLanguage;
	}

	@Override
	public final int getParagraphsCount() {
		return myParagraphsCount;
	}

	@Override
	public int getParagraphIndice(int index) {
		return myStartEntryIndices[index];
	}

	@Override
	public final TextParagraph createTextParagraph(int paragraphIndex) {
		return new TextParagraphImpl(this, paragraphIndex);
	}

	/**
	 * Resolves one paragraph to its block and char range when constructed; the fields are not
	 * refreshed if init runs afterwards.
	 */
	final  class ParagraphDataInfoImpl implements TextParagraph.ParagraphDataInfo {
		private char[] currentTextData;
		int currentDataBlockIndex;
		int paragraphDataOffsetStart;
		int paragraphDataOffsetEnd;

		ParagraphDataInfoImpl(int paragraphIndex) {
			reset(paragraphIndex);
		}

		void reset(int paragraphIndex) {
			currentDataBlockIndex = myStartEntryIndices[paragraphIndex];
			paragraphDataOffsetStart = myStartEntryOffsets[paragraphIndex];
			// Halving turns the stored value into a char index: 40 becomes 20.
			paragraphDataOffsetStart = paragraphDataOffsetStart / 2;
			currentTextData = charBlockCachedStorage.loadBlockDataByIndex(currentDataBlockIndex);
			// When no block is returned, the end offset keeps its default of 0, so callers must
			// check getTextData for null.
			if (currentTextData == null) {
				return;
			}
			// The last paragraph runs to the end of its block.
			if (paragraphIndex + 1 == getParagraphsCount()) {
				paragraphDataOffsetEnd = currentTextData.length;
			} else {
				paragraphDataOffsetEnd = myStartEntryOffsets[paragraphIndex + 1];
				paragraphDataOffsetEnd = paragraphDataOffsetEnd / 2;

				// A zero next offset is taken as the next paragraph opening another block, so this
				// one ends at the block length. For example, a 500-char block with next offset 0
				// gives end 500.
				if (paragraphDataOffsetEnd == 0) {
					paragraphDataOffsetEnd = currentTextData.length;
				}
			}
		}

		@Override
		public int getTextOffsetStart() {
			return paragraphDataOffsetStart;
		}

		@Override
		public int getTextOffsetEnd() {
			return paragraphDataOffsetEnd;
		}

		@Override
		public char[] getTextData() {
			return currentTextData;
		}
	}
}
