package com.ibm.wcp.runtime.feedback.lm.util;

import com.ibm.wcp.runtime.feedback.sa.webmart.WebMartConstants;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.Properties;
import java.util.ResourceBundle;

/**
 * This class contains utility functions used by the Like-Minds services.
 *
 */
public class Utilities {

	private static final String COPYRIGHT = "Licensed Materials - Property of Examplesoft, 5724-E76 and 5724-E77, " + 
	                            "(C) Copyright Examplesoft Inc. 2001, 2004 - All Rights reserved. " +
			"US Government Users Restricted Rights - Use, duplication or " +
			"disclosure restricted by GSA ADP Schedule Contract with Examplesoft Inc.";                     


	/**
     * Stores Environment variables
     */
    static Properties properties = new Properties();

    /** Application's configuration variables. */
    private static ResourceBundle configBundle = null;

    /**
     * Static initializer. Performs one-time processing.
     */
    static {
        //-------//
        // Setup //
        //-------//
        try {
            // A failed load leaves configBundle null, so class loading still succeeds and
            // getServiceProperty answers null for every key.
            configBundle = ResourceBundle.getBundle("config.services.LikeMindsService");
        } catch (Exception e) {
            // Intentionally ignored.
        }
    }

    /**
     * @return the environment properties.
     */
    public static Properties getEnvironment() {
        return properties;
    }

    /**
     * This method gets a property from the config bundle.
     * A null value will be returned if the property does not exist.
     * @param key Key for request property.
     * @return Property if found, null otherwise.
     */
    public static String getServiceProperty(String key) {
        String returnValue;

        try {
            if (configBundle == null) {
                returnValue = null;
            } else {
                returnValue = configBundle.getString(key);
            }
        } catch (MissingResourceException e) {
            returnValue = null;
        }
        return returnValue;
    }

    /**
     * Returns current schema.
     * @return Current schema.
     */
    public static String getSchema() {
        return getServiceProperty("likeminds.db.schema");
    }

    /**
     * Sorts the contents of the specified list according to an order induced
     * by the specified comparator.  All elements in the list must be
     * <i>mutually comparable</i> using the specified comparator
     * (that is, <tt>c.compare(e1, e2)</tt> must not throw a
     * <tt>ClassCastException</tt> for any elements <tt>e1</tt> and <tt>e2</tt>
     * in the list). <p>
     *
     * This sort is guaranteed to be <i>stable</i>: equal elements will
     * not be reordered as a result of the sort.<p>
     *
     * The specified list must be modifiable and resizable. <p>
     *
     * @param list the list to be sorted.
     * @param c comparator to determine the order of the list; if c.compare(e1, e2) is true,
     * 			e1 is sorted before e2
     */
    public static void sort(List list, Comparator c) {
        // Lists under two elements are already sorted. This return also guarantees nLevels is at
        // least 1 for the final aux lookup.
        if (list.size() < 2)
            return;
        ArrayList in = new ArrayList();
        ArrayList out = new ArrayList();
        // Level k holds a sorted run of 2^k elements, like the bits of a binary counter, so 64
        // levels are enough.
        ArrayList[] aux = new ArrayList[64];
        int nLevels = 0;
        while (!list.isEmpty()) {
            // Moves list[0] into the empty in, so list shrinks by one each round.
            Utilities.splice(in, 0, list, 0);
            int k = 0;
            while (k < nLevels && aux[k] != null && !aux[k].isEmpty()) {
                Utilities.merge(aux[k], in, c);
                // After the merge, in is empty and aux[k] holds the combined run. The swap leaves
                // the run in in and the empty list at aux[k].
                out = in;
                in = aux[k];
                aux[k++] = out;
            }
            // The carried run is parked at the first empty level. After five elements, aux[0]
            // holds one, aux[1] is empty and aux[2] holds four.
            if (aux[k] == null) {
                aux[k] = in;
                in = new ArrayList();
            } else {
                out = aux[k];
                aux[k] = in;
                in = out;
            }
            if (k == nLevels)
                nLevels++;
        }
        // Each level is folded into the next higher one. Higher levels hold earlier elements and
        // are passed as first, which keeps ties in input order. The whole result ends at
        // aux[nLevels - 1].
        for (int k = 1; k < nLevels; k++) {
            Utilities.merge(aux[k], aux[k - 1], c);
        }
        list.clear();
        list.addAll(aux[nLevels - 1]);
    }

    /**
     * Merges the sorted list second into the sorted list first; second is emptied.
     * @param first sorted list receiving the elements.
     * @param second sorted list whose elements are moved into first.
     * @param c comparator determining the order.
     */
    static void merge(List first, List second, Comparator c) {
        int i = 0;
        int firstLen = first.size();
        int j = 0;
        int secondLen = second.size();
        while (i < firstLen && j < secondLen) {
            // An element of second goes ahead only when it is strictly before first[i], so on ties
            // the element already in first stays ahead. The transfer removes second[j], so j stays
            // 0 and both lengths are reread.
            if (c.compare(second.get(j), first.get(i))) {
                Utilities.transfer(first, i, second, j, j + 1);
                firstLen = first.size();
                secondLen = second.size();
            } else
                i++;
        }
        // What is left in second sorts after all of first and is appended as one block.
        if (j < secondLen)
            Utilities.transfer(first, firstLen, second, j, secondLen);
    }

