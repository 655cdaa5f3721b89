/*
 * Fields only: a highlight record with flat position ints plus styleId and modelId; TestHttp fills
 * one to build a JSON request body.
 */
package com.misaza.reader.service.bookservice;

public class StressTest {
	public Long id;
	public String userId;
	public String bookId;
	public Long styleId;
	public String modelId;
	public Stress.StressType stressType;
	public String content;
	public String commentContent;
	public int startParagraphIndex;
	public int startElementIndex;
	public int endParagraphIndex;
	public int endElementIndex;

	public Long createTime;
	public Long modifyTime;
}
