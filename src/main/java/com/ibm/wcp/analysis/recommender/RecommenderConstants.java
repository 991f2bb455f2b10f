package com.ibm.wcp.analysis.recommender;

/**
 * RecommenderConstants class
 *
 */
public class RecommenderConstants {
	private static final String COPYRIGHT = "Licensed Materials - Property of Example Corp. - All Rights reserved.";

	/**
	 * This sort order will return the
	 * order in default, here
	 * described in descending quality.
	 */
	public static final int SORT_DEFAULT = 0;
	/**
	 * This sort order will return items by descending quality.
	 * Note that Quality being a composite value of prediction an confidence it may not be identical to the descending prediction sort order!
	 */
	public static final int SORT_QUALITY_DESC = 1;
	/**
	 * This sort order will return items by ascending quality.
	 * Note that Quality being a composite value of prediction an confidence it may not be identical to the ascending prediction sort order!
	 */
	public static final int SORT_QUALITY_ASC = 2;
	/**
	 * This sort order will return items by descending score.
	 */
	public static final int SORT_SCORE_DESC = 3;
	/**
	 * This sort order will return items by acsending score.
	 */
	public static final int SORT_SCORE_ASC = 4;
	/**
	 * This sort order will return items by descending confidence.
	 */
	public static final int SORT_CONFIDENCE_DESC = 5;
	/**
	 * This sort order will return items by ascending confidence.
	 */
	public static final int SORT_CONFIDENCE_ASC = 6;

   
	/**
     * Preference engine type
     */
    public static final String ENGINE_TYPE_PREFERENCE = "engPreference";
    
    /**
     * Clickstream engine type
     */
    public static final String ENGINE_TYPE_CLICKSTREAM = "engActivity";
    	
    /**
     * ItemAffinity engine type
     */
    public static final String ENGINE_TYPE_ITEM_AFFINITY = "engSampleItmAffinity";
    
    /**
     * Transaction action: detailed view of item
     */
    public static final int ACTION_DETAILED_VIEW = 1000;
    
	/**
     * Transaction action: purchase of item
     */
    public static final int ACTION_PURCHASE = 1001;
    
	/**
     * Transaction action: rating of an item
     */
    public static final int ACTION_RATED = 1002;
    
	/**
     * Transaction action: insertion of item into shopping cart
     */
    public static final int ACTION_SHOPPING_CART_INSERT = 1003;
    
	/**
     * Transaction action: deletion of item from shopping cart
     */
    public static final int ACTION_SHOPPING_CART_DELETE = 1004;
    
	/**
     * Transaction action: order cancel
     */
    public static final int ACTION_ORDER_CANCEL = 1005;
    
	/**
     * Transaction action: view of item
     */
    public static final int ACTION_ITEM_VIEW = 1006;
    
	/**
     * Transaction action: add to wishlist
     */
    public static final int ACTION_WISHLIST_ADD = 1007;
    
	/**
     * Transaction action: remove from wishlist
     */
    public static final int ACTION_WISHLIST_DELETE = 1008;
    
    /**
     * Transaction action: field navigation
     */
    public static final int ACTION_BROWSE_CONTENT = 1009;
    
    /**
     * Transaction action: search
     */
    public static final int ACTION_SEARCH = 1010;
    
	/**
     * Transaction action: update of shopping cart
     */
    public static final int ACTION_SHOPPING_CART_UPDATE = 1011;
    
    /**
     * Start range of all transaction types
     */
    public static final int ACTION_TRANSACTION_TYPE_BEGIN = 1000;
    /**
     * End range of all transaction types
     */
    public static final int ACTION_TRANSACTION_TYPE_END = 1011;
    
    /**
     * Use this as the count value to indicate
     * all items returned.
     */
    public static final int ALLITEMS = -1;
    /**
     * An non-assigned value,
     */
    public static final int VALUE_UNSET = -1;
    /**
     * A value indicating a non-rated item.
     */
    public static final int VALUE_UNRATED = -1;
}
