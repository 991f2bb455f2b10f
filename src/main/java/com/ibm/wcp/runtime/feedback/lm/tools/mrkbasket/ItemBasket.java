package com.ibm.wcp.runtime.feedback.lm.tools.mrkbasket;

import com.ibm.wcp.runtime.feedback.lm.util.Utilities;

import java.util.ArrayList;

/**
 * Collects the items seen together with one main item. While accumulating, m_Basket is kept in
 * ascending item id order; after sortByCount or sortByConfidence that order is gone and findPos no
 * longer applies.
 */
public class ItemBasket 
{
  private static final String COPYRIGHT =
     "Licensed Materials - Property of IBM, 5724-E76 and 5724-E77, " +
     "(C) Copyright IBM Corp. 2001, 2004 - All Rights reserved. US " +
     "Government Users Restricted Rights - Use, duplication or disclosure " +
     "restricted by GSA ADP Schedule Contract with IBM Corp." ;
  
  private int m_iItemID;
  private int m_iCount;
  private int m_iBasket; 
  private ArrayList m_Basket;

  public ItemBasket(int iItemID)
  { 
      m_Basket = new ArrayList();
      m_iItemID = iItemID;
      m_iCount = 0;
      m_iBasket = 0;
  }

//
// Find itemID in Basket array. If array does not yet contain the item_id
// insert and keep array in ascending order.
//       -- if found, accumulate its count; if not found, insert it into the array
//          keeping the array in sorted order. 
//       -- Sorted list in ASCENDING order.   
  public void accum(int iItemID)
  {
      int ireturn;
      
//
// If accumulate target is the same (identical) as "main" item ID + count.
//      
     if(iItemID == m_iItemID) 
        m_iCount++;     
    else {

//
// Find it first. If found, accumulate and return.
// If not found, find a place to insert. Example: 
// (*) If not found but should add to the last position.
//  	Array -> (1,3,5)
//	  	no match, add 7: (1,3,5,7) 
// (*) If not found but should add to the middle.
//	  	Array -> (2,6,10)
//	  	no match, add 8 after 6, before 10: (2,6,8,10)
//
    
// Not identical but may be existing. Look for it in the array. 
     ireturn = findPos(iItemID);
     if (ireturn != -1){	
  
  	      // Found, accumulate and return.  
  	      ItemAccum pItem = (ItemAccum) m_Basket.get(ireturn);
  	      pItem.accum();
  	    
  	   } else {
  	         
  	   // Not found, no match. Find a place to put it, starting from the
  	   // last entry. An empty array is marked with an impossible item id.
  	   ireturn = 0; 
  	   int itemidpos = -1;
  	   int itemidprev=-1;
  	   
  	   // Create starting point.
  	   if (m_Basket.size() != 0) { 
     	     // The last entry holds the largest id. An empty array, or an id above that one, goes
     	     // to the append branch below.
     	     ItemAccum lowItem = (ItemAccum) m_Basket.get(m_Basket.size()-1);     	 
             itemidpos = lowItem.getItemID();
       }           
  	   // Non-empty array. 
  		if (m_Basket.size() != 0 && iItemID <= itemidpos){
  	   
    		if (iItemID != itemidpos) {
    		   
    		   // Look for insertion place: check if item stands between the values. 
    		   ireturn=-1;
    		   do{ 

    		     ireturn++;
    		     // preserve previous to insert between values.
    		     itemidprev=itemidpos;
    		     
    		     // The walk runs from index 0 up to the first larger id. With (2,6,10) and 8 it
    		     // stops at index 2 with itemidpos 10 and itemidprev 6, so 8 is inserted at index
    		     // 2.
    		     if ( ireturn < m_Basket.size() ) {
            		   // Get current item id from position.
            		   ItemAccum nextItem = (ItemAccum) m_Basket.get(ireturn);
            		   itemidpos = nextItem.getItemID();
            		   
            		   // If array already has the value, accumulate count and finish.
            		   if (iItemID == itemidpos) {
            		     nextItem.accum();
            		     break;
    		      }
            		   
    		   } else {
    		      // avoids IndexOutOfBoundsException past the last element
    		      break;
    		   
    		   }
            
    		 // Check in what order new item and array values are.	  
    		 } while (iItemID >= itemidpos); 
    
    		   // A match found in the loop leaves itemidpos equal to the new id, so nothing is
    		   // inserted in that case.
    		   if (ireturn < m_Basket.size() &&
    		      (iItemID != itemidpos && iItemID != itemidprev)) { 
    		      
    		      m_Basket.add(ireturn, new ItemAccum(iItemID));

            }
    		} else {
    		   //Item is the same as last value so accumulate.
    		   if(m_Basket.size() != 0) {
    		      // Here the id equals the largest entry, so that last entry is counted.
    		      ItemAccum pItem = (ItemAccum) m_Basket.get(m_Basket.size()-1);
    		      pItem.accum();
    		   }
      	}
  	   
  	   // No values in array so do not need to compare. Must be fill in first.
  	   } else {
  	         			
  		      // Empty array or item greater than the last value: append
             m_Basket.add(new ItemAccum(iItemID));
        
       }
          
     }
      
   }

  }

