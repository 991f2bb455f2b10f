package com.ibm.wcp.analysis.recommender;

import com.ibm.wcp.runtime.feedback.lm.comm.JavaRecommender;
import com.ibm.wcp.runtime.feedback.lm.share.PrefField;
import com.ibm.wcp.runtime.feedback.lm.share.PrefIRating;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Properties;

/**
 * Recommender class
 */
public class Recommender {
	private static final String COPYRIGHT = "Licensed Materials - Property of Example Corp. - All Rights reserved.";

    JavaRecommender javaRec = new JavaRecommender();
    String engineName = null;
    String itemSet = null;

    public Recommender(String engName)
    {
        engineName = engName;
        // Which config key names the item set depends on the engine type. An unmatched type leaves
        // itemSet null, and every later addTransactions call then passes that null item set.
        String engineType = javaRec.getDB().getStringConfigValue(engineName+".type");
        if("clickstream_engine_type".equalsIgnoreCase(engineType))
            itemSet = javaRec.getDB().getStringConfigValue(engineName+".engine.saturn.transactionFamily");
        else if("preference_engine_type".equalsIgnoreCase(engineType))
            itemSet = javaRec.getDB().getStringConfigValue(engineName+".engine.titan.ratingSetFamily");
        else if("item_affinity_engine_type".equalsIgnoreCase(engineType))
        {
            //get the name of the source engine
            String baseEngine = javaRec.getDB().getStringConfigValue(engineName+".item_affinity.source");
            //get the name of the input table used in the item affinity config
            String item_affinity_input_table = javaRec.getDB().getStringConfigValue(baseEngine+".item_affinity.input.table");
            //try and find the engine name
            Iterator it = javaRec.getDB().getConfigKeys("*transactionFamily");
            // The itemSet==null test ends the scan at the first family whose ".table" matches the
            // input table, ignoring case. Because this loop runs first, a transaction family wins
            // over a rating set family for the same table.
            while(itemSet==null&&it.hasNext())
            {
                // Each key is trimmed before lookup; its config value is the family name, and
                // "<family>.table" names that family's table.
                String itemset_name = javaRec.getDB().getStringConfigValue(((String)it.next()).trim());
                if(item_affinity_input_table.equalsIgnoreCase(
                        javaRec.getDB().getStringConfigValue(itemset_name+".table")))
                    itemSet = itemset_name;
            }
            // This scan does real work only if no transaction family matched, because the loop
            // condition rechecks itemSet.
            it = javaRec.getDB().getConfigKeys("*ratingSetFamily");
            while(itemSet==null&&it.hasNext())
            {
                String itemset_name = javaRec.getDB().getStringConfigValue(((String)it.next()).trim());
                if(item_affinity_input_table.equalsIgnoreCase(
                        javaRec.getDB().getStringConfigValue(itemset_name+".table")))
                    itemSet = itemset_name;
            }
        }
    }

