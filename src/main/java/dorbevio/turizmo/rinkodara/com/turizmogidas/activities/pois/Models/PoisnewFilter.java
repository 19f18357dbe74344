/*
 * Keeps the POI list filter state (selected category ids, free text and a type key) and applies it
 * to lists of PoiModel2. Most mutators call postUpdate, which hands the whole filter to the
 * registered FilterChangeListener; setType does not notify. Filter state moves between screens
 * through makeBundle and setFilterFromIntent, which carry the categories and type but not the
 * text. filterList narrows by categories, or by the type's category ids when none are selected,
 * and then by name text. sort orders a copy by the tab index.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.activities.pois.Models;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.PoiModel2;
import dorbevio.turizmo.rinkodara.com.turizmogidas.db.CategoryDao;
import dorbevio.turizmo.rinkodara.com.turizmogidas.utils.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class PoisnewFilter {
    private static final String TAG = PoisnewFilter.class.getSimpleName();
    public static final String BUNDLE_CATS = "cats";
    public static final String BUNDLE_TEXT = "text";
    public static final String BUNDLE_TYPE = "type";


    private CategoryDao cDao;
    /**
     * Selected category ids; an empty list means no category was picked, and filterList then falls
     * back to the type's categories.
     */
    private ArrayList<Integer> filterCats = new ArrayList<>();
    private String filterText = "";
    /**
     * Cached TypeModel for filterType, rebuilt by getTypeModel whenever the key changes.
     */
    private TypeModel typeModel;
    private String filterType;

    public PoisnewFilter() {
        cDao =  new CategoryDao();
    }

    public PoisnewFilter(FilterChangeListener listener){
        this();
        this.listener = listener;
    }
    public static PoisnewFilter newInstance(Intent intent){
        return newInstance(intent.getExtras());
    }

    public static PoisnewFilter newInstance(Bundle extras){
        PoisnewFilter f = new PoisnewFilter();
        f.setFilterFromIntent(extras);
        return f;
    }

    /**
     * The bundle's type is applied only together with a category list. A bundle from makeBundle
     * always carries a list, even an empty one, so its type is read. The listener is notified even
     * when extras are null.
     */
    public void setFilterFromIntent(Bundle extras) {
        Log.d(TAG, "setFilterFromIntent()");
        //filter by cat as first priority
        if(extras != null) {
            if (extras.getIntegerArrayList(PoisnewFilter.BUNDLE_CATS) != null) {
                filterCats = extras.getIntegerArrayList(PoisnewFilter.BUNDLE_CATS);
                filterType = extras.getString(BUNDLE_TYPE);
                Log.d(TAG, "received intent: " + filterCats.toString());
            }
        }
        postUpdate();
    }

    private FilterChangeListener listener = null;
    public void setOnChangeListener(FilterChangeListener listener) {
        this.listener = listener;
    }

    public void addCat(int catId) {
        Log.d(TAG, "addCat("+catId+")");
        filterCats.add(catId);
        postUpdate();
    }

    /**
     * Changes only the key; there is no listener call, so observers see it on the next change that
     * does notify.
     */
    public void setType(String type) {
        Log.d(TAG, "setType():"+type);
        this.filterType = type;
    }
    /**
     * removeAll drops every copy of the id, so duplicates left by repeated addCat calls go too. On
     * both add and remove, the type is then reset to the category's type from CategoryDao.
     */
    public void setCat(int catId, boolean add) {
        Log.d(TAG, "setCat("+catId+", "+add+")");
        if(add){
            addCat(catId);
        }else{
            Log.d(TAG, "setCat before "+catId+": "+filterCats.toString());
            filterCats.removeAll(Arrays.asList(catId));
            Log.d(TAG, "setCat after "+filterCats.toString());
        }
        //TODO neaisku, ar cia reikalingas
        filterType = cDao.getTypeByCategory(catId);
        Log.d(TAG, "filterType: "+filterType);

        postUpdate();

    }


    public void setFilterText(String text){
        Log.d(TAG, "setFilterText(): "+text);
        this.filterText = text;
        postUpdate();
    }


    /**
     * Single notification point; it passes the filter itself, so listeners read its current state
     * rather than a diff.
     */
    private void postUpdate(){
        Log.d(TAG, "postUpdate()");
        if(listener!=null) {
            listener.onChange(this);
        }
    }

    /**
     * Free text is not written. For example, cats [] with type "x" round-trips through
     * setFilterFromIntent with its type kept.
     */
    public Bundle makeBundle(){
        Bundle b  = new Bundle();
        b.putIntegerArrayList(PoisnewFilter.BUNDLE_CATS, filterCats);
        b.putString(PoisnewFilter.BUNDLE_TYPE, filterType);
        Log.d(TAG, "makeBundle() putting "+filterCats.toString()+", "+filterType);
        return b;
    }

    public void printLog(String tag){
        Log.d(tag, TAG+"->printLog() cats: "+filterCats.toString());
    }

    /**
     * Returns the live list, so changes a caller makes to it bypass postUpdate.
     */
    public ArrayList<Integer> getFilterCatIDs() {
        return filterCats;
    }

    public ArrayList<Integer> getAvailableCats() {
        return getTypeModel().getPoiCatIDs();
    }


    public String getFilterType() {
        return filterType;
    }

    public TypeModel getTypeModel(){
        // TextUtils.equals treats two nulls as equal, so a null type reuses a TypeModel built with
        // a null key.
        if(typeModel==null || !TextUtils.equals(typeModel.getKey(), filterType)) {
            typeModel = new TypeModel(filterType);
        }
        return typeModel;
    }


    /**
     * Unlike isCatFiltered, an empty selection yields false here.
     */
    public boolean doesCatApplyFilter(Integer cat) {

        boolean res = Utils.isIntegerInArray(getFilterCatIDs(), cat);
        Log.d(TAG, "doesCatApplyFilter("+cat+") in "+getFilterCatIDs().toString()+": "+res);
        return res;
    }

    /**
     * Any key other than "cats" or "text" falls to default. BUNDLE_TYPE clears both categories and
     * text but leaves filterType untouched.
     */
    public void clearFilter(String which) {
        switch(which) {
            case BUNDLE_CATS:
                filterCats.clear();
                break;
            case BUNDLE_TEXT:
                filterText = "";
                break;
            default:
                filterCats.clear();
                filterText = "";
        }

        postUpdate();
    }

    /**
     * True for every category while nothing is selected, so an empty filter shows everything.
     */
    public boolean isCatFiltered(Integer cat) {
        return(filterCats.size() == 0 || Utils.isIntegerInArray(filterCats, cat));
    }

    public interface FilterChangeListener{
        void onChange(PoisnewFilter instance);
    }


    public List<PoiModel2> filterList(List<PoiModel2> poiList) {
        // Works on a copy, so the caller's list is never shortened by the iterator removals below.
        List<PoiModel2> newPoiList = new ArrayList<>(poiList);
        if(getFilterCatIDs().size() > 0){
            Log.d(TAG, "filtering cats: "+getFilterCatIDs().toString());
            Iterator<PoiModel2> it = newPoiList.listIterator();
            while(it.hasNext()){
                PoiModel2 poi = it.next();
                if(!getFilterCatIDs().contains(poi.getCatId())) {
                    it.remove();
                }
            }
        }else{
            //if no categories specified, then filter by 'type'
            if(getTypeModel()!=null){
                // Keeps only POIs whose category belongs to the current type, e.g. type categories
                // [3,5] keep POIs of category 3 or 5.
                Iterator<PoiModel2> it = newPoiList.listIterator();
                while(it.hasNext()){
                    PoiModel2 poi = it.next();
                    if(!Utils.isIntegerInArray(getTypeModel().getPoiCatIDs(), poi.getCatId())){
                        it.remove();
                    }
                }
            }
        }

        //filter by free text
        if(! filterText.equals("")){
            // Case-insensitive substring match on the name: text "cas" keeps "Old Castle".
            Iterator<PoiModel2> it = newPoiList.listIterator();
            while(it.hasNext()){
                if(!it.next().getName().toLowerCase().contains(filterText.toLowerCase())){
                    it.remove();
                }
            }
        }
        Log.d(TAG, "Returning list of "+newPoiList.size());
        return newPoiList;

    }

    /**
     * Returns a sorted copy. Tab 0 is by name ascending, 1 by distance ascending, 2 by Tripadvisor
     * rate descending and 3 by thumb rate descending. Any other value returns the copy in its
     * input order.
     */
    public static List<PoiModel2> sort(List<PoiModel2> poiList, int tabType) {
        Log.d(TAG, "orderPoiList() by tabType: " + tabType);
        List<PoiModel2> orderedPois = new ArrayList<>(poiList);

        if(orderedPois.isEmpty())
            return orderedPois;

        switch (tabType) {
            case 0:
                Collections.sort(orderedPois, (o1, o2) -> o1.getName().compareTo(o2.getName()));
                break;
            case 1:
                Collections.sort(orderedPois,(o1, o2)-> o1.getDistanceToUser().compareTo(o2.getDistanceToUser()));
                break;
            case 2:
                Collections.sort(orderedPois,(o1, o2)-> o2.getTripadvisorRate().compareTo(o1.getTripadvisorRate()));
                break;
            case 3:
                Collections.sort(orderedPois,(o1, o2)-> o2.getThumbRate().compareTo(o1.getThumbRate()));
                break;
            default:
                //this should not execute
                Log.e(TAG, "ERROR!!!!!!! unknown tabType: " + orderedPois);
        }

        return orderedPois;
    }

}
