/*
 * Converts a GBK-encoded plain-text novel into an EPUB file. txtToEpub first runs findBookInfo,
 * which picks up an author line and an in-text table of contents. It then rereads the file and
 * splits it into chapters, either at lines matching that table (containDirectory) or at lines that
 * look like headings (noDirectory with checkISDirectory). writeFile saves each chapter in outPath
 * as a temporary XHTML file built from the shared template, and the chapter's title and file name
 * go into two parallel lists. makeEpub packs those files into one book with epublib, writes it to
 * outPath and deletes the temporary files.
 */
package com.misaza.reader.data.converter;

import com.java.common.service.file.FileNameService;
import com.java.common.utils.Utils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import nl.siegmann.epublib.domain.Author;
import nl.siegmann.epublib.domain.Book;
import nl.siegmann.epublib.domain.Resource;
import nl.siegmann.epublib.epub.EpubWriter;

public class TestTxt {
	public static final String DISK_DIR_ROOT = "/Users/sample/reader/testepub/";
	/**
	 * Chapter titles in reading order, matched by index with fileNameTargetList, and makeEpub
	 * relies on that pairing. Neither list is ever cleared, so a second txtToEpub call on the same
	 * instance would also carry the first book's entries.
	 */
	private List<String> directoryTargetList = new ArrayList<String>();
	private List<String> fileNameTargetList = new ArrayList<String>();
	/**
	 * Used as a set of the single characters 一 to 十 and 0 to 9 that checkISDirectory accepts as
	 * numerals. Each key maps to itself.
	 */
	private Map<String,String> numberMap = new HashMap<String,String>(); 
	private EpubBook epubBook = new EpubBook();
	/**
	 * Bounds of the table-of-contents block found by findBookInfo. containDirectory drops
	 * non-blank lines whose count falls inside them.
	 */
	private int directoryStartLineNumber;
	private int directoryEndLineNumber;
	private int directoryMaxLength;
	/**
	 * Set by findBookInfo. True means a 目录 heading was found among the first 150 non-blank lines,
	 * and it selects containDirectory.
	 */
	private boolean isDirectory = false;
	/**
	 * Table-of-contents entries with all spaces removed. findBookInfo fills it and
	 * containDirectory matches body lines against it; it stays null when no heading is found.
	 */
	private List<String> directoryList;
	private List<String> directorySourceList;//目录原始列表， 因为原txt会有空格存在，所以有此方便文件分割

	/**
	 * Runs one conversion with fixed input and output paths.
	 */
	public static void main(String[] args) throws IOException {
		String txtPath = "/Users/sample/reader/txtebook/重生为老太太.txt";
		TestTxt tt = new TestTxt();
		tt.txtToEpub(txtPath, DISK_DIR_ROOT);
	}
	
	/**
	 * Returns the EPUB path from makeEpub, or null when writing fails. outPath is joined by plain
	 * string concatenation, so it needs a trailing separator.
	 */
	public String txtToEpub(String path,String outPath) throws FileNotFoundException, UnsupportedEncodingException, IOException {
		//下面解析txt获得需要的  章节目录、标题  变量值。
		String[] numberIndexArray = {"一","二","三","四","五","六","七","八","九","十"
				,"1","2","3","4","5","6","7","8","9","0"};
		for (int i = 0; i < numberIndexArray.length; i++) {
			String key = numberIndexArray[i];
			numberMap.put(key, key);
		}
		// writeFile copies tempList at the top of every chapter file, so the template must be
		// loaded before any chapter is written.
		initTemp();//初始化文件模板
		epubBook.bookName = getBookName(path);
		// Must run before the branch below, since it sets isDirectory, directoryList and the block
		// bounds.
		findBookInfo(path);//获得有用的数据
		
		if (isDirectory) {//如果存在目录文件并且在此txt里面  则
			containDirectory(path,outPath);
		} else {//按标题分
			noDirectory(path,outPath);
		}
		
		return makeEpub(epubBook, outPath, directoryTargetList, fileNameTargetList);//返回生成的epub文件路径
	}