    public String getEngineName()
    {
        return engineName;
    }
    /**
     * Sends one row for the user and item. If either mapped id is 0 or negative, it returns false
     * and sends nothing. data_type names the third column: "type_id" for transactions, "value" for
     * ratings.
     */
    private boolean addData(RecommenderUser user, LmItem item, int _data, String data_type)
    {
        boolean fret = false;
        int lmuser = javaRec.mapPZNToLMUser(user.getUserId());
        int lmitem = javaRec.mapPZNToLMItem(item.getItemId());
        if(lmuser<=0||lmitem<=0)
            return fret;
        Properties props = new Properties();
        String[] data = new String[1];
        // The format columns must stay in the same order as the fields of each row built below.
        props.put("format", "user_id,item_id, "+data_type);
        props.put("delimiter", ",");
        props.put("process", "sync");
        // For example, user 12, item 34 and value 1001 give the row "12, 34 , 1001".
        data[0] = new String(String.valueOf(lmuser)+", "+
                String.valueOf(lmitem)+" , "+
                String.valueOf(_data));
        fret = javaRec.addTransactions(itemSet, props, data ,data.length);
        // Both caches are purged whether or not the add succeeded.
        javaRec.purgeUserCache(1);
        javaRec.purgeItemCache(1);

        // Item fields are stored only after the transaction was accepted.
        if(fret)
            setItemFields(lmitem, item.getItemData());
        return fret;
    }
    /**
     * Batch form for one user. As in the single-item form, an item whose mapped id is 0 or
     * negative gets no row and no item fields.
     */
    private boolean addData(RecommenderUser user, LmItem[] items, int[] _data, String data_type)
    {
        boolean fret = false;
        int lmuser = javaRec.mapPZNToLMUser(user.getUserId());
        int lmitems[] = new int[items.length];

        if(lmuser<=0)
            return fret;
        Properties props = new Properties();
        String[] data = new String[items.length];
        int nRows = 0;
        props.put("format", "user_id,item_id, "+data_type);
        props.put("delimiter", ",");
        props.put("process", "sync");
        // The loop stops at the shorter of items and _data; entries past that point stay 0 in
        // lmitems. Only the nRows rows built are passed.
        for(int i=0;i<items.length&&i<_data.length;i++)
        {
            lmitems[i]=javaRec.mapPZNToLMItem(items[i].getItemId());
            if(lmitems[i]<=0)
                continue;
            data[nRows++] = new String(String.valueOf(lmuser)+", "+
                    String.valueOf(lmitems[i])+" , "+
                    String.valueOf(_data[i]));
        }
        
        fret = javaRec.addTransactions(itemSet, props, data ,nRows);
        javaRec.purgeUserCache(1);
        javaRec.purgeItemCache(1);

        if(fret)
            for(int i=0;i<lmitems.length;i++)
                if(lmitems[i]>0)
                    setItemFields(lmitems[i], items[i].getItemData());

        return fret;
    }
	/**
	 * Set the item's fields and values in the DB and the cache
	 * @param lmid - The LMid for the item
	 * @param itemData - The hashtable with the field-names and values as strings
	 */
    private void setItemFields(int lmid, Hashtable itemData)
    {
        if(itemData==null)
            return;
        //Get the Fields and values as String arrays
        Iterator it = itemData.keySet().iterator();
        ArrayList str_fields = new ArrayList();
        ArrayList str_values = new ArrayList();
        while(it.hasNext())
        {
            String pair = (String)it.next();
            String revMappedFieldName = javaRec.getFilterKey(pair);
            if(revMappedFieldName!=null&&!str_fields.contains(revMappedFieldName))
            {
                str_fields.add(revMappedFieldName);
                str_values.add((String)itemData.get(pair));
            }
        }
        if(str_fields.size()>0)
        {
            int[] ids = new int[1]; ids[0]=lmid;
            String[] fields = new String[str_fields.size()];
            // values is indexed [item][field]; there is one row because only one id is updated.
            String[][] values = new String[ids.length][str_fields.size()];
            for(int i=0;i<fields.length;i++)
            {
            	fields[i] = (String)str_fields.get(i);
                values[0][i] = (String)str_values.get(i);
            }
            javaRec.updateItemFields(ids,fields,values);
        }
    }
	/**
	 * Add a transaction for a user, item and type.
	 * <p>For example user Ben purchased the book War and Peace (the user and item instances are instances of classes that implement
	 * the RecommenderUser and LmItem interface).
	 * This will add a transaction of type purchase(=1001) for user Ben to the War and Peace item.</p>
	 * @param user - A RecommenderUser instance identifying the User.
	 * @param item  - A LmItem instance identifying the LmItem.
	 * @param transactionType - See RecommenderConstants. Currently supported are ACTION_DETAILED_VIEW, ACTION_PURCHASE,
	 * ACTION_RATED, ACTION_SHOPPING_CART_INSERT, ACTION_SHOPPING_CART_DELETE, ACTION_ITEM_VIEW, ACTION_WISHLIST_ADD, ACTION_WISHLIST_DELETE
	 * @return	true - on success, false on failure
	 */
    public boolean addTransactions(RecommenderUser user, LmItem item, int transactionType)
    {
        return addData(user, item, transactionType, "type_id");
    }
	/**
	 * Add transactions for a user, items and types.
	 * <p>For example user Ben purchased the book War and Peace (the user and item instances are instances of classes that implement
	 * the RecommenderUser and LmItem interface).
	 * This will add a transaction of type purchase(=1001) for user Ben to the War and Peace item.</p>
	 * @param user - A RecommenderUser instance identifying the User.
	 * @param items  - An array of LmItem instances identifying the LmItems.
	 * @param transactionTypes - See RecommenderConstants. Currently supported are ACTION_DETAILED_VIEW, ACTION_PURCHASE,
	 * ACTION_RATED, ACTION_SHOPPING_CART_INSERT, ACTION_SHOPPING_CART_DELETE, ACTION_ITEM_VIEW, ACTION_WISHLIST_ADD, ACTION_WISHLIST_DELETE
	 * @return	true - on success, false on failure
	 */
    public boolean addTransactions(RecommenderUser user, LmItem[] items, int[] transactionTypes)
    {
        return addData(user, items, transactionTypes, "type_id");
    }

