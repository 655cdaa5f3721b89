/*
 * Sends each mark operation to the StressDBService for its mark type. It holds one service per
 * type, all on the same database file but with separate tables. Each call looks up the service
 * from the query's or the mark's stressType and delegates to it. Saving a list groups the marks by
 * type first, so each table receives one batch.
 */
package com.misaza.reader.service.stress;

import android.content.Context;

import com.misaza.reader.sdk.BookStress;
import com.misaza.reader.sdk.BookStressQuery;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class StressLocalService {

    /**
     * The seven services are built in the constructor and kept for this object's lifetime;
     * getStressService chooses among them.
     */
    private StressDBService bookMarkService;
    
    private StressDBService stressService;
    
    private StressDBService stressCommentService;
    
    private StressDBService stressLineService;
    
    private StressDBService stressNoteService;
    
    private StressDBService stressCorrectService;
    
    private StressDBService translateNoteService;
    
    public StressLocalService(Context context) {
        bookMarkService = new StressDBService(context, BookStress.StressType.BookMark);
        stressService = new StressDBService(context, BookStress.StressType.Stress);
        stressCommentService = new StressDBService(context, BookStress.StressType.StressComment);
        stressLineService = new StressDBService(context, BookStress.StressType.StressLine);
        stressNoteService = new StressDBService(context, BookStress.StressType.StressNote);
        stressCorrectService = new StressDBService(context, BookStress.StressType.correct);
        translateNoteService = new StressDBService(context, BookStress.StressType.translateNote);
    }

    public void loadALLStresses(BookStress.StressType type) {
        StressDBService service = getStressService(type);
        service.loadALLStresses();
    }
    
    public List<Stress> loadStresses(BookStressQuery query) {
        StressDBService service = getStressService(query.getStressType());
        List<Stress> stresses = service.loadStresses(query);
        return stresses;
    }

    public int loadStressCount(BookStressQuery query) {
        StressDBService service = getStressService(query.getStressType());
        int stressCount = service.loadStressesCount(query);
        return stressCount;
    }    
    
    /**
     * The id that saveStress returns is stored back on the mark, so a new mark carries its row id
     * afterward. The same object is returned.
     */
    public Stress saveStress(Stress stress) {        
        StressDBService service = getStressService(stress);
        long newNoteId = service.saveStress(stress);
        stress.id = newNoteId;
        return stress;
    }
    
    /**
     * Groups the marks by stressType, then saves each group through that type's service. For
     * example, three StressLine marks and one BookMark give two saveStresss calls, one with three
     * marks and one with one. The order between types follows the HashMap, so it is not fixed;
     * within a type the list keeps input order.
     */
    public void saveStresss(List<Stress> stresss) {
        Map<BookStress.StressType, List<Stress>> map = new HashMap<BookStress.StressType, List<Stress>>();
        
        for (Stress stress : stresss) {
            List<Stress> stressList = map.get(stress.stressType);
            
            if (stressList == null) {
                stressList = new ArrayList<Stress>();
                map.put(stress.stressType, stressList);
            }
            
            stressList.add(stress);
        }
        
        Set<BookStress.StressType> set = map.keySet();
        for (BookStress.StressType type : set) {
            List<Stress> stressList = map.get(type);
            
            StressDBService service = getStressService(type);
            service.saveStresss(stressList);
        }
    }

    
    public void deleteStress(Stress stress) {
        StressDBService service = getStressService(stress);
        service.deleteStress(stress);
    }

    public void updateStressComment(Stress stress) {
        StressDBService service = getStressService(stress);
        service.updateStressComment(stress);
    }
    
    /**
     * A null mark yields no service.
     */
    private StressDBService getStressService(Stress stress) {
        if (stress == null) {
            return null;
        }
        
        return getStressService(stress.stressType);
    }
    
    /**
     * Uses the same type cases as StressDBService.getTableName. A type with no case yields null,
     * and a null type throws from the switch.
     */
    private StressDBService getStressService(BookStress.StressType type) {
        switch (type) {
        case BookMark: return bookMarkService;
        case StressLine: return stressLineService;
        case Stress: return stressService;
        case StressComment: return stressCommentService;
        case StressNote: return stressNoteService;
        case correct: return stressCorrectService;
        case translateNote: return translateNoteService;
        }
        return null;
    }
}