   public int getItemID()
   {
      return m_iItemID;
   }

   public int getTotalPurchase()
   {
      return m_iCount;
   }

   public int getTotalBaskets()
   {
      return m_iBasket;
   }

   // Returns either the position of the entry or -1.
   public int findPos(int iItemID)
   {

      int iLow = 0;
      int iHigh;
      int iFindPos = -1;
      ItemAccum pItem;
         
          // if array has a MinimumElement
          if (m_Basket.size()>0){
        	     // locate the last array index
        	     iHigh = m_Basket.size() - 1;

             pItem = (ItemAccum) m_Basket.get(0);
        	     // binary search through the ascending array values
        	     while (iLow <= iHigh){
        		      // go the middle of the array
        		      int iMiddle = (iLow + iHigh) / 2;
        		      // Binary search relies on the ascending order. An empty array returns -1.
        		      if (iItemID < ( (ItemAccum) m_Basket.get(iMiddle) ).getItemID()){
        			         iHigh = iMiddle - 1;
                     
                     // if found the item return the middle value      
        		      } else {
        		         // Reaching this point means the id is not below the middle value, so this
        		         // test succeeds only on equality.
        		         if (iItemID <=  ( (ItemAccum) m_Basket.get(iMiddle) ).getItemID()){
        			            iFindPos = iMiddle;
        			            break;
                     }   
        		         iLow = iMiddle + 1;
             } //else   
        	}//while
          }
    
          return iFindPos;
        }     
 
   public boolean sortByCount()
   {
      boolean bOk = true;
      
      itemAccumCompareCountDesc compCnt = new itemAccumCompareCountDesc();
      if (m_Basket.size() > 1){
         Utilities.sort(m_Basket, compCnt); 
      }   
      return bOk;
   }


   public boolean sortByConfidence()
   {
      boolean bOk = true;
      
      itemAccumCompareConfidenceDesc compConf = new itemAccumCompareConfidenceDesc();
      if (m_Basket.size() > 1){
         Utilities.sort(m_Basket, compConf);
      }
      return bOk;
   }

   // Cut the array.
   public void resize(int iSize)
   { 
      // Removes from the tail, so call it after sorting to keep the leading entries. A size at or
      // above the current size changes nothing.
      while(m_Basket.size() > iSize)
      {
        m_Basket.remove(iSize);
      }
   }

   public int getSize()
   {
      return m_Basket.size();
   }

  public ItemAccum getAccum(int iPos)
  {
    ItemAccum pItem = (ItemAccum) m_Basket.get(iPos);
    return pItem;
  }
  
  public void incrementBasket()
  {
      // This is the only place m_iBasket changes; getTotalBaskets reports it.
      m_iBasket++;
  }
 
}