    /**
     * Moves the element at sourcePos of src to destPos of dest.
     * @param dest destination list.
     * @param destPos insert position in dest.
     * @param src source list.
     * @param sourcePos position of the element in src.
     */
    static void splice(List dest, int destPos, List src, int sourcePos) {
        if ((destPos != sourcePos && destPos != sourcePos + 1) || dest != src) {
            // sourcePos++ is evaluated before the last argument, so this moves the single element
            // at sourcePos. The guard skips a move within one list that would leave the element
            // where it is.
            Utilities.transfer(dest, destPos, src, sourcePos++, sourcePos);
        }
    }

    /**
     * Moves the elements sourceStart to sourceEnd - 1 of src into dest at destPos, keeping their order.
     * @param dest destination list.
     * @param destPos insert position in dest.
     * @param src source list.
     * @param sourceStart first index to move.
     * @param sourceEnd index after the last one to move.
     */
    static void transfer(List dest, int destPos, List src, int sourceStart, int sourceEnd) {
        // When dest and src are the same list and destPos equals sourceEnd, the block is already
        // in place.
        if (dest != src || destPos != sourceEnd) {
            // Removing from the end and always inserting at destPos keeps the order: moving [a, b,
            // c] gives c, then b c, then a b c.
            for (int i = sourceEnd - 1; i >= sourceStart; i--)
                dest.add(destPos, src.remove(i));
        }
    }

    /**
     * This method sorts the specified List with a merge sort,
     * according to the order given by the comparator.
     * @param list the list to be sorted.
     * @param c allows for object specific comparison of the elements in the list
     */
    public static void mergeSort(List list, Comparator c) {
        Utilities.mergeSortImp(list, c);
    }

    /**
     * @param list the list to be sorted.
     * @param c allows for object specific comparison of the elements in the list
     */
    public static void mergeSortImp(List list, Comparator c) {
        // workSpace is filled with nulls so set() can address every index. An empty list gives
        // last = -1, and nothing happens.
        List workSpace = new ArrayList(list.size());

        // fill the workspace
        int size = list.size();
        for (int i = 0; i < size; i++)
            workSpace.add(null);
        Utilities.mergeSortMerge(list, 0, size - 1, c, workSpace);
    }

    /**
     * @param elements the list being sorted.
     * @param first first index of the range to sort.
     * @param last last index of the range to sort.
     * @param c allows for object specific comparison of the elements in the list
     * @param workSpace scratch list of the same size as elements.
     */
    private static void mergeSortMerge(List elements, int first, int last, Comparator c, List workSpace) {
        if (last > first) {
            int i, j, mid, out;
            Object temp;
            mid = (last + first) / 2;
            mergeSortMerge(elements, first, mid, c, workSpace);
            mergeSortMerge(elements, mid + 1, last, c, workSpace);
            // The second half is copied reversed so the halves meet in the middle. With first 0,
            // mid 1 and last 3, elements[2] and [3] land in workSpace[3] and [2]. i and j then
            // walk inward, and neither runs past the other's half.
            for (i = first; i <= mid; i++)
                workSpace.set(i, elements.get(i));
            // copy the second half in reverse order
            for (j = mid + 1; j <= last; j++)
                workSpace.set((last + mid - j + 1), elements.get(j));
            i = first;
            j = last;
            for (out = first; out <= last; out++) {
                // On ties compare is false, so the element is taken from the right-hand end.
                if (Boolean.valueOf((c.compare(workSpace.get(i), workSpace.get(j)))).booleanValue()) {
                    temp = workSpace.get(i++);
                } else
                    temp = workSpace.get(j--);
                elements.set(out, temp);
            }
        }
    }

    /**
     * insertionSort() does an insertion sort.
     * This is a light-weight sort; use it only on small arrays.  This is a stable sort.
     * @param list the list to be sorted.
     * @param c allows for object specific comparison of the elements in the list
     */
    public static void insertionSort(List list, Comparator c) {
        if (list.size() < 2)
            return;
        for (int i = 1; i < list.size(); i++)
            Utilities.insert(list, 0, i, c);
    }

