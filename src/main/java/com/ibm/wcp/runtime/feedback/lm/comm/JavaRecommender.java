/*
 * Adapts the IJavaRecommender interface onto the PPLHandler singleton, which it fetches once at
 * construction and forwards most calls to. Its mapping methods turn external user and item
 * identifiers into numeric IDs through the translators. When a translator returns 0 and
 * auto-create is on, they create the record through the handler, then repeat the lookup while
 * checkNewUserRace or checkNewItemRace returns true. Creation writes the external identifier into
 * the new record's resource fields through updateUserFields or updateItemFields.
 */
package com.ibm.wcp.runtime.feedback.lm.comm;

import com.ibm.wcp.analysis.likeminds.IJavaRecommender;
import com.ibm.wcp.analysis.likeminds.LmItemTranslator;
import com.ibm.wcp.analysis.likeminds.LmUserTranslator;
import com.ibm.wcp.analysis.likeminds.PznLmItem;
import com.ibm.wcp.runtime.feedback.lm.db.PrefDB;
import com.ibm.wcp.runtime.feedback.lm.share.PrefIRating;

import java.util.ArrayList;
import java.util.Properties;

public class JavaRecommender implements IJavaRecommender {

	private static final String COPYRIGHT = "Licensed Materials - Property of Example Corp. - All Rights reserved.";
	PPLHandler handler;
	LmItemTranslator itemTranslator=new LmItemTranslator();
	LmUserTranslator userTranslator=new LmUserTranslator();

    public JavaRecommender() {
        handler = PPLHandler.getHandler();
    }
    
    public PrefDB getDB() {
    	return handler.getDB();
    }

	/**
	 * Keeps only positive IDs in their original order, e.g. {5, 0, -2, 7} counts 2 and yields {5,
	 * 7}; when every entry is positive, the input array itself is returned, not a copy.
	 */
	public static int[] getValidItems(int[] items) {
	
		int[] valid = null;
		int n = validItemCount(items);
		if(n == items.length) {
			valid = items;
		} else {
			valid = new int[n];
			int nn = 0;
			for(int i=0; i<items.length; i++) {
				if(items[i] > 0) {
					valid[nn++] = items[i];
				}
			}
		}
		return valid;
	}
	
	public static int validItemCount(int[] items) {
		int n = 0;
		for(int i=0; i<items.length; i++) {
			if(items[i] > 0) n++;
		}
		return n;
	}
	

	/**
	 * Mapping methods
	 */
	public int mapPZNToLMUser(String puid) {
		return mapPZNToLMUser(puid, true);
	}
	/**
	 * A translator result of 0 means no mapping exists, and without auto-create that returns -1 at
	 * once. The loop body runs at most 31 times because attempts++ < 30 holds for attempts 0
	 * through 29; after that the last id is returned even if the race check still returns true.
	 */
	public int mapPZNToLMUser(String puid, boolean isAutoCreate) {
		int attempts = 0;
		final int MAX_ATTEMPTS = 30;

		int id;
		do {
			id=userTranslator.mapPZNToLMUser(puid);
			if (id==0) {
				if (isAutoCreate) {
					id = createUser(puid);
				} else {
					return -1;
				}
			}
		} while ((attempts++ < MAX_ATTEMPTS) && (handler.checkNewUserRace(id, puid)));

		return id;
	}

	public int[] mapPZNToLMItems(PznLmItem[] pznObjs) {
		return mapPZNToLMItems(pznObjs, true);
	}	
	
	public int[] mapPZNToLMItems(PznLmItem[] pznObjs, 
									 boolean isAutoCreate) {

		int[] likeMindsIds = null;
		if(pznObjs!=null) {
			int numPZNObjs=pznObjs.length;
			likeMindsIds = new int[numPZNObjs];

			for(int i = 0; i < numPZNObjs; i++) {
				likeMindsIds[i]=mapPZNToLMItem(pznObjs[i].getResourceId(), pznObjs[i].getResourceCollectionName(), isAutoCreate);
			}
		}	
		return likeMindsIds;
	}	
	
	public int mapPZNToLMItem(String pznId, String rcName) {
		return mapPZNToLMItem(pznId, rcName, true);
	}
	
	/**
	 * A null pznId or rcName yields -1 without any lookup; otherwise the retry rule matches the
	 * user version, with both values identifying the item.
	 */
	public int mapPZNToLMItem(String pznId, String rcName, 
								boolean isAutoCreate) {
		int attempts = 0;
		final int MAX_ATTEMPTS=30;
			
		int id;
		if (pznId != null && rcName != null) {
			do{
				id=itemTranslator.mapPZNToLMItem(pznId, rcName);
				if(id==0) {
					if (isAutoCreate) {
						id = createItem(pznId, rcName);
					} else {
						return -1;
					}
				}
			} while (attempts++ < MAX_ATTEMPTS && handler.checkNewItemRace(id, pznId, rcName));
		} else {
			id = -1;
		}
		return id;
	}

	public int mapPZNToLMItem(String pznId) {
		return mapPZNToLMItem(pznId, true);
	}	
	
	/**
	 * Looks the item up by resource ID alone, and a newly created item gets only its resource_id
	 * field set.
	 */
	public int mapPZNToLMItem(String resourceID, 
			 							 boolean isAutoCreate) {
		int attempts = 0;
		final int MAX_ATTEMPTS=30;
		    
		int id;
	
		do{
			id=itemTranslator.mapPZNToLMItem(resourceID);
			if (id==0) {
				if (isAutoCreate) {
					id = createItem(resourceID);
				} else {
					return -1;
				}
			}
		} while (attempts++ < MAX_ATTEMPTS && handler.checkNewItemRace(id, resourceID));

		return id;
	}
	