	/**
	 * Add a rating for a user and an item.
	 * <p>For example user Ben used the search engine to find and rate the book Moby Dick with a rating of 1.</p>
	 * @param user - A RecommenderUser instance identifying the User.
	 * @param item  - A LmItem instance identifying the LmItem.
	 * @param rating - An integer for the rating of above item (in above example 1)
	 * @return	true - on success, false on failure
	 */
    public boolean addRatings(RecommenderUser user, LmItem item, int rating)
    {
        return addData(user, item, rating, "value");
    }

	/**
	 * Add ratings for a user and an array of items.
	 * <p>For example user Ben used the search engine to find and rate the books Moby Dick, War and Peace and Les Miserables.
	 * This lead to 3 transactions (ratings Moby Dick:1, War and Peace:5, Les Miserables:5) for the user Ben that are sent
	 * in a single batch. </p>
	 * @param user - A RecommenderUser instance identifying the User.
	 * @param items  - An array of LmItem instances identifying the LmItems.
	 * @param ratings - An array of integers for the ratings per item (in above example 1, 5, 5).
	 * @return	true - on success, false on failure
	 */
    public boolean addRatings(RecommenderUser user, LmItem[] items, int[] ratings)
    {
        return addData(user, items, ratings, "value");
    }
	/**
	 * Update the Item Data fields of an item.
	 * <p>For example the item War and Peace has an Item-data field 'lastModifiedDate' 27 November, 2003.
	 * Eventhough no transactions were received for the item the lastModifiedDate has changed to 29 November, 2003.
	 * Your application code can call the updateItemData method to instruct the collaborative filtering engine to change
	 * the lastModifiedDate for the Item War and Peace to 29 November, 2003. Note that an item needs to already have been
	 * put into the collaborative filtering database for this method to work. The best way to achieve this is to always
	 * call addTransactions or addRatings for the item that you are introducing.
	 * @param item  - A LmItem instance identifying the Item.
	 * @return	true - on success, false on failure
	 */
    public boolean updateItemData(LmItem item)
    {
        // Returns false when there is no item data or the item maps to -1; only -1 is rejected
        // here. Unlike setItemFields, it calls updateItemFields even when no field translated,
        // passing empty arrays. The result is the flag for the single id.
        Hashtable itemData = item.getItemData();
        if(itemData==null)
            return false;
        int lmid = javaRec.mapPZNToLMItem(item.getItemId());
        if(lmid==-1)
            return false;
        //Get the Fields and values as String arrays
        Iterator it = itemData.keySet().iterator();
        ArrayList str_fields = new ArrayList();
        ArrayList str_values = new ArrayList();
        while(it.hasNext())
        {
            String pair = (String)it.next();
            String revMappedFieldName = javaRec.getFilterKey(pair);
            if(revMappedFieldName!=null&&!str_fields.contains(revMappedFieldName))
            {
                str_fields.add(revMappedFieldName);
                str_values.add((String)itemData.get(pair));
            }
        }
        int[] ids = new int[1]; ids[0]=lmid;
        String[] fields = new String[str_fields.size()];
        String[][] values = new String[ids.length][str_fields.size()];
        for(int i=0;i<fields.length;i++)
        {
        	fields[i] = (String)str_fields.get(i);
            values[0][i] = (String)str_values.get(i);
        }
        boolean[] fret = javaRec.updateItemFields(ids, fields, values);
        return fret[0];
    }
	/**
	 * Get an unsorted array of recommendations for the user provided.
	 * This method provides default values for the count parameter and the default
	 * sort option.
	 * The number of items returned is limited by the maximum_recommendations data
	 * set on the engine in the Portal Site configuration.
	 * For more information see the descriptions of the other getRecommendations methods.
	 * @param user  - A RecommenderUser instance identifying the User.
	 * @return An array of LmItems that forms the recommendation list. Note that they elements in this list will not be sorted. See 
	 * getRecommendations(RecommenderUser user, LmItem[] collection, Hashtable filterFields, int sortOption, int count, boolean includeDefaultPredictions)
	 * for more information on how to get a sorted list.
	 */
    public LmItem[] getRecommendations(RecommenderUser user)
    {
        return getRecommendations(user, null, null, RecommenderConstants.SORT_DEFAULT, RecommenderConstants.ALLITEMS, false);
    }
	/**
	 * Get an array of sorted recommendations for the user provided.
	 * <p>The maximum number of items returned is limited by the maximum_recommendations data
	 * set on the engine in the Portal Site configuration.</p>
	 * <p>For more information see the descriptions of the other getRecommendations method.</p>
	 * @param user  - A RecommenderUser instance identifying the User.
	 * @param filter  - A Hashtable (Map) representing the filter.
	 * @param sortOption - A int that indicates the sort option. See getRecommendations(RecommenderUser user, LmItem[] collection, Hashtable filterFields, int sortOption, int count, boolean includeDefaultPredictions)
     * for more details
	 * @param count  - An integer for the number of items in the result. ALLITEMS returns all items
     * @param includeDefaultPredictions - A boolean that indicates that items the user may not have
     * predictions for are inluded in the output list.
	 * @return An array of LmItems that forms the recommendation list. The items in the list will be
	 * sorted accordingly to the sort option choosen.
	 */
    public LmItem[] getRecommendations(RecommenderUser user, Hashtable filter,
            int sortOption, int count, boolean includeDefaultPredictions)
    {
        return getRecommendations(user, null, filter, sortOption, count, includeDefaultPredictions);
    }
	/**
	 * Get an unsorted array of items that are a subset of the collection, that have recommendations for the user provided.
	 * This method provides default values for the count parameter and the default
	 * sort option.
	 * The number of items returned is limited by the maximum_recommendations data
	 * set on the engine in the Portal Site configuration.
	 * <p>For more information see the descriptions of the getRecommendations(RecommenderUser user, LmItem[] collection, Hashtable filterFields, int sortOption, int count, boolean includeDefaultPredictions)</p>
	 * @param user  - A RecommenderUser instance identifying the User.
	 * @param collection  - An array of LmItems that forms a collection from which the returned recommendationList is a subset. Note that they elements in this list will not be sorted. See 
	 * getRecommendations(RecommenderUser user, LmItem[] collection, Hashtable filterFields, int sortOption, int count, boolean includeDefaultPredictions)
	 * for more information on how to get a sorted list.
	 * @return An array of LmItems that forms the recommendation list.
	 */
    public LmItem[] getRecommendations(RecommenderUser user, LmItem[] collection)
    {
        return getRecommendations(user, collection, null, RecommenderConstants.SORT_DEFAULT, RecommenderConstants.ALLITEMS, false);
    }
	/**
	 * Get an array of sorted recommendations for the user provided.
	 * <p>Some advanced use cases may require that recommendation are only produced for the subset of a collection
	 * of items. </p>
	 * <p>For example a user may be looking at the book category where she used a specific search query
	 * or filter. The list of books returned using the search query/filter may form the collection of items for which
	 * recommendations are desired.</p>
	 * <p>The maximum number of items returned is limited by the maximum_recommendations data
	 * set on the engine in the Portal Site configuration.</p>
	 * @param user  - A RecommenderUser instance identifying the User.
	 * @param collection  - An array of LmItems that forms a collection from which the recommendation list is a subset.
	 * @param filter  - A Hashtable (Map) representing more filters.
	 * @param sortOption - A int that indicates the sort option. The options are described in the constants below:
	 * <ul>
	 * <li>SORT_DEFAULT - no explicit sort order is requested
	 * <li>SORT_QUALITY_DESC - Quality options in <b>descending order</b>. Note that Quality being a composite value of prediction an confidence it may not be identical to the descending prediction sort order!
	 * <li>SORT_QUALITY_ASC - Quality options in <b>ascending order</b>. Note that Quality being a composite value of prediction an confidence it may not be identical to the ascending prediction sort order!
	 * <li>SORT_SCORE_DESC - prediction in descending order
     * <li>SORT_SCORE_ASC - prediction in ascending order
     * <li>SORT_CONFIDENCE_DESC - confidence in descending order
	 * <li>SORT_CONFIDENCE_ASC - confidence in ascending order
	 * </ul> 
	 * @param count  - An integer for the number of items in the result. ALLITEMS returns all items
     * @param includeDefaultPredictions - A boolean that indicates that items the user may not have
     * predictions for are inluded in the output list.
	 * @return An array of LmItems that forms the recommendation list. The items in the list will be
	 * sorted accordingly to the sort option choosen.
	 */
    public LmItem[] getRecommendations(RecommenderUser user, LmItem[] collection,
            Hashtable filter ,int sortOption, int count, boolean includeDefaultPredictions)
    {
        // A null user yields null, not an empty array.
        LmItem[] fret = null;
        if(user==null)
            return fret;
        //Is the user in LotusMiner?
        int lmuserid = javaRec.mapPZNToLMUser(user.getUserId(), false);
        int[] sourceItemIDs = null;
        //Handle Collection/Filters
        if(collection!=null)
        {
            int[] tmpItemIDs = new int[collection.length];
            for(int i=0;i<collection.length;i++)
                tmpItemIDs[i] = javaRec.mapPZNToLMItem(collection[i].getItemId());
            // Collection items are mapped to engine ids and passed through getValidItems, so the
            // list sent can be shorter than the collection or empty.
            sourceItemIDs = JavaRecommender.getValidItems(tmpItemIDs);
        }
        Properties options = new Properties();
        options.put("users", Integer.toString(lmuserid));
        options.put("engine", engineName);
        // The item-affinity engine extrapolates from the user's rows in these sets (others ignore them).
        if(itemSet!=null)
        {
            options.put("item_affinity.transaction.source", itemSet);
            options.put("item_affinity.rating.source", itemSet);
        }
        String order = "bestbet";
        // Any sortOption not listed keeps "bestbet", the same order as SORT_DEFAULT and
        // SORT_QUALITY_DESC.
        switch(sortOption)
        {
            case RecommenderConstants.SORT_DEFAULT:
                order = "bestbet"; break;
            case RecommenderConstants.SORT_QUALITY_DESC:
                order = "bestbet"; break;
            case RecommenderConstants.SORT_QUALITY_ASC:
                order = "worstbet"; break;
            case RecommenderConstants.SORT_SCORE_DESC:
                order = "prediction descending"; break;
            case RecommenderConstants.SORT_SCORE_ASC:
                order = "prediction ascending"; break;
            case RecommenderConstants.SORT_CONFIDENCE_DESC:
                order = "confidence descending"; break;
            case RecommenderConstants.SORT_CONFIDENCE_ASC:
                order = "confidence ascending"; break;
        }
        options.put("order", order);
        
        //Create Sourceitems Output if available
        if(sourceItemIDs!=null)
        {
            StringBuffer stb_items = new StringBuffer();
            for(int i=0;i<sourceItemIDs.length;i++)
            {
                stb_items.append(Integer.toString(sourceItemIDs[i]));
                if(i<sourceItemIDs.length-1)
                    stb_items.append(", ");
            }
            // The "items" option is only set when at least one valid id remains; otherwise the
            // query carries no item restriction.
            if(sourceItemIDs.length>0)
                options.put("items", stb_items.toString());
        }
        //Include Default Predictions?
        options.put("default_predictions", String.valueOf(includeDefaultPredictions));
        
        //Handle Count
        if(count==RecommenderConstants.ALLITEMS)
            options.put("count","100%");
        else
            options.put("count", Integer.toString(count));
        
        //Handle Filters
        if(filter!=null&&filter.size()!=0)
        {
            /*
             * Add Filter values by Key into a Map of Values,
             * then use a StringBuffer to append the filter
             * string
             */
            Hashtable map = new Hashtable();
            Iterator it = filter.keySet().iterator();
            while( it.hasNext() )
            {
                String fieldName = (String)it.next();
                Object fieldCont = filter.get(fieldName);
                //Object content is a String
                if(fieldCont instanceof String)
                    addFilter(map, fieldName, (String)fieldCont);
                else if(fieldCont instanceof ArrayList) //Content is a Collection
                    for(int i=0;i<((ArrayList)fieldCont).size();i++)
                    {
                        if(((ArrayList)fieldCont).get(i) instanceof String)
                            addFilter(map, fieldName, (String)((ArrayList)fieldCont).get(i));
                    }
            }
            // Each column becomes an in() clause, and clauses are joined with " and ". For
            // example, {color: [red, blue], size: [L]} gives "color in('red','blue') and size
            // in('L') ", with the mapped column names in place of the keys.
            StringBuffer filterConten = new StringBuffer("");
            Iterator filterIt = map.keySet().iterator();
            while(filterIt.hasNext())
            {
                String key = (String)filterIt.next();
                ArrayList filterValues = (ArrayList)map.get(key);
                if(filterValues!=null&&filterValues.size()>0)
                {
                    if(filterConten.length()>0)
                        filterConten.append(" and ");
                    filterConten.append(key);
                    filterConten.append(" in(");
                    for(int i=0;i<filterValues.size();i++)
                    {
                        if(i>0)
                            filterConten.append(",");
                        filterConten.append("'");
                        //Quotes in the value are doubled to keep it a single SQL literal
                        filterConten.append(((String)filterValues.get(i)).replace("'", "''"));
                        filterConten.append("'");
                    }
                    filterConten.append(") ");
                }
            }
            // The arrays are read back after getDBNameMapping, so the subselect uses whatever
            // table and field names the call leaves in them.
            String[] tableNames = {"item_data"};
            String[] fieldNames = {"item_id"};
            javaRec.getDBNameMapping(tableNames, fieldNames);
            options.put("filter", "( sql( \"select "+fieldNames[0]+" from "+tableNames[0]+
                    " where "+filterConten.toString()+"  \" ))");
        }
        //Insert the Information fields that need to be returned
        options.put("output", javaRec.getDB().getDBFieldName("resource_id")+", "+
                javaRec.getDB().getDBFieldName("resource_collection")+
                ", prediction, confidence, title, ratability, rating, avgrating");
        ArrayList results = javaRec.queryPredictions(options);
        // A null result is treated as no results, giving an empty array.
        if(results==null)
            results = new ArrayList();
        fret = new LmItem[results.size()];
        for(int i=0;i<results.size();i++)
        {
            ArrayList item = (ArrayList)results.get(i);
            // A null row leaves a null entry at that position in the returned array.
            if(item!=null)
            {
                LmItem lmItem = new LmItem((String)item.get(0));
                //Don't set the Collection for now.
                lmItem.setPredictedScore(((Number)item.get(2)).intValue());
                lmItem.setConfidence(((Number)item.get(3)).intValue());
                lmItem.setRating(((Number)item.get(6)).intValue());
                lmItem.setAvgRating(((Number)item.get(7)).intValue());
                fret[i] = lmItem;
            }
        }
        return fret;
    }
	/**
	 * This adds another field and value pair to a filter hashtable.
	 * The fieldNames are defined in the java recommender config file under the filter section.
	 * Note that the filter supports multi-valued tags so it is possible for example to add 2 values for the same
	 * multi-value tag or field.
	 * @param map  - Hashtable for a single request.
	 * @param fieldName  - Any of the filter field names that have been defined and mapped to the database in the
	 * filter section of the JavaRecommender config file.
	 * @param fieldValue  - One of the values of multi-valued tags.
	 */
    private void addFilter(Hashtable map, String fieldName, String fieldValue)
    {
        //Get the filter key and the actual DB field name for that key
    	//Is there a target string specific DB mapping for the requested
    	//filter key?
        String mappedFieldName = javaRec.mapColumn(javaRec.getFilterKey(fieldName));
        if(mappedFieldName!=null)
        {
            //Get the DB field/column name and add the value to it
            ArrayList filterValues = (ArrayList)map.get(mappedFieldName);
            if(filterValues==null)
            {
                filterValues = new ArrayList();
                map.put(mappedFieldName, filterValues);
            }
            filterValues.add(fieldValue);
        }
    }
	/**
	 * This gets a list of random unrated items. 
	 * The number of items returned is limited by the maximum_recommendations data
	 * set on the engine in the Portal Site configuration.
	 * @param user  - A RecommenderUser instance identifying the User.
	 * @return An array of LmItems that are random and unrated.
	 */
    public LmItem[] getItemsToRate(RecommenderUser user)
    {
        // Uses 0 as the sort option and ALLITEMS as the count.
        return getItemsToRate(user,0, RecommenderConstants.ALLITEMS);
    }
	/**
	 * This gets a list of random unrated items. 
	 * The number of items returned is limited by the count provided or alternatively by the maximum_recommendations data
	 * set on the engine in the Portal Site configuration. If a count is provided but the count number exceeds the maximum_recommendations
	 * the number of items returned will not exceed the maximum_recommendations.
	 * @param user  - A RecommenderUser instance identifying the User.
	 * @param sortOption  - An integer passed on as the option for selecting the items.
	 * @param recCount  - An integer for the number of items in the result. 
	 * @return An array of LmItems that are random and unrated.
	 */
    public LmItem[] getItemsToRate(RecommenderUser user, int sortOption, int recCount)
    {
        // The ratings come back aligned by index with itemIDs, so ratings[i] belongs to
        // itemIDs[i].
        int lmuserid = javaRec.mapPZNToLMUser(user.getUserId(), false);
        int[] itemIDs = javaRec.getItemsToRate(lmuserid, sortOption, recCount,  null,  null);
        int[] ratings = javaRec.getItemRatings(javaRec.mapPZNToLMUser(user.getUserId(), false),itemIDs);
        LmItem[] result = new LmItem[itemIDs.length];
        PrefField prefFieldID = new PrefField();
        String tableName_ItemData = javaRec.getDB().getDBTableName("item_data");
        String pi_fieldName_ID = javaRec.getDB().getDBFieldName("resource_id");
        String se_fieldName = javaRec.getDB().getDBFieldName("item_id")+" = ";
        for(int i=0;i<itemIDs.length;i++)
        {
            //Get the Item ID
            prefFieldID.setValue("");
            // This is one database lookup per item, matching rows where item_id equals the engine
            // id.
            javaRec.getDB().getField(tableName_ItemData, pi_fieldName_ID, se_fieldName+itemIDs[i], prefFieldID);
            //Create the Item object
            result[i] = new LmItem(prefFieldID.getStringValue());
            //Get the Rating and assign the result
            result[i].setRating(ratings[i]);
        }
        return result;
    }
	/**
	 * This gets a list of rated items. 
	 * @param user  - A RecommenderUser instance identifying the User.
	 * @return An array of LmItems that the user has rated.
	 */
    public LmItem[] getRatedItems(RecommenderUser user)
    {
    	// A null user yields an empty array, unlike getRecommendations, which returns null.
    	LmItem[] result = new LmItem[0];
        if(user==null)
            return result;
        int lmuserid = javaRec.mapPZNToLMUser(user.getUserId(), false);
        PrefIRating[] items = javaRec.getRatedItems(lmuserid);
        result = new LmItem[items.length];
        PrefField prefFieldID = new PrefField();
        String tableName_ItemData = javaRec.getDB().getDBTableName("item_data");
        String pi_fieldName_ID = javaRec.getDB().getDBFieldName("resource_id");
        String se_fieldName = javaRec.getDB().getDBFieldName("item_id")+" = ";
        for(int i=0;i<items.length;i++)
        {
            //Get the Item ID
            prefFieldID.setValue("");
            javaRec.getDB().getField(tableName_ItemData, pi_fieldName_ID, se_fieldName+items[i].getItemID(), prefFieldID);
            //Create the Item object
            result[i] = new LmItem(prefFieldID.getStringValue());
            //Assign the rating
            result[i].setRating((int)items[i].getValue());
        }
        return result;
    }