    /**
     * If list[nth] is not before list[0], the backward scan stops at index 0 at the latest and
     * never reads below it. Equal elements stop the scan, so the element lands after them and the
     * sort stays stable.
     */
    private static void insert(List arr, int start, int nth, Comparator c) {
        // move the element at nth position into its sorted place
        if(!Boolean.valueOf(c.compare(arr.get(nth) , arr.get(start))).booleanValue()){
	        int i=nth;
	        // locate where it belongs
	    	Object element = arr.remove(nth);
			do {
	          i--;
	      	} while (Boolean.valueOf(c.compare(element , arr.get(i))).booleanValue());
	        arr.add(i+1,element);
        }
        else
        	arr.add(0, arr.remove(nth));
    }   
    
    
    /**
     * Return the DB being accessed based on information fetched either from
     * the connection data or from the jdbc driver name.
     * 
     * @param conn connection to the database.
     * @return type of the database associated with the connection passed in. A -1 is returned
     * 		   in case of any errors.
     */
    public static int determineDB(Connection conn) {
		Integer   dbKey = null;
    	int    dbVersion = -1;
		String jdbcName = null;
		Integer dbObj = null;

		try {
			// Get the Jdbc Driver name.
			jdbcName = conn.getMetaData().getDriverName();
			// A fixed locale keeps the DRIVERS_TO_DB lookup and the substring tests independent of
			// the default locale.
			jdbcName = jdbcName.toUpperCase(Locale.ENGLISH);

			// First, try the driver name mapping.
			dbObj = (Integer) WebMartConstants.DRIVERS_TO_DB.get(jdbcName);

			// Second, if the mapping didn't help, find the DB anyways based on
			// the driver name passed in.
			if (dbObj != null) {
				// The mapping wins over the substring tests. Among those tests, DB2 is checked
				// before the as/400 form, which also yields KEY_DB2.
				dbKey = dbObj;
			} else if (jdbcName.indexOf("DB2") >= 0) {
				dbKey = WebMartConstants.KEY_DB2;
			} else if (jdbcName.indexOf("ORACLE") >= 0) {
				dbKey = WebMartConstants.KEY_ORL;
			} else if (jdbcName.indexOf("INFORMIX") >= 0) {
				dbKey = WebMartConstants.KEY_INFORMIX;
			} else if (jdbcName.toLowerCase(Locale.ENGLISH).indexOf("as/400") >= 0) {
				dbKey = WebMartConstants.KEY_DB2;
			} else if (jdbcName.toLowerCase(Locale.ENGLISH).indexOf("cloudscape") >= 0) {
				dbKey = WebMartConstants.KEY_CLOUDSCAPE;
			}

			// Third, determine further details for each DB.
			if (dbKey.equals(WebMartConstants.KEY_DB2)) {
				// There are multiple versions for DB2, determine the version.
				if (conn.getMetaData().getMaxColumnNameLength() < 19) {
					// DB2 is split further by metadata. A column name limit under 19, or no
					// SOUNDEX string function, gives 5. An s/400 driver name, which also matches
					// as/400, gives 6.
					dbVersion = 5;
				} else if (conn.getMetaData().getStringFunctions().indexOf("SOUNDEX") == -1) {
					dbVersion = 5;
				} else if (jdbcName.toLowerCase(Locale.ENGLISH).indexOf("s/400") >= 0) {
					dbVersion = 6;
				} else {
					dbVersion = 0;
				}
			} else if (dbKey.equals(WebMartConstants.KEY_DB2390)) {
				// KEY_DB2390 and KEY_MSSQL are reachable only through DRIVERS_TO_DB.
				dbVersion = 5;
			} else if (dbKey.equals(WebMartConstants.KEY_ORL)) {
				dbVersion = 1;
			} else if (dbKey.equals(WebMartConstants.KEY_MSSQL)) {
				dbVersion = 2;
			} else if (dbKey.equals(WebMartConstants.KEY_CLOUDSCAPE)) {
				dbVersion = 3;
			} else if (dbKey.equals(WebMartConstants.KEY_INFORMIX)) {
				dbVersion = 4;
			}
		} catch (Exception e) {
			// Any exception is logged here and the method returns -1, including one raised when no
			// driver name matched and dbKey stayed null.
			Logger.getLogger("Server")
				.error("Driver Name " + jdbcName + " ii " + dbObj, e);
		} // Get out on any other error.

    	return dbVersion;
    }
    
    
    /** 
     * User-interface method for internal testing
     * @param args command line arguments. Ignored in this test.
     */
    public static void main(String[] args) {
        ArrayList l = new ArrayList();
        for (int i = 0; i < 10; i++)
            l.add(new Integer((int) Math.round(Math.random() * 100)));
        System.out.println("Unsorted:");
        for (int i = 0; i < 10; i++)
            System.out.print(l.get(i) + " ");

        // compare is a strict less-than, so equal values keep their input order in sort.
        sort(l, new Comparator() {
            public boolean compare(Object o1, Object o2) {
                return ((Integer) o1).intValue() < ((Integer) o2).intValue();
            }
        });

        System.out.println("\n\nSorted:");
        for (int i = 0; i < 10; i++)
            System.out.print(l.get(i) + " ");
        System.out.println();
    }
}
