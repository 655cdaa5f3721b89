/*
 * Integer codes for text styles and structure, with getTypeString mapping each code to a label.
 * The codes are not contiguous: 23, 24, 26, 39 to 50 and 52 have no constant.
 */
package com.misaza.reader.data.textmodel;

public final class TextType {
	 public static final int REGULAR = 0;
	  public static final int TITLE = 1;
	  public static final int SECTION_TITLE = 2;
	  public static final int POEM_TITLE = 3;
	  public static final int SUBTITLE = 4;
	  public static final int ANNOTATION = 5;
	  public static final int EPIGRAPH = 6;
	  public static final int STANZA = 7;
	  public static final int VERSE = 8;
	  public static final int PREFORMATTED = 9; 
	  public static final int IMAGE = 10;
	  public static final int END_OF_SECTION = 11;
	  public static final int CITE = 12;
	  public static final int AUTHOR = 13;
	  public static final int DATE = 14; 
	  
	  public static final int INTERNAL_HYPERLINK = 15;
	  public static final int FOOTNOTE = 16;
	 
	  public static final int EMPHASIS = 17;
	  public static final int STRONG = 18;
	  public static final int SUB = 19;
	  public static final int SUP = 20;
	  public static final int CODE = 21;
	  public static final int STRIKETHROUGH = 22;
	  
	  /**
	   * SPAN has no case in getTypeString, so it is labelled "P".
	   */
	  public static final int SPAN = 25;
	  
	  public static final int ITALIC = 27;
	  public static final int BOLD = 28;
	  public static final int DEFINITION = 29;
	  public static final int DEFINITION_DESCRIPTION = 30;
	  public static final int H1 = 31;
	  public static final int H2 = 32;
	  public static final int H3 = 33;
	  public static final int H4 = 34;
	  public static final int H5 = 35;
	  public static final int H6 = 36;
	  public static final int EXTERNAL_HYPERLINK  = 37;
	  public static final int BOOK_HYPERLINK  = 38;
	  
	  
	  public static final int PARAGRAPH = 51;
	  public static final int HYPERLINK = 53;
	  
	  /**
	   * Most labels are the constant's own name. The exceptions are PREFORMATTED as "PRE",
	   * PARAGRAPH as "P" and HYPERLINK as "a". For example, 9 gives "PRE", 53 gives "a", and 25 or
	   * 99 gives "P".
	   */
	  public static String getTypeString(int type){
		  String result ;
		  switch(type){
		  case REGULAR:
			  result ="REGULAR";break;
		  case TITLE:
			  result ="TITLE";break;
		  case SECTION_TITLE:
			  result ="SECTION_TITLE";break;
		  case POEM_TITLE:
			  result ="POEM_TITLE";break;
		  case SUBTITLE:
			  result ="SUBTITLE";break;
		  case ANNOTATION:
			  result ="ANNOTATION";break;
		  case EPIGRAPH:
			  result ="EPIGRAPH";break;
		  case STANZA:
			  result ="STANZA";break;
		  case VERSE:
			  result ="VERSE";break;
		  // The only code from 0 to 38 whose label differs from its constant name.
		  case PREFORMATTED:
			  result ="PRE";break;
		  case IMAGE:
			  result ="IMAGE";break;
		  case END_OF_SECTION:
			  result ="END_OF_SECTION";break;
		  case CITE:
			  result ="CITE";break;
		  case AUTHOR:
			  result ="AUTHOR";break;
		  case DATE:
			  result ="DATE";break;
		  case INTERNAL_HYPERLINK:
			  result ="INTERNAL_HYPERLINK";break;
		  case FOOTNOTE:
			  result ="FOOTNOTE";break;
		  case EMPHASIS:
			  result ="EMPHASIS";break;
		  case STRONG:
			  result ="STRONG";break;
		  case SUB:
			  result ="SUB";break;
		  case SUP:
			  result ="SUP";break;
		  case CODE:
			  result ="CODE";break;
		  case STRIKETHROUGH:
			  result ="STRIKETHROUGH";break;
		  case ITALIC:
			  result ="ITALIC";break;
		  case BOLD:
			  result ="BOLD";break;
		  case DEFINITION:
			  result ="DEFINITION";break;
		  case DEFINITION_DESCRIPTION:
			  result ="DEFINITION_DESCRIPTION";break;
		  case H1 :
			  result ="H1";break;
		  case H2:
			  result ="H2";break;
		  case H3:
			  result ="H3";break;
		  case H4:
			  result ="H4";break;
		  case H5:
			  result ="H5";break;
		  case H6:
			  result ="H6";break;
		  case EXTERNAL_HYPERLINK :
			  result ="EXTERNAL_HYPERLINK";break;
		  case BOOK_HYPERLINK :
			  result ="BOOK_HYPERLINK";break;
		  // PARAGRAPH shares its label with the default branch, so "P" alone cannot tell which
		  // code produced it.
		  case PARAGRAPH :
			  result ="P";break;
		  // Lower-case, unlike every other label.
		  case HYPERLINK:
			  result ="a";break;
		  // Negative codes, gap codes, SPAN and anything above 53 all end here.
		  default:
			  result ="P";
		  }
		  return result;
	  }
}