	/**
	 * This gets the rating the user has provided for a list of items. 
	 * @param user  - A RecommenderUser instance identifying the User.
	 * @param items  - An array of LmItems whose ratings need to be retrieved. For example the result of a search operatin.
	 * @return true on success, false on failure.
	 */
    public boolean getRatings(RecommenderUser user, LmItem[] items)
    {
        // Ratings are written into the caller's items in place. The method returns true whenever
        // both arguments are non-null; an item without a rating gets whatever getItemRatings
        // returns for it.
        if(user==null||items==null)
            return false;
        int[] lmItemIDs = new int[items.length];
        for(int i=0;i<items.length;i++)
            lmItemIDs[i] = javaRec.mapPZNToLMItem(items[i].getItemId(),false);
        int[] ratings = javaRec.getItemRatings(javaRec.mapPZNToLMUser(user.getUserId(), false),
                lmItemIDs);
        for(int i=0;i<items.length;i++)
            items[i].setRating(ratings[i]);
        return true;
    }
	/**
	 * This gets the number of ratings the user has provided. 
	 * @param user  - A RecommenderUser instance identifying the User.
	 * @return The number of ratings.
	 */
    public int getNumRatings(RecommenderUser user)
    {
        // The user must be non-null; it is dereferenced without a check.
        return javaRec.getNumRatings(javaRec.mapPZNToLMUser(user.getUserId(), false));
    }
}