	/**
	 * Returns the text after the last dot only for parameters that start with LMFilter and do not
	 * end in a dot, e.g. "LMFilter.genre" gives "genre". For "LMFilter" alone, lastIndexOf is -1,
	 * so the whole string comes back.
	 */
	public String getFilterKey(String param) {
		String out = null;
			
		if(param!=null && !param.endsWith(".")) {
			if(param.startsWith("LMFilter")) {
				param = param.substring(param.lastIndexOf(".")+1);
				out=param;
			}
		}
	
		return out;
	}
	
	/**
	 * Passes the column in the mapped-names array with null source names and returns whatever sits
	 * in slot 0 afterwards; the boolean result is ignored, and a null column comes back unchanged.
	 */
	public String mapColumn(String col) {
		String out = col;
		
		if(col != null) {
			String[] source_names = {col};
			getDBNameMapping(null, source_names);
			out = source_names[0];			
		}		
		return out;
	}

	public boolean getDBNameMapping(String[] source_names,
			String[] mapped_names) {
		return handler.getDBNameMapping(source_names, mapped_names);
	}

	public boolean addTransactions(String userID, Properties property,
			String[] items, int value) {
		
		if(null==userID || null==property || null==items || items.length==0) {
			return false;
		}

		// -1 or a count above the list length is clamped to items.length, e.g. 10 with three items
		// becomes 3; zero and other negatives pass through.
		if(value==-1 || value>items.length) {
			value=items.length;
		} 

		return handler.addTransactions(userID, property, items, value);
	}
	
	public ArrayList queryPredictions(Properties config) {
		
		if(null==config)   {
	    	return null;
		}

		return handler.queryPredictions(config);
	}

	public PrefIRating[] getRatedItems(int userID) {
		return handler.getRatings(userID);
	}

	public int[] getItemRatings(int userID, int[] itemIDs) {
		return handler.getItemRatings(userID, itemIDs);
	}

	public int getNumRatings(int userID) {
		return handler.getNumRatings(userID);
	}

	public int[] getItemsToRate(int userID,
			int k,
			int algorithm,
			String[] rule_names,
			String[] rule_values) {
		return handler.getItemsToRate(userID, k, algorithm, rule_names, rule_values);
	}

	public boolean purgeUserCache(int userID) {
		return handler.purgeUserCache(userID);
	}

	public boolean purgeItemCache(int userID) {
		return handler.purgeItemCache(userID);
	}

	private int createUser(String puid) {
		int id=-1;
		if(puid != null) {
			// A null puid creates nothing and returns -1; on success, the new user's resource_id
			// field is set to puid, and the update's result does not change the returned ID.
			id=handler.createUser(null);
			if(id!=-1) {

				int[] users={id};
				String[] fields={new String(handler.getDB().getDBFieldName("resource_id"))};
				String[][] values={{puid}}; 

				updateUserFields(users, fields, values);
			} else {
				System.out.println("Error: adding new LikeMinds user.");
			}
		}
		return id;			
	}

	private int createItem(String pznId, String rcName) {
		int id=-1;
		id=handler.createItem(null);
		if(id!=-1) {

			int[] items={id};
			// One value row with two entries, matched by position to resource_id and
			// resource_collection.
			String[] fields={	new String(handler.getDB().getDBFieldName("resource_id")),
							new String(handler.getDB().getDBFieldName("resource_collection")),};
			String[][] values={{pznId,rcName}}; 

			updateItemFields(items, fields, values);
		} else {
			System.out.println("Error: adding new LikeMinds item.");
		}
		return id;			
	}
	
	private int createItem(String id) {
		int did=-1;
		did=handler.createItem(null);
		if(did!=-1) {

			int[] items={did};
			String[] fields={	new String(handler.getDB().getDBFieldName("resource_id"))};
			String[][] values={{id}}; 

			updateItemFields(items, fields, values);
		} else {
			System.out.println("Error: adding new LikeMinds item.");
		}
		return did;			
	}

	public boolean[] updateUserFields(
		int[] userIDs, 
		String[] fieldNames,
		String[][] fieldValues) {
							  
		// An empty ID list returns an empty array, while missing field names or fewer value rows
		// than IDs return null, so callers can tell a no-op from rejected input; extra value rows
		// are allowed.
		if(null==userIDs || userIDs.length==0) {
			return new boolean[0];
		}
		
		if(null==fieldNames || fieldNames.length<1) {
			return null;
		}
		
		if(null==fieldValues
			|| fieldValues.length==0
			|| fieldValues.length<userIDs.length) {
			return null;
		}

		return handler.updateUserFields(userIDs, fieldNames, fieldValues);
	}

	public boolean[] updateItemFields(
				          int[] itemIDs,
						  String[] fieldNames,
						  String[][] fieldValues) {	
 
		if(null==itemIDs || itemIDs.length==0) {
		 	return new boolean[0];
		}
		if(null==fieldNames || fieldNames.length<1) {
		   return null;
		}
		if(null==fieldValues
				|| fieldValues.length==0
				|| fieldValues.length<itemIDs.length) {
			   return null;
		}

		return handler.updateItemFields(itemIDs, fieldNames, fieldValues);
		
	}	
}
