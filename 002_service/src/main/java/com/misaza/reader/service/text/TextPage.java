/*
 * Holds one laid-out page: its lines, the stress marks on it, its start and end word positions,
 * and its block/page handle. Instances are recycled through a synchronized pool of up to 20.
 * obtain() returns a pooled page in whatever state it was left, so callers clear it before filling
 * it, and giveBack() returns it to the pool.
 */
package com.misaza.reader.service.text;

import android.support.v4.util.Pools;

import com.misaza.reader.page.service.TextStress;
import com.misaza.reader.service.text.struct.entity.ElementPosition;
import com.misaza.reader.service.text.struct.entity.TextLine;
import com.misaza.reader.service.text.struct.mark.AbstractTextStressBase;

import java.util.ArrayList;
import java.util.LinkedList;

public final class TextPage {

	public static final int TextPageCacheSize = 20;

	public PageIndexHandle pageIndexHandle;


    public int pageNumber = 0;
    
    public final ElementPosition wordPositionStart = new ElementPosition();

    public final ElementPosition textWordPositionEnd = new ElementPosition();

    public final ArrayList<TextLine> textLineList = new ArrayList<TextLine>();

    public final LinkedList<AbstractTextStressBase> stressList = new LinkedList<AbstractTextStressBase>();
    public TextPage(){
    	pageIndexHandle = new PageIndexHandle(0, 0);
    }
    
    /**
     * Appends to the existing lists without clearing them first, and shares the same line and
     * stress objects rather than copying them; the handle and page number are not copied.
     */
    public void copyFrom(TextPage textPage) {
        for(TextLine line:textPage.textLineList){
        	this.textLineList.add(line);
        }
    	for(AbstractTextStressBase stress : textPage.stressList ){
    		this.stressList.add(stress);
    	}
    	this.wordPositionStart.setPosition(textPage.wordPositionStart);
    	this.textWordPositionEnd.setPosition(textPage.textWordPositionEnd);
    }
    /**
     * Clears each line and returns it to its own pool before resetting the page, so those lines
     * must not be used afterwards; the page itself is not returned to the pool here.
     */
    public void giveBackForData(){
		for(TextLine tl :this.textLineList){
			tl.clear();
			tl.giveBack();
		}
		reset();
    }
    public void addStress(TextStress stress) {
    	this.stressList.add(stress);
    }

    public void clear() {
        textLineList.clear();
        stressList.clear();
    }
    /**
     * pageIndexHandle and pageNumber keep their values through a reset.
     */
    public void reset(){
    	wordPositionStart.reset();
    	textWordPositionEnd.reset();
        this.clear();
    }
	private static final Pools.SynchronizedPool<TextPage> Pool = new Pools.SynchronizedPool<TextPage>(TextPageCacheSize);
	public static TextPage obtain(){
		TextPage acquire = Pool.acquire();
		if(acquire == null){
			return new TextPage();
		}else{
			return acquire;
		}
	}
	public void giveBack(){
		Pool.release(this);
	}
}