	/**
	 * Splits the text at body lines that equal a table-of-contents entry once spaces are removed,
	 * and text before the first match forms a section titled 开始. A match starts a new section only
	 * when lines are already buffered, so the title changes at the moment the buffer is flushed.
	 */
	private void containDirectory(String path,String outPath) {
		File file = new File(path);
		InputStream inputStream = null;
		BufferedReader br = null;
		try {
			inputStream = new FileInputStream(file);
			// The file is decoded as GBK, the same as in findBookInfo, so stripped lines compare
			// equal to the stored entries.
			br = new BufferedReader(new InputStreamReader(inputStream, "GBK"));
			List<String> list = new ArrayList<String>();
			String xhtmlFileName = null;
			String title = "开始";
			String lineText = null;
			String tempLineText = null;
			int lineNumber = 0;
			while ((lineText = br.readLine()) != null){
				tempLineText = deleteBlank(lineText);
				if (!"".equals(tempLineText)) {//如果不是空格行
					//在目录区域行
					if (lineNumber >= directoryStartLineNumber && lineNumber <= directoryEndLineNumber) {
						lineNumber++;
						continue;
					}
					//不是目录区则判断是否目录中包含本行文字
					if (directoryList.contains(tempLineText)){
						//包含的话  则先把temp里面的内容写到html
						if (!list.isEmpty()) {
							xhtmlFileName = makeXhtmlFileName(title);
							directoryTargetList.add(title);//标题  文章目录用
							fileNameTargetList.add(xhtmlFileName);
							writeFile(list, outPath+xhtmlFileName,true);//内容写入  第一行为 <h1>第**章</h1>
							list.clear();
							title = lineText;//刚找到的目录行作为下一段的标题
						}
					}
					// The matching line stays first in the new buffer, and writeFile turns it into
					// the h1 heading.
					list.add(lineText);
				} else {
					list.add(lineText);
				}
				lineNumber++;
			}
			//完文件
			xhtmlFileName = makeXhtmlFileName(title);
			directoryTargetList.add(title);
			fileNameTargetList.add(xhtmlFileName);
			writeFile(list, outPath + xhtmlFileName,true);//内容写入  第一行为 <h1>第**章</h1>
			list.clear();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if(br!=null)br.close();
			} catch(IOException e) {
				e.printStackTrace();
			}
			try {
				if(inputStream!=null)inputStream.close();
			} catch(IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Splits the text at lines that checkISDirectory takes for chapter headings, with text before
	 * the first heading titled 开始. Every line, blank or not, enters the buffer, so a heading
	 * replaces the 开始 title without a flush only when it is the file's first line.
	 */
	private void noDirectory(String path,String outPath) {
		File file = new File(path);
		InputStream inputStream = null;
		BufferedReader br = null;
		try{
			int wordIndex;
			inputStream = new FileInputStream(file);
			br = new BufferedReader(new InputStreamReader(inputStream, "GBK"));
			List<String> list = new ArrayList<String>();
			String xhtmlFileName = null;
			String title = "开始";
			String lineText = null;
			String tempLineText = null;
			while ((lineText = br.readLine()) != null) {
				tempLineText = deleteBlank(lineText);
				if (!"".equals(tempLineText)) {
					//找到行首第一个非空白字符（不间断空格、半角空格、全角空格）的位置
					wordIndex = 0;
					for (int i = 0; i < lineText.length(); i++) {
						char tempC = lineText.charAt(i);
						if (tempC == '\u00A0'|| tempC == '\u0020' || tempC == '\u3000') {
							continue;
						}
						wordIndex = i;
						break;
					}
					if (wordIndex != 0) {
						lineText = lineText.substring(wordIndex);
					}
					if (checkISDirectory(tempLineText)) {//按行判断一下是否  章节标题
						if (!list.isEmpty()) {
							xhtmlFileName = makeXhtmlFileName(title);
							directoryTargetList.add(title);//标题  文章目录用
							fileNameTargetList.add(xhtmlFileName);
							writeFile(list, outPath+xhtmlFileName,true);//内容写入  第一行为 <h1>第**章</h1>
							list.clear();
						}
						title = lineText;
					}
					list.add(lineText);
				} else {
					list.add(lineText);
				}
			}
			//完文件
			xhtmlFileName = makeXhtmlFileName(title);
			directoryTargetList.add(title);
			fileNameTargetList.add(xhtmlFileName);
			writeFile(list, outPath+xhtmlFileName,true);//内容写入  第一行为 <h1>第**章</h1>
			list.clear();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally{
			try {
				if(br!=null)br.close();
			} catch(IOException e) {
				e.printStackTrace();
			}
			try {
				if(inputStream!=null)inputStream.close();
			} catch(IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Mixes a random number and the current time into the title before hashing with Utils.md5, so
	 * chapters with equal titles, such as several 开始 sections, are unlikely to share a file name.
	 */
	private String makeXhtmlFileName(String info) {
		//md5(info + Math.random() + currentMillis)
		long millis = System.currentTimeMillis();
		double currentRandom = Math.random();
		info = info + String.valueOf(currentRandom) + String.valueOf(millis);
		return Utils.md5(info.getBytes())+".xhtml";
	}
	
	/**
	 * A single pass that finds the author and the table-of-contents block. Only non-blank lines
	 * count toward the 100-line author window and the 150-line heading window, while lineNumber
	 * counts every line. After a 目录 or 【目录】 heading, each following non-blank line is stored as an
	 * entry until one repeats an earlier entry, and that repeat marks the block's end.
	 */
	private void findBookInfo(String path) {
		File file = new File(path);
		InputStream inputStream = null;
		BufferedReader br = null;
		String lineText = null;
		String tempLineText = null;
		int lineNumber = 0;
		boolean authorFind = false;
		int lenLimit = 0;
		int directoryLimit = 0;
		boolean hasFindDirectoryEnd = false;
		int periodOfAuthor = 100;//从0到100行
		int periodOfDirectory = 150;//从0到150行
		boolean hasFindDirectory = false;//目录最终找到
 		try {
			inputStream = new FileInputStream(file);
			br = new BufferedReader(new InputStreamReader(inputStream, "GBK"));
			while ((lineText = br.readLine()) != null){
				tempLineText = deleteBlank(lineText);
				// Empty and whitespace-only lines are skipped here.
				if ("".equals(tempLineText)) {
					lineNumber++;
					continue;
				}
				
				// The author test runs before the heading test, and a line accepted as the author
				// skips the rest of the loop.
				if (lenLimit < periodOfAuthor && !authorFind) {
					// The raw line is passed, so the name keeps any trailing spaces. For 作者：ABC
					// the result is ABC.
					String author = getBookAuthor(lineText);
					//有些txt书籍没有作者名，但是有作者与章节标题重合在一行现象，
					//故判断字符串长度作为过滤；字符串长度为1时已跑到内容上
					if (author.length() > 1) {
						epubBook.author = author;
						lineNumber++;
						lenLimit = periodOfAuthor;//找到作者则不再查找
						authorFind = true;
						continue;
					}
					lenLimit++;
				}
				
				if (directoryLimit < periodOfDirectory && !hasFindDirectory) {
					//在前150行内寻找目录标题和开始行号
					isDirectory = findDirectory(tempLineText);
					
					// The heading line skips the lineNumber increment below, so
					// directoryStartLineNumber also numbers the line right after the heading.
					if (isDirectory == true) {
						directoryStartLineNumber = lineNumber;//目录开始行号已找到
						hasFindDirectory = true;
						directoryLimit = periodOfDirectory;//找到目录则不再查找
						continue;
					}
					directoryLimit++;
				}
				
				//寻找目录结束行号
				if (isDirectory && !hasFindDirectoryEnd) {
					// Created on first use, so both lists stay null when no heading is found.
					if (directoryList == null) {
						directoryList = new ArrayList<String>();
						directorySourceList = new ArrayList<String>();
					}
					if (directoryMaxLength < tempLineText.length()) {
						directoryMaxLength = tempLineText.length();
					}
					//目录行重复出现则算结束
					if (directoryList.contains(tempLineText)) {
						//已经包含则标识为结束，并赋值结束的行号
						directoryEndLineNumber = lineNumber;//目录结束行号已找到
						hasFindDirectoryEnd = true;
					} else {
						//按行把文字记录下来
						directoryList.add(tempLineText);
						//把未去空格文字记录下来
						directorySourceList.add(lineText);
					}
				} 
				
				lineNumber++;
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if(br!=null)br.close();
				if(inputStream!=null)inputStream.close();
			} catch(IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 去掉intent里的空格，因为intent空出的位置类型不一样。全角、半角、制表符等
	 * @param lineText
	 * @return
	 */
	private String deleteBlank(String lineText) {
		lineText = lineText.replace('\u3000', ' ');
		lineText = lineText.replace(" ", "");
		lineText = lineText.trim();
		return lineText;
	}
	
	/**
	 * 判断目录
	 * @param str
	 * @return
	 */
	public boolean findDirectory(String str) {
		// Only the exact strings 目录 and 【目录】 match, so callers must pass text with spaces already
		// removed, as findBookInfo does.
		if (str.length() > 20) //认为不存在20个字以上的目录名
			return false;
		if ("目录".equals(str)) {
			return true;
		} else if("【目录】".equals(str)) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * 解析作者
	 * @param info
	 * @return
	 */
	public String getBookAuthor(String info) {
		// The half-width colon is tried first. Only the untrimmed text after the first occurrence
		// is returned, and an empty string means neither form appears.
		String searchStr = "作者:";//半角，如果是作者：则全角
		int idx = info.indexOf(searchStr);
		if (idx == -1) {
			searchStr = "作者：";//全角
			idx = info.indexOf(searchStr);
			if (idx == -1) {
				return "";
			} else {
				info = info.substring(idx + searchStr.length());
			}
		} else {
			info = info.substring(idx + searchStr.length());
		}
		return info;
	}

	/**
	 * 如果目录不存在，则判断  当前字符串  是否  章节
	 * @param str
	 * @return
	 */
	private boolean checkISDirectory(String str) {
		// Callers pass space-stripped, non-empty text, because charAt(0) needs at least one
		// character. Positions past the end stay empty strings, which match no numeral or marker.
		if (str.length() > 25) {
			return false;
		}
		
		String str1 = String.valueOf(str.charAt(0));
		String str2 = "";
		if (str.length() >= 2)
		str2 = String.valueOf(str.charAt(1));
		String str3 = "";
		if (str.length() >= 3)
		str3 = String.valueOf(str.charAt(2));
		String str4 = "";
		if (str.length() >= 4)
		str4 = String.valueOf(str.charAt(3));
		String str5 = "";
		if (str.length() >= 5)
		str5 = String.valueOf(str.charAt(4));
		
		if (str.startsWith("上卷")) {
			return true;
		} else if (str.startsWith("中卷")) {
			return true;
		} else if (str.startsWith("下卷")) {
			return true;
		} else if (str.startsWith("上篇")) {
			return true;
		} else if (str.startsWith("中篇")) {
			return true;
		} else if (str.startsWith("下篇")) {
			return true;
		//第1章第2节第3篇第4卷
		} else if ("第".equals(str1) && numberMap.containsKey(str2) && isMeasureWord(str3)) {//第*章 第*节 第*篇 第*卷
			return true;
		} else if ("第".equals(str1) && numberMap.containsKey(str2) && numberMap.containsKey(str3) && isMeasureWord(str4)) {//第**章
			return true;
		} else if ("第".equals(str1) && numberMap.containsKey(str2) && numberMap.containsKey(str3) && numberMap.containsKey(str4) && isMeasureWord(str5)){//第***章
			return true;
		//1. 或者 11.
		} else if (numberMap.containsKey(str1) && (".".equals(str2) || "、".equals(str2))) {// 或者 a. 或者 a、
			return true;
		} else if (numberMap.containsKey(str1) && numberMap.containsKey(str2) && (".".equals(str3) || "、".equals(str3))) {
			return true;
		} else if (numberMap.containsKey(str1) && numberMap.containsKey(str2) && numberMap.containsKey(str3) && (".".equals(str4) || "、".equals(str4))) {
			return true;
		} else if (numberMap.containsKey(str1) && numberMap.containsKey(str2) && numberMap.containsKey(str3) && numberMap.containsKey(str4) && (".".equals(str5) || "、".equals(str5))) {
			return true;
		//一卷 十一卷
		} else if (numberMap.containsKey(str1) && "卷".equals(str2)) {
			return true;
		} else if (numberMap.containsKey(str1) && numberMap.containsKey(str2) && "卷".equals(str3)) {
			return true;
		}
		return false;
	}
	
	/**
	 * Accepts 章, 节, 篇, 卷 or a single space as the marker after the numerals.
	 */
	private boolean isMeasureWord(String wordStr) {
		if ("章".equals(wordStr)) {
			return true;
		} else if("节".equals(wordStr)) {
			return true;
		} else if("篇".equals(wordStr)) {
			return true;
		} else if("卷".equals(wordStr)) {
			return true;
		} else if(" ".equals(wordStr)) {
			return true;
		}
		return false;
	}
	
	/**
	 * The trimmed result becomes the EPUB title and, hashed, the output file name.
	 */
	public  String getBookName(String path)
	{	
		return new FileNameService().getFileName(path).trim();
	}
	
	/**
	 * Shared by all instances. initTemp reloads it, so each call leaves the template lines once.
	 */
	private static final List<String> tempList = new ArrayList<String>();
	/**
	 * Reads the template from the classpath next to this class and trims each line. A read error
	 * is only printed and can leave the list partly filled.
	 */
	public static void initTemp() {
		String path = "/com/misaza/reader/data/converter/xhtml.temp";
		URL url = TestTxt.class.getResource(path);
		tempList.clear();
		try {
			readerFileLineToList(url.openStream(),tempList);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	/**
	 * 读取文件
	 * @param path
	 * @param list
	 */
	public static void readerFileLineToList(String path,List<String> list) {
		// A missing file or a failed open returns without touching list, because the stream
		// overload ignores a null stream.
		if (!new File(path).exists()) {
			return;
		}
		InputStream inputStream = null;
		try {
			inputStream = new FileInputStream(path);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		readerFileLineToList(inputStream, list);
	}
	
	/**
	 * Decodes the stream as UTF-8 and appends trimmed lines to the caller's list. It closes the
	 * stream it was given, including on error.
	 */
	public static void readerFileLineToList(InputStream inputStream,List<String> list) {
		if (inputStream == null) {
			return;
		}
		if (list == null) {
			return;
		}
		BufferedReader br = null;
		try {
			br = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
			String lineText = null;
			while ((lineText = br.readLine()) != null){
				list.add(lineText.trim());
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if(br!=null)br.close();
			} catch(IOException e) {
				e.printStackTrace();
			}
			try {
				if(inputStream!=null)inputStream.close();
			} catch(IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Writes every line as a paragraph, with no heading.
	 */
	public static void writeFile(List<String> list,String path) {
		writeFile(list, path, false);
	}
	
	/**
	 * Overwrites path with the template lines, then the content, then the closing body and html
	 * tags. With isTitle set, the first element becomes the h1 and is removed from the caller's
	 * list, so the list must not be empty.
	 */
	public static void writeFile(List<String> list,String path,boolean isTitle) {
		OutputStreamWriter fw = null;
		BufferedWriter bw = null;
		try {
			fw = new OutputStreamWriter(new FileOutputStream(path), "UTF-8");
			bw = new BufferedWriter(fw);
			for (String str : tempList) {
				bw.write(str+"\n");
			}
			if (isTitle) {
				String title = list.get(0);
				
				//标题
				bw.write("<h1>"+escapeXml(title)+"</h1>\n");
				
				list.remove(0);
			}
			//内容写入
			for (String str : list) {
				// Blank lines become empty paragraphs, which keeps the spacing of the source.
				bw.write("<p>"+escapeXml(str)+"</p>\n");
			}
			
			bw.write("</body></html>");
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if(bw!=null)bw.close();
			} catch(IOException e) {
				e.printStackTrace();
			}
			try {
				if(fw!=null)fw.close();
			} catch(IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * For example, a<b & 'c' becomes a&lt;b &amp; &#39;c&#39;. A null text gives an empty string.
	 */
	private static String escapeXml(String text) {
		if (text == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			// Only these five characters are replaced. All other characters, including non-ASCII
			// text, pass through unchanged.
			switch (c) {
			case '&': sb.append("&amp;"); break;
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '"': sb.append("&quot;"); break;
			case '\'': sb.append("&#39;"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * 
	 * @param epubBook
	 * @param outPath
	 * @param directoryList
	 * @param fileNameList
	 * @return 生成的epub文件路径
	 */
	public static String makeEpub(EpubBook epubBook, String outPath, List<String> directoryList, List<String> fileNameList) {
		// Any IOException, including a missing chapter file, is printed and the method returns
		// null. Any XHTML files already written stay on disk.
		try {
			
			Book book = new Book();
			book.getMetadata().addTitle(epubBook.bookName);
			// A missing author is stored as an empty name rather than left out.
			if (epubBook.author == null)
				epubBook.author = "";
			book.getMetadata().addAuthor(new Author(epubBook.author));
			
			// Both lists are read by the same index, so fileNameList must be at least as long as
			// directoryList.
			for (int i = 0; i < directoryList.size(); i++) {
				String directory = directoryList.get(i);
				String fileName = fileNameList.get(i);
				// Each stream is closed once its section is added. The files themselves are
				// deleted only after the write below.
				try (InputStream in = new FileInputStream(new File(outPath + fileName))) {
					book.addSection(directory, new Resource(in, fileName));
				}
			}

			if (epubBook.coverPath != null && !"".equals(epubBook.coverPath.trim()) && new File(epubBook.coverPath).exists()) {
				//封面
				String coverName = new FileNameService().getFileNameFromAddress(epubBook.coverPath);
				try (InputStream in = new FileInputStream(new File(epubBook.coverPath))) {
					book.setCoverImage(new Resource(in, coverName));
				}
			}
			// The output name depends only on the book name, so two inputs with the same name
			// write to the same path. getBytes uses the platform charset.
			String bookName = Utils.md5(epubBook.bookName.getBytes());
			String path = outPath + bookName + ".epub";

			// Create EpubWriter
			EpubWriter epubWriter = new EpubWriter();
			// Write the Book as Epub
			epubWriter.write(book, new FileOutputStream(new File(path)));
			
			//删掉临时文件
			//删除相关已建xhtml文件
			for (int i = 0; i < fileNameList.size(); i++) {
				String xhtmlFileName = fileNameList.get(i);
				new File(outPath + xhtmlFileName).delete();
			}
			
			return path;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}
}
