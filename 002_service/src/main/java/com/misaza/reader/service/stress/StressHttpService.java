/*
 * Sends mark data to a remote HTTP API. loadStresses asks for a book's marks changed since the
 * given update times, and saveStress pushes one mark. Both copy the caller's common parameters,
 * add their own fields, build a POST Parameter for a URL from makeCommonUrl, and pass it with a
 * wrapped listener to the inherited start. The constructor gives the base class a task service
 * backed by a single thread.
 */
package com.misaza.reader.service.stress;

import com.app.base.service.business.AbstractBusinessService;
import com.app.base.service.business.BusinessJsonResultListener;
import com.misaza.reader.service.http.AsynchronousTaskService;
import com.misaza.reader.service.http.JsonResultListener;
import com.java.common.http.Parameter;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class StressHttpService extends AbstractBusinessService {
    private static final String tag = "StressHttpService";

    private AsynchronousTaskService asynchronousTaskService;
    
    public StressHttpService() {
        // A fixed pool of one thread, so queued requests never run in parallel and start in
        // submission order.
        ExecutorService httpServiceThreadPool = Executors.newFixedThreadPool(1);
        asynchronousTaskService = new AsynchronousTaskService(httpServiceThreadPool);

        setTaskService(asynchronousTaskService);
    }
    
    public void loadStresses(String bookId, String lastUpdateTimes,
    		Map<String, String> commonParams,
            BusinessJsonResultListener businessJsonResultListener) {
        final JsonResultListener resultListener = new JsonResultListener(businessJsonResultListener);

        Map<String, String> postParams = new HashMap<String, String>(commonParams);
        
        postParams.put("bookId", bookId);
        postParams.put("lastUpdateTimes", lastUpdateTimes);
        // commonParams is applied again after the book fields, so a common entry named bookId or
        // lastUpdateTimes overrides the value put here.
        postParams.putAll(commonParams);

        String path = "/reader/bookmark/fetch.shtml";
        String url = makeCommonUrl(path);
        Parameter param = Parameter.buildPostParameter(url, postParams);

        start(param, resultListener);
    }

    /**
     * Posts one mark as a one-element JSON array under the "marks" key. It is package-private, so
     * only this package calls it.
     */
    void saveStress(Stress note, Map<String, String> commonParams,
            BusinessJsonResultListener businessJsonResultListener) {
        final JsonResultListener resultListener = new JsonResultListener(
                businessJsonResultListener);

        Map<String, String> postParams = new HashMap<String, String>(commonParams);
        
        postParams.put("bookId", note.bookId);

        // Builds a JSON array holding this one mark, by joining strings. The texts are quoted and
        // escaped, so quotes, backslashes and line breaks in them keep the JSON valid.
        StringBuffer notes = new StringBuffer("[{");
        String _id = "\"id\":" + note.id + ",";
    	String stressType = "\"stressType\":"+note.stressType.getValue()+ ",";
        String content = "\"content\":" + JSONObject.quote(note.content) + ",";
        String _commentContent = "";
        // A missing comment is sent as an empty string rather than null.
        if (note.commentContent != null) {
        	_commentContent = note.commentContent;
        }
        String commentContent = "\"commentContent\":" + JSONObject.quote(_commentContent) + ",";
        String startParagraph = "\"startParagraph\":" + note.textStart.currentNumber() + ",";
        String endParagraph = "\"endParagraph\":" + note.textEnd.currentNumber() + ",";
        
        // The colors are wrapped in quotes without escaping, so a null color is sent as the quoted
        // text "null".
        String textColor = "\"textColor\":\"" + note.textColor + "\",";
        String backgroundColor = "\"backgroundColor\":\"" + note.backgroundColor + "\",";
        // deleted is the last field, so it has no trailing comma before the closing brace.
        String deleted = "\"deleted\":" + note.deleted + "";
        
        notes.append(_id);
        notes.append(stressType);
        notes.append(content);
        notes.append(commentContent);
        notes.append(startParagraph);
        notes.append(endParagraph);
        notes.append(textColor);
        notes.append(backgroundColor);
        notes.append(deleted);
        notes.append("}]");

        postParams.put("marks", notes.toString());

        String path = "/reader/bookmark/pushMark.shtml";
        String url = makeCommonUrl(path); 
        postParams.putAll(commonParams);

        Parameter param = Parameter.buildPostParameter(url, postParams);
        start(param, resultListener);
    }    
    
    /**
     *
     * 创建url
     *
     * @param path 请求路径
     * @return 完整的url
     */
    String makeCommonUrl(String path) {
        String commonUrl = "http://api.example";
        // Joins the fixed base address and the path with no separator, so the path must begin with
        // a slash.
        String url = commonUrl + path;

        return url;
    }    
}
