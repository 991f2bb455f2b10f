/*
 * Implements the preference database on a SQL data source held in m_pDS. Most public methods
 * either fill a statement template from m_strSqlStatements or a set's info, or build a PrefRow,
 * and hand it to m_pDS; results are then copied into user, item, rating, mentor, transaction and
 * genre objects. The constructor calls sqlconfigure, which calls sqlinit. sqlinit creates the data
 * source, loads config and custom fields, and then configSqlStatements builds every template, so
 * no statement lookup works before that order completes. Templates carry $name, %ld and %s markers
 * that PrefUtil.str_subst fills, and the static m_dbType picks dialect-specific SQL in the static
 * helpers.
 */
package com.ibm.wcp.runtime.feedback.lm.db;

import com.ibm.wcp.runtime.feedback.lm.LMStrings;
import com.ibm.wcp.runtime.feedback.lm.share.PrefAllRatingsIterator;
import com.ibm.wcp.runtime.feedback.lm.share.PrefField;
import com.ibm.wcp.runtime.feedback.lm.share.PrefFieldDescriptor;
import com.ibm.wcp.runtime.feedback.lm.share.PrefGenre;
import com.ibm.wcp.runtime.feedback.lm.share.PrefItem;
import com.ibm.wcp.runtime.feedback.lm.share.PrefItemVisit;
import com.ibm.wcp.runtime.feedback.lm.share.PrefMentorSet;
import com.ibm.wcp.runtime.feedback.lm.share.PrefMentorSetInfo;
import com.ibm.wcp.runtime.feedback.lm.share.PrefMentorSetManager;
import com.ibm.wcp.runtime.feedback.lm.share.PrefMiniItem;
import com.ibm.wcp.runtime.feedback.lm.share.PrefRater;
import com.ibm.wcp.runtime.feedback.lm.share.PrefRating;
import com.ibm.wcp.runtime.feedback.lm.share.PrefRatingSet;
import com.ibm.wcp.runtime.feedback.lm.share.PrefRatingSetInfo;
import com.ibm.wcp.runtime.feedback.lm.share.PrefRatingSetManager;
import com.ibm.wcp.runtime.feedback.lm.share.PrefRow;
import com.ibm.wcp.runtime.feedback.lm.share.PrefRowSet;
import com.ibm.wcp.runtime.feedback.lm.share.PrefTransaction;
import com.ibm.wcp.runtime.feedback.lm.share.PrefTransactionSetInfo;
import com.ibm.wcp.runtime.feedback.lm.share.PrefTransactionSetManager;
import com.ibm.wcp.runtime.feedback.lm.share.PrefTrxSet;
import com.ibm.wcp.runtime.feedback.lm.share.PrefUser;
import com.ibm.wcp.runtime.feedback.lm.util.IntList;
import com.ibm.wcp.runtime.feedback.lm.util.Logger;
import com.ibm.wcp.runtime.feedback.lm.util.PrefUtil;

import java.sql.PreparedStatement;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Random;

/**
 *  SQL database implementation.
 **/
  
public class PrefDBSQL extends PrefDB {

  private static final String COPYRIGHT = "Licensed Materials - Property of Example Corp, 5724-E76 and 5724-E77, " +
                                          "(C) Copyright Example Corp. 2001, 2004 - All Rights reserved. " +
                                          "US Government Users Restricted Rights - Use, duplication " +
                                          "or disclosure restricted by GSA ADP Schedule Contract with " +
                                          "Example Corp.";
   
  
  /**
   * Statement templates indexed by the stmt_* constants, created by configSqlStatements with
   * stmt_maxIndex+1 slots. The array is null until sqlinit reaches that step. For the mentor,
   * rating and transaction slots, each configured set overwrites the entry, so only the last set's
   * text stays here; per-set text is kept in each set info's data under the same index.
   */
  String []m_strSqlStatements;
  /**
   * Filter passed to PrefDataSource.createDataSource and loadConfig in sqlinit; the no-argument
   * constructor uses the empty string.
   */
  String m_strConfigFilter;
  /**
   * Dialect code read from the data source in sqlinit, starting at 0. Because it is static, the
   * last instance to initialize decides what getTimeStampString, getProgressString and
   * getSiftPriSub return for every caller in the process.
   */
  static int m_dbType = 0;
  
  // Indexes into m_strSqlStatements
  public static final int stmt_loadGenre=0;
  /**
   * Genre slots: the per-item lookup keeps a %ld for the item ID, the insert binds three values by
   * position, and the remove entry is a bare where fragment with two %ld markers.
   */
  public static final int stmt_loadGenresForItem=1;
  public static final int stmt_addItemGenre=2;
  public static final int stmt_removeItemGenre=3;

  /**
   * User-selector slots, laid out like the item-genre ones, except that the remove fragment has a
   * third %ld for op.
   */
  public static final int stmt_loadGenresForUser=4;
  public static final int stmt_addUserGenre=5;
  public static final int stmt_removeUserGenre=6;

  /**
   * Item slots. The two get statements are full selects, the three update* rating entries are
   * "column = marker" fragments joined into a set list, and stmt_updateItemID is an update whose
   * $set is left open for updateItem.
   */
  public static final int stmt_getItemByID=7;
  public static final int stmt_getItemByName=8;
  public static final int stmt_updateNumRating=9;
  public static final int stmt_updateTotalRating=10;
  public static final int stmt_updateTotalSquareRating=11;
  public static final int stmt_insertItem=12;
  public static final int stmt_updateItemID=13;
  public static final int stmt_getAllItemNames=14;
  public static final int stmt_getItemIDsToRate=15;

  /**
   * Mentor slots. Only stmt_removeMentorWhere is a bare where fragment; the others are complete
   * statements copied from the last configured mentor set.
   */
  public static final int stmt_loadMentorsForRater=16;
  public static final int stmt_addMentor=17;
  public static final int stmt_updateMentor=18;
  public static final int stmt_removeMentorWhere=19;

  public static final int stmt_randomUserWhere=20; // where clause selecting the max user_id within an id range
  /**
   * stmt_getUserWhere is a full select with $where left open. The entries from stmt_itemIDWhere on
   * are bare where fragments with one %ld, or one quoted '%s' for the name.
   */
  public static final int stmt_getUserWhere=21;
  public static final int stmt_insertUser=22;
  public static final int stmt_updateTimeStamp=23;
  public static final int stmt_updateName=24;
  public static final int stmt_updateItemsRated=25;
  public static final int stmt_updateUserID=26;
  public static final int stmt_itemIDWhere=27;
  public static final int stmt_userIDWhere=28;
  public static final int stmt_userNameWhere=29;

  /**
   * Transaction slots, filled per transaction set; removal is a where fragment with user ID and
   * trx ID markers in that order.
   */
  public static final int stmt_removeTransactionWhere=30;
  public static final int stmt_loadTransactionsForRater=31;
  public static final int stmt_addTransaction=32;
  public static final int stmt_updateTransaction=33;

  /**
   * Rating slots, filled per rating set. The OrderBy entries select a half-open ID range ordered
   * by user or item, and the By entries select a single ID.
   */
  public static final int stmt_removeRatingWhere=34;
  public static final int stmt_getRatersForItem=35;
  public static final int stmt_loadRatingsForRater=36;
  public static final int stmt_loadRatingsForItem=37;
  public static final int stmt_addRating=38;
  public static final int stmt_updateRating=39;
  public static final int stmt_loadAllRatingsOrderByUser=40;
  public static final int stmt_loadAllRatingsByUser=41;
  public static final int stmt_loadAllRatingsOrderByItem=42;
  public static final int stmt_loadAllRatingsByItem=43;

  /**
   * Custom ID mapping slots. They are set only when both the .table and .field config keys exist
   * for the user or item prefix; otherwise they stay null.
   */
  public static final int stmt_getCustomUserID=44;
  public static final int stmt_getUserIDFromCustomID=45;
  public static final int stmt_insertCustomUserID=46;
  public static final int stmt_getCustomItemID=47;
  public static final int stmt_getItemIDFromCustomID=48;
  public static final int stmt_insertCustomItemID=49;

  /**
   * stmt_updateSiftPriority is an update on a %ld user ID with $set left open. The array gets
   * stmt_maxIndex+1 slots.
   */
  public static final int stmt_updateSiftPriority=50;
  public static final int stmt_maxIndex=51;

  // Predeclare commonly-used strings
  public static final String SQL_INSERT=" insert into $insert ( $fields ) values ( $values ) ";
  /**
   * Templates whose $insert, $fields, $values, $update, $set, $select, $table, $where and $delete
   * tokens are replaced by str_subst when statements are built.
   */
  public static final String SQL_UPDATE_T=" update $update set $set ";
  public static final String SQL_UPDATE_WHERE=" update $update set $set where $where ";
  public static final String SQL_SELECT=" select $select from $table ";
  public static final String SQL_SELECT_WHERE=" select $select from $table where $where ";
  public static final String SQL_SELECT_ORDER_BY_DESC=" select $select from $table ORDER BY $order_by DESC ";
  public static final String SQL_SELECT_ORDER_BY_ASC=" select $select from $table ORDER BY $order_by ASC ";
  public static final String SQL_SELECT_WHERE_ORDER_BY_DESC=" select $select from $table where $where ORDER BY $order_by DESC ";
  public static final String SQL_SELECT_WHERE_ORDER_BY_ASC=" select $select from $table where $where ORDER BY $order_by ASC ";
  public static final String SQL_DELETE_WHERE=" delete from $delete where $where ";
  public static final String SQL_DELETE_FROM=" delete from $delete ";
  // Functions
  public static final String SQL_DB2_CURRENT_TIME=" current timestamp ";
  /**
   * Time expressions that getTimeStampString splices into SQL according to m_dbType.
   */
  public static final String SQL_ORACLE_CURRENT_TIME=" dbms_utility.get_time ";
  public static final String SQL_ORACLE_CURRENT_TIME_DATE=" SYSDATE ";
  public static final String SQL_SQLSERVER_CURRENT_TIME=" CURRENT_TIMESTAMP ";
  public static final String SQL_INFORMIX_CURRENT_TIME=" CURRENT ";


  /**
   * Stores the filter first, because sqlinit reads m_strConfigFilter when it creates the data
   * source. Construction therefore tries to connect and discards the result, so callers check
   * isConnected.
   */
  public PrefDBSQL(String strConfigFilter){
    m_strConfigFilter=strConfigFilter;
    sqlconfigure();
  }
  public PrefDBSQL(){
    this("");
  }
  
  /**
   * False when no data source has been created; otherwise the data source's own connection state
   * decides.
   */
  public boolean isConnected() { return m_pDS!=null&&m_pDS.isConnected();  }
  
  /**
   * Doubles single quotes so a value can be placed inside a quoted SQL literal.
   */
  private static String escapeSqlLiteral(String value) {
    // Example: O'Neil becomes O''Neil, so the quote stays inside the quoted '%s' of the name
    // templates. A null value is returned as null.
    return (value != null) ? value.replace("'", "''") : null;
  }

  /**
   * @see PrefDB#insertUser(PrefUser)
   */
  public boolean insertUser(PrefUser pUser){
    // Row fields are user_id, name, num_item and time_stamp, in the order of the four markers of
    // stmt_insertUser. The reserve call only presizes the row.
    PrefRow row=new PrefRow();
    row.reserve(5+getFieldDescriptorList("user_data").size());

    // Refreshed before the row is built, so the stored time_stamp matches the object.
    pUser.updateTimeStamp();

    int userID;
    int retries=100;

    // Next ID is one above the stored maximum. With an empty table, or no data source,
    // getMaxStoredUserID gives -1, so the first user gets ID 0.
    userID=getMaxStoredUserID()+1;
    row.add(new PrefField(userID));

    String userName;
    userName=pUser.getName();
    row.add(new PrefField(userName));

    row.add(new PrefField(pUser.getNumRatings()));
    row.add(new PrefField(pUser.getTimeStamp()));

    boolean success=false;
    // The count is tested before it is decremented, so values 100 down to 1 pass: at most 100
    // insert attempts.
    while(!success&&retries-- !=0){
      // Only on success does pUser receive the ID and get marked loaded and clean; on any failure
      // it keeps its previous state.
      if(insertUser(m_strSqlStatements[stmt_insertUser], row)){
        success=true;
        pUser.setID(userID);
        pUser.setLoaded();
        pUser.setClean();
      }else{ // possible race on user_id. change it and try again a few times.

        // If no user holds this ID the failure was not a race, so give up.
        PrefUser pOtherUser=PrefUser.findUser(this,userID);
        // A null or unloaded result means no stored user has this ID. The method then returns
        // false at once with no retry, and pUser is left unchanged.
        if(pOtherUser==null||!pOtherUser.isLoaded()){
          userID=-1;
          return false;
        }else{
          // ID was taken concurrently; retry with the next one.
          userID=getMaxStoredUserID()+1;
          row.setField(0, new PrefField(userID));
          Object []objs={new Integer(userID)};
          Logger.getLogger("Server").error(MessageFormat.format(LMStrings.getText(LMStrings.IDS_DBSQLUSER_INSERT_FAILED),objs));
        }
      }
    }
    // False when all 100 attempts collided.
    return success;
  }

  /**
   * @see PrefDB#updateUser(PrefUser)
   */
  public boolean updateUser(PrefUser u){
    // Nothing dirty means no write and no time-stamp change, and the call reports success.
    if(!u.isAnyFieldDirty())
      return true;
    String update=SQL_UPDATE_WHERE;
    // The time stamp always leads the set list, so every write refreshes it. Dirty field 1 appends
    // the name column and dirty field 2 appends num_item, in that order.
    String strUpdateList=m_strSqlStatements[stmt_updateTimeStamp];
    if(u.isFieldDirty(1))
      strUpdateList=PrefUtil.str_comma_cat(strUpdateList,m_strSqlStatements[stmt_updateName]);
    if(u.isFieldDirty(2))
      strUpdateList=PrefUtil.str_comma_cat(strUpdateList,m_strSqlStatements[stmt_updateItemsRated]);
    // stmt_updateUserID has a where on the user_id marker, so the row below must give the set
    // values in list order and then the user ID.
    strUpdateList=PrefUtil.str_subst(m_strSqlStatements[stmt_updateUserID],"$set",strUpdateList);

    // Example: with only field 1 dirty, the set list is "time_stamp, name" and the row is (stamp,
    // name, user_id).
    PrefRow row=new PrefRow();  //build input row.
    row.reserve(4);

    // The stamp is refreshed after the dirty checks and before it is read, so the written value is
    // the new one.
    u.updateTimeStamp();
    row.add(new PrefField(u.getTimeStamp()));
    if(u.isFieldDirty(1))
      row.add(new PrefField(u.getName()));
    if(u.isFieldDirty(2))
      row.add(new PrefField(u.getNumRatings()));
    row.add(new PrefField(u.getID()));

    return updateFields(strUpdateList,row);
  }

  /**
   * Set a sift priority column of a user row.
   * @param nSP   which user?
   * @param strOp which column to set?
   * @param nVal  what value?
   */
  public boolean updateSiftPriority(int nSP,String strOp,int nVal) {
    // Fills the %ld with the user ID, then writes "strOp = nVal" into $set, using strOp as the
    // column name as given. Example: nSP 7, strOp pri, nVal 3 sets pri = 3 on the row whose
    // user_id is 7. The empty row binds no values.
    String strPrioritySQL=PrefUtil.str_subst(m_strSqlStatements[stmt_updateSiftPriority],"%ld",Integer.toString(nSP));
    return updateFields(PrefUtil.str_subst(strPrioritySQL,"$set"," "+strOp+" = "+nVal+" "),new PrefRow());
  }
 
  // ///////////////////////////////////////////////////////////
  // RATING FUNCTION IMPLEMENTATION
  //
  
  /**
   * @see PrefDB#loadRatingsForRater(PrefRater, int)
   */
  public boolean loadRatingsForRater(PrefRater rater, int nSetID) {
    // Uses the select that configSqlStatements stored on the rating set's info. A null there means
    // the set was never configured; that case is logged and returns false.
    boolean retVal = true;
    PrefRatingSetInfo ratingInfo = getRatingSetMgr().getInfo(nSetID);
    String selectStr = ratingInfo.getData(stmt_loadRatingsForRater);
    if (selectStr != null) {
      int userID = rater.getID();
      // The per-rater template has a single %ld, for the user ID.
      selectStr = PrefUtil.str_subst(selectStr, "%ld", Integer.toString(userID));
      // Passes -1 as the row limit, the same value the overloads without a limit use.
      PrefGetFieldsIterator iter = getFields(selectStr, -1);
      if(iter!=null) {

        PrefField pItemID = new PrefField();
        PrefField pCurField = new PrefField();
        PrefRatingSet ratingSet = rater.getRatingSet(nSetID);
        while(iter.hasMoreRows()) {
          
          // Column 0 is item_id. Columns 1 and up are the set's attribute fields in configured
          // order, so attribute index is col - 1. Example: with two attributes, the row (42, 3.5,
          // 1.0) adds item 42 with attribute 0 = 3.5 and attribute 1 = 1.0.
          iter.getField(0,pItemID);
          // The column count comes from the result, so it follows the set's attribute count.
          int numColumns = iter.getNumCols();
          for (int col = 1; col < numColumns; col++) {
            iter.getField(col, pCurField);
            ratingSet.add(pItemID.getIntValue(), col - 1, pCurField.getFloatValue(), false, true);
          }
        }
      } else {
        // A null iterator means the select could not run, including when there is no data source.
        retVal=false;
      }
    } else {
      Object []objs={Integer.toString(nSetID)};
      Logger.getLogger("Server").error(MessageFormat.format(LMStrings.getText(LMStrings.IDS_DBSQLRATING_INVALID_RATING_SET),objs));
      retVal = false;
    }

    return retVal;
  }

  /**
   * Set 0 is the default rating set for all the single-argument forms below.
   */
  public boolean loadRatingsForRater(PrefRater rater) {
    return loadRatingsForRater(rater, 0);
  }
  /**
   * @see PrefDB#addRating(PrefRowSet, int)
   */
  public boolean addRating(PrefRowSet rowSet, int nSetID) {
    // Each row of rowSet must give user_id, item_id, each attribute value and then time_stamp,
    // matching the marker positions of the set's insert.
    boolean retVal = false;
    PrefRatingSetInfo ratingInfo = getRatingSetMgr().getInfo(nSetID);
    // Get the insert statement for the correct table
    String strUpdateList = ratingInfo.getData(stmt_addRating);
    // A null statement means an unconfigured set; that is logged and false is returned without
    // touching the store.
    if (strUpdateList != null) {
      retVal = updateFields(strUpdateList, rowSet);
    } else {
      Object []objs={Integer.toString(nSetID)};
      Logger.getLogger("Server").error(MessageFormat.format(LMStrings.getText(LMStrings.IDS_DBSQLRATING_INVALID_RATING_SET),objs));
    }
    return retVal;
  }

  /**
   * Writes to rating set 0.
   */
  public boolean addRating(PrefRowSet rowSet) {
    return addRating(rowSet, 0);
  }

  /**
   * @see PrefDB#removeRating(PrefRater, int, int)
   */
  public boolean removeRating(PrefRater rater,int itemID, int nSetID){
    // The set's fragment is "user_id = %ld and item_id = %ld", so the user ID must be filled
    // before the item ID.
    boolean retVal = false;
    PrefRatingSetInfo ratingInfo = getRatingSetMgr().getInfo(nSetID);
    String deleteRow = ratingInfo.getData(stmt_removeRatingWhere);
    if (deleteRow != null) {
      String strWhere=deleteRow;
      String strUserID=Integer.toString(rater.getID());
      strWhere=PrefUtil.str_subst(strWhere,"%ld",strUserID);

      String itemIDStr = Integer.toString(itemID);
      strWhere=PrefUtil.str_subst(strWhere,"%ld",itemIDStr);
      // deleteRow maps the set's logical table name to the database name before it builds the
      // delete.
      retVal = deleteRow(strWhere,ratingInfo.getTableName());
    } else {
      Object []objs={Integer.toString(nSetID)};
      Logger.getLogger("Server").error(MessageFormat.format(LMStrings.getText(LMStrings.IDS_DBSQLRATING_INVALID_RATING_SET),objs));
    }
    return retVal;
  }

  /**
   * Removes from rating set 0.
   */
  public boolean removeRating(PrefRater rater,int itemID){
    return removeRating(rater, itemID, 0);
  }

  /**
   * @see PrefDB#updateRating(PrefRowSet, int)
   */
  public boolean updateRating(PrefRowSet rowSet, int nSetID){
    // Rows must give time_stamp, each attribute value, then user_id and item_id for the where,
    // which is the marker order built for the set's update.
    boolean retVal = false;
    PrefRatingSetInfo ratingInfo = getRatingSetMgr().getInfo(nSetID);
    // Get the update statement for the correct table
    String strUpdateList = ratingInfo.getData(stmt_updateRating);
    if (strUpdateList != null) {
      retVal = updateFields(strUpdateList, rowSet);
    } else {
      Object []objs={Integer.toString(nSetID)};
      Logger.getLogger("Server").error(MessageFormat.format(LMStrings.getText(LMStrings.IDS_DBSQLRATING_INVALID_RATING_SET),objs));
    }
    return retVal;
  }

  /**
   * Updates rating set 0.
   */
  public boolean updateRating(PrefRowSet rowSet) {
    return updateRating(rowSet, 0);
  }
  
  /**
  * @see PrefDB#getNumStoredRatings(PrefRater)
  */
  public Integer getNumStoredRatings(PrefRater rater){
    // Counts rows of the logical user_rating table for this rater, whatever rating sets exist.
    // Returns null when there is no data source.
    return getNumRatings( PrefUtil.str_subst( m_strSqlStatements[stmt_userIDWhere],"%ld",Integer.toString(rater.getID())));
  }
 
  // ///////////////////////////////////////////////////////////
  // MENTOR FUNCTION IMPLEMENTATION
  //

  /**
   * @see PrefDB#loadMentorsForRater(PrefRater, int)
   */
  public boolean loadMentorsForRater(PrefRater rater, int nSetID){
    // Uses the mentor set's select, whose columns are mentor_user_id, value and time_stamp, for
    // the rater's user ID.
    boolean retVal = true;
    PrefMentorSetInfo mentorInfo = getMentorSetMgr().getInfo(nSetID);
    String selectStr = mentorInfo.getData(stmt_loadMentorsForRater);
    if (selectStr != null) {
      int userID = rater.getID();
      selectStr = PrefUtil.str_subst(selectStr, "%ld", Integer.toString(userID));
      PrefGetFieldsIterator iter = getFields(selectStr, -1);
      if (iter != null) {
        PrefField mentorUserIDField = new PrefField();
        PrefField valueField = new PrefField();
        PrefField timeStampField = new PrefField();
        while(iter.hasMoreRows()) {
          int fieldIndex = 0;
          iter.getField(fieldIndex++, mentorUserIDField);
          iter.getField(fieldIndex++, valueField);
          iter.getField(fieldIndex, timeStampField);
          // The set is fetched from the rater's list by index on every row, so the rater must
          // already hold a mentor set at nSetID.
          PrefMentorSet set = (PrefMentorSet) rater.m_pMentorSetList.get(nSetID);
          set.add(mentorUserIDField.getIntValue(), valueField.getFloatValue(), timeStampField.getLongValue(), false, true);
        }
      }
      // True whenever the query ran, even with no rows; false only when no iterator was returned.
      retVal = (iter != null);
    } else {
      Object []objs={Integer.toString(nSetID)};
      Logger.getLogger("Server").error(MessageFormat.format(LMStrings.getText(LMStrings.IDS_DBSQLMENTOR_INVALID_MENTOR_SET),objs));
      retVal = false;
    }

    return retVal;
  }

  /**
   * @see PrefDB#addMentor(PrefRowSet, int)
   */
  public boolean addMentor(PrefRowSet row, int nSetID){
    // Rows must give user_id, mentor_user_id, value and time_stamp, the marker order of the set's
    // insert.
    boolean retVal = false;
    PrefMentorSetInfo mentorInfo = getMentorSetMgr().getInfo(nSetID);

    // Get the insert statement for the correct table
    String strUpdateList = mentorInfo.getData(stmt_addMentor);
    if (strUpdateList != null) {
      retVal = updateFields(strUpdateList,row);
    } else {
      Object []objs={Integer.toString(nSetID)};
      Logger.getLogger("Server").error(MessageFormat.format(LMStrings.getText(LMStrings.IDS_DBSQLMENTOR_INVALID_MENTOR_SET),objs));
    }
    return retVal;
  }

  /**
   * @see PrefDB#removeMentor(PrefRater, int)
   */
  public boolean removeMentor(PrefRater rater,int nSetID){

    // The fragment has a single %ld, so every mentor row of this rater in the set's table is
    // deleted.
    boolean retVal = false;
    PrefMentorSetInfo mentorInfo = getMentorSetMgr().getInfo(nSetID);
    String deleteRow = mentorInfo.getData(stmt_removeMentorWhere);

    if (deleteRow != null) {
      String strUserID=Integer.toString(rater.getID());
      retVal = deleteRow(PrefUtil.str_subst(deleteRow, "%ld", strUserID), mentorInfo.getTableName());
    } else {
      Object []objs={Integer.toString(nSetID)};
      Logger.getLogger("Server").error(MessageFormat.format(LMStrings.getText(LMStrings.IDS_DBSQLMENTOR_INVALID_MENTOR_SET),objs));
    }
    return retVal;
  }

  /**
   * @see PrefDB#updateMentor(PrefRowSet, int)
   */
  public boolean updateMentor(PrefRowSet row, int nSetID){
    // Rows must give value and time_stamp for the set list, then user_id and mentor_user_id for
    // the where, in that order.
    boolean retVal = false;
    PrefMentorSetInfo mentorInfo = getMentorSetMgr().getInfo(nSetID);
    // Get the update statement for the correct table
    String strUpdateList = mentorInfo.getData(stmt_updateMentor);
    if (strUpdateList != null) {
      retVal = updateFields(strUpdateList, row);
    } else {
      Object []objs={Integer.toString(nSetID)};
      Logger.getLogger("Server").error(MessageFormat.format(LMStrings.getText(LMStrings.IDS_DBSQLMENTOR_INVALID_MENTOR_SET),objs));
    }
    return retVal;
  }

  /**
   * getNumStoredMentors - database implementation of getNumStoredMentors.
   *
   * @param rater lookup number of mentors for this rater.
   * @return number of mentors.
   */
  public Integer getNumStoredMentors(PrefRater rater, int nSetID){
    // Counts rows in the mentor set's table using the generic user_id where fragment. Null when
    // there is no data source.
    return getNumRows( PrefUtil.str_subst( m_strSqlStatements[stmt_userIDWhere],"%ld",Integer.toString(rater.getID())),getMentorSetMgr().getInfo(nSetID).getTableName());
  }

  /**
   * A non-empty name takes precedence over the ID. The name is quote-doubled and placed into "
   * name = '%s' ". Example: empty name and ID 12 give " user_id = 12 ".
   */
  public boolean getUserByNameOrID(String strName,int userID,PrefUser pUser){
    String strWhere;
    if(strName != null && !strName.equals("")){
      // Name lookup the user
      strWhere=PrefUtil.str_subst( m_strSqlStatements[stmt_userNameWhere],"%s",escapeSqlLiteral(strName));
    }
    else{
      strWhere=PrefUtil.str_subst( m_strSqlStatements[stmt_userIDWhere],"%ld",Integer.toString(userID));
    }
    // getUserWhere fills pUser and reports whether a row was found.
    return getUserWhere(strWhere, pUser);
  }

  /**
   * @see PrefDB#getItemByNameOrID(String, int, PrefItem)
   * @param strName which item to get  (name or ID) ?
   * @param itemID which item to get (ID or name) ?
   * @param pItem pointer to place to put item information.
   */
  public boolean getItemByNameOrID(String strName, int itemID, PrefItem pItem) {
    // As with users, a non-empty name takes precedence, and the title is quote-doubled into the
    // quoted '%s' of stmt_getItemByName.
    String strWhere = null;
    if (strName != null && !strName.equals("")) {
      // Name lookup the item
      strWhere = PrefUtil.str_subst( m_strSqlStatements[stmt_getItemByName],"%s",escapeSqlLiteral(strName));
    } else {
      // ID lookup the item
      strWhere = PrefUtil.str_subst( m_strSqlStatements[stmt_getItemByID],"%ld",Integer.toString(itemID));
    }

    // With a row limit of 1, only the first matching row is read.
    PrefGetFieldsIterator iter = getFields(strWhere, 1);
    // Columns are read in the select order of the item statements: item_id, year, num_rtg,
    // total_rtg, total_square_rtg, time_stamp, then one column per custom item_data field.
    if(iter!=null&&iter.hasMoreRows()){
      PrefField pField=new PrefField();
      // The load time is taken when the row arrives, before any field is copied.
      pItem.setLoadTime(System.currentTimeMillis());
      int pos=0;
      int intVal=0;
      // field items
      iter.getField(pos++,pField);
      intVal=pField.getIntValue();
      pItem.setID(intVal);
      iter.getField(pos++,pField);
      intVal=pField.getIntValue();
      pItem.setYear(intVal);
      iter.getField(pos++,pField);
      intVal=pField.getIntValue();
      pItem.setNumRatings(intVal);
      iter.getField(pos++,pField);
      // Total ratings are read as an int, like the count before and the square total after.
      intVal = pField.getIntValue();
      
      pItem.setTotalRatings(intVal);
      iter.getField(pos++,pField);
      intVal = pField.getIntValue();
      pItem.setTotalSquareRatings(intVal);
      iter.getField(pos++,pField);
      pItem.setLastUpdateTime(pField.getLongValue());
      // load the custom fields
      ArrayList list = getFieldDescriptorList("item_data");
      for (int i = 0; i < list.size(); i++) {
        PrefField field = new PrefField();
        iter.getField(pos++, field);
        pItem.setCustomField(((PrefFieldDescriptor)list.get(i)).getName(), field);
      }
      pItem.setLoaded();
      pItem.setClean();
    }
    // Reports the item's loaded flag, not whether this query matched, so an item already loaded
    // before the call reports true even if no row was found.
    return pItem.isLoaded();
  }

  /**
   * @see PrefDB#loadCustomUserID(int, PrefRow)
   */
  public boolean loadCustomUserID(int userID, PrefRow pRow) {
    // Load ID from database
    String strWhere = PrefUtil.str_subst(m_strSqlStatements[stmt_getCustomUserID],"%ld",Integer.toString(userID));

    // error handling
    PrefRowSet rowSet = new PrefRowSet();
    // With a row limit of 1, pRow receives the custom ID columns of the first row only.
    if (getFields(strWhere, rowSet, 1)) {
      if (rowSet.getSize() != 0) {
        pRow.setRow(rowSet.getRow(0));
      }
    }
    // False both on query failure and on no match; in either case pRow is left untouched.
    return (rowSet.getSize() > 0);
  }

  /**
   * @see PrefDB#loadUserIDFromCustomID(PrefRow)
   */
  public Integer loadUserIDFromCustomID(PrefRow pRow) {
    // Load ID from database
    String strWhere = m_strSqlStatements[stmt_getUserIDFromCustomID];

    // Field i of pRow fills the $field_i marker built by configureCustomIDSQL. Numeric values go
    // in bare; others are quote-doubled and wrapped in quotes. Example: pRow ('abc', 7) gives
    // $field_0 = 'abc' and $field_1 = 7.
    for (int i = 0; i < pRow.getSize(); i++) {
      PrefField pField = pRow.getField(i);
      if (pField.isNumeric()) {
        strWhere = PrefUtil.str_subst(strWhere, "$field_"+i, pField.getStringValue());
      } else {
        strWhere = PrefUtil.str_subst(strWhere, "$field_"+i, "'"+escapeSqlLiteral(pField.getStringValue())+"'");
      }
    }
    // error handling
    PrefRowSet rowSet = new PrefRowSet();
    // The first column of the first row is the mapped user ID.
    if (getFields(strWhere, rowSet, 1)) {
      if (rowSet.getSize() != 0) {
        return new Integer(rowSet.getRow(0).getField(0).getIntValue());
      }
    }

    // Null covers both a failed query and no matching row.
    return null;
  }

  /**
   * @see PrefDB#insertCustomUser(ArrayList, PrefRow, PrefField)
   */
  public boolean insertCustomUser(ArrayList list, PrefRow pRow, PrefField pMapField) {
    // checkIDs stays true unless the caller's only field is user_id itself. In that case the given
    // ID is used as is and no collision retry happens.
    boolean checkIDs = true;
    boolean retVal = false;
    String insertString = m_strSqlStatements[stmt_insertCustomUserID];
    // Only the first descriptor's table is checked, to decide whether the mapping columns live in
    // user_data itself or in a separate mapping table.
    if (true == ((PrefFieldDescriptor) list.get(0)).getTable().equalsIgnoreCase(getDBTableName("user_data"))) {
      // need to construct the insert statement; a generated name is added
      // when the caller does not supply the name field
      String extraFields = "";
      String extraValues = "";
      PrefRow row = new PrefRow();
      // Held across ID choice, name generation and insert, so that two callers of this block
      // cannot both take the same next maximum ID.
      synchronized(getCreateMutex()) {

        int userID = 0;
        // Example: the list holds only the user_id descriptor and pRow holds 55. The row becomes
        // (55), pMapField is set to 55, and no retry loop is used.
        if (1 == list.size() && getDBFieldName("user_id").equalsIgnoreCase(((PrefFieldDescriptor)list.get(0)).getName())) {
          // db needs to map to user_id field
          userID = pRow.getField(0).getIntValue();
          pMapField.setValue(userID);
          row.add(pRow.getField(0));
          checkIDs = false;
        } else {
          // db does not need to map to user_id field
          userID = getMaxStoredUserID() + 1;
          pMapField.setValue(userID);
          row.add(pMapField);
          for (int i = 0; i < pRow.getSize(); i++) {
            row.add(pRow.getField(i));
          }
        }

        PrefFieldDescriptor userNameDOM = new PrefFieldDescriptor();
        // When user_data has a name field, a name column and its marker are added through
        // $extra_fields and $extra_values, unless the caller already supplies that column.
        if (true == getFieldDescriptor("user_data", "name", userNameDOM)) {

          extraFields = ", "+userNameDOM.getName();
          extraValues = ", "+getDataSource().getPlaceHolder(1, userNameDOM.getName());

          // first make sure the caller is not supplying the name field
          for (int i = 0; i < list.size(); i++) {
            // Names are compared ignoring case, so a caller column that differs only in case also
            // cancels the generated name.
            if (userNameDOM.getName().equalsIgnoreCase(((PrefFieldDescriptor)list.get(i)).getName())) {
              extraFields = "";
              extraValues = "";
              break;
            }
          }

          if (false == extraFields.equals("")) {
            // generate a unique name
            PrefUser user = new PrefUser(this);
            if (user == null) {
              return false;
            }
            // Up to 100 candidates are tried. Each is 15 random characters followed by the user
            // ID, and a name already held by a stored user is rejected. Example: for ID 41 the
            // candidate is 15 random characters then 41, 17 characters in all.
            int retries = 100;
            String userName = "";

            // The retry count is checked before each candidate, so the loop stops after 100
            // rejected names with userName still empty.
            while (userName.equals("")) {
              if (0 == (retries--)) {
                 break;
              }
              userName = PrefUtil.createRandomString(15) + userID;
              if (getUserByNameOrID(userName, 0, user)) {
                userName = "";
              }
            }

            // When every candidate was taken, pMapField is set to -1 and nothing is inserted.
            if (userName.equals("")) {
              pMapField.setValue(-1);
              return false;
            }
            row.add(new PrefField(userName));
          }
        }

        // Both markers become empty strings when no name column is added.
        insertString = PrefUtil.str_subst(insertString, "$extra_fields", extraFields);
        insertString = PrefUtil.str_subst(insertString, "$extra_values", extraValues);
        retVal = false;
        // Same collision handling as insertUser: retry with the next maximum ID only while a
        // loaded user already holds the current one.
        if (true == checkIDs) {
          int retries=100;
          while(!retVal && (0 != retries--)){
            retVal = updateFields(insertString, row);
            if (!retVal) {
              // If no user holds this ID the failure was not a race, so give up.
              PrefUser pOtherUser = PrefUser.findUser(this, userID);
              if (pOtherUser==null||!pOtherUser.isLoaded()) {
                retVal = false;
                pMapField.setValue(-1);
                return false;
              } else {
                // ID was taken concurrently; retry with the next one.
                userID = getMaxStoredUserID() + 1;
                pMapField.setValue(userID);
                // pMapField itself is row field 0, so its new value is what the next attempt
                // binds.
                row.setField(0, pMapField);
                Object []objs={Integer.toString(userID)};
                Logger.getLogger("Server").error(MessageFormat.format(LMStrings.getText(LMStrings.IDS_DBSQLUSER_INSERT_FAILED),objs));
              }
            }
          }
        } else {
          // With a caller-given user_id there is no retry. The insert runs only if no loaded user
          // already holds that ID; otherwise retVal stays false.
          PrefUser pOtherUser = PrefUser.findUser(this, userID);
          if (pOtherUser == null || !pOtherUser.isLoaded()) {
            retVal = updateFields(insertString, row);
          }
        }
        // pMapField ends holding the ID last used, including after a failed fixed-ID insert.
        pMapField.setValue(userID);
      }
    } else {
      // do a normal insert and map the key field to the user_id field
      PrefUser user = createUser("");
      if (user != null && user.isLoaded()) {
        PrefRow newRow = new PrefRow();
        pMapField.setValue(user.getID());
        newRow.add(pMapField);
        for (int i = 0; i < pRow.getSize(); i++) {
          newRow.add(pRow.getField(i));
        }
        // The markers are emptied because no name column is added to a separate mapping table.
        insertString = PrefUtil.str_subst(insertString, "$extra_fields", "");
        insertString = PrefUtil.str_subst(insertString, "$extra_values", "");
        retVal = updateFields(insertString, newRow);
      } else {
        // could not create the user
        retVal = false;
      }
    }
    return retVal;
  }

  /**
   * @see PrefDB#loadCustomItemID(int, PrefRow)
   */
  public boolean loadCustomItemID(int itemID, PrefRow pRow) {
    // Load ID from database
    String strWhere = PrefUtil.str_subst(m_strSqlStatements[stmt_getCustomItemID],"%ld",Integer.toString(itemID));

    // error handling
    PrefRowSet rowSet = new PrefRowSet();
    // Mirrors loadCustomUserID for items: the first matching row's custom columns go into pRow,
    // and pRow is untouched when nothing matches.
    if (getFields(strWhere, rowSet, 1)) {
      if (rowSet.getSize() != 0) {
        pRow.setRow(rowSet.getRow(0));
      }
    }
    return (rowSet.getSize() > 0);
  }

  /**
   * @see PrefDB#loadItemIDFromCustomID(PrefRow)
   */
  public Integer loadItemIDFromCustomID(PrefRow pRow) {
    // Load ID from database
    String strWhere = m_strSqlStatements[stmt_getItemIDFromCustomID];

    // Same $field_i filling as for users, using the item template built from the
    // db.applic.custom.item.map. keys.
    for (int i = 0; i < pRow.getSize(); i++) {
      PrefField pField = pRow.getField(i);
      if (pField.isNumeric()) {
        strWhere = PrefUtil.str_subst(strWhere, "$field_"+i, pField.getStringValue());
      } else {
        strWhere = PrefUtil.str_subst(strWhere, "$field_"+i, "'"+escapeSqlLiteral(pField.getStringValue())+"'");
      }
    }
    // error handling
    PrefRowSet rowSet = new PrefRowSet();
    // The first column of the first row is the mapped item ID; null when the query fails or finds
    // nothing.
    if (getFields(strWhere, rowSet, 1)) {
      if (rowSet.getSize() != 0) {
        return new Integer(rowSet.getRow(0).getField(0).getIntValue());
      }
    }

    return null;
  }

  /**
   * @see PrefDB#insertCustomItem(ArrayList, PrefRow, PrefField)
   */
  public boolean insertCustomItem(ArrayList list, PrefRow pRow, PrefField pMapField) {
    // Same flow as insertCustomUser, with item_data, item_id, getMaxStoredItemID and a generated
    // title in place of a generated name.
    boolean checkIDs = true;
    boolean retVal = false;
    String insertString = m_strSqlStatements[stmt_insertCustomItemID];
    // Only the first descriptor's table decides whether the mapping columns are in item_data
    // itself.
    if (true == ((PrefFieldDescriptor) list.get(0)).getTable().equalsIgnoreCase(getDBTableName("item_data"))) {
      // need to construct the insert statement; a generated title is added
      // when the caller does not supply the title field
      String extraFields = "";
      String extraValues = "";
      PrefRow row = new PrefRow();
      // Holds the same create mutex as the user path while the next item ID is chosen and
      // inserted.
      synchronized(getCreateMutex()) {

        int itemID = 0;
        // A lone item_id field means the caller supplies the ID, so no collision retry is used.
        if (1 == list.size() && getDBFieldName("item_id").equalsIgnoreCase(((PrefFieldDescriptor)list.get(0)).getName())) {
          // db needs to map to item_id field
          itemID = pRow.getField(0).getIntValue();
          pMapField.setValue(itemID);
          // The row holds pMapField, which already carries the caller's ID, rather than the
          // caller's own field object.
          row.add(pMapField);
          checkIDs = false;
        } else {
          // Next item ID is the stored maximum plus one; with an empty table that is 0.
          itemID = getMaxStoredItemID() + 1;
          pMapField.setValue(itemID);
          row.add(pMapField);
          for (int i = 0; i < pRow.getSize(); i++) {
            row.add(pRow.getField(i));
          }
        }

        PrefFieldDescriptor titleDOM = new PrefFieldDescriptor();
        // A title column is added through the extra markers only when item_data has a title
        // descriptor and the caller does not supply one.
        if (true == getFieldDescriptor("item_data", "title", titleDOM)) {

          extraFields = ", "+titleDOM.getName();
          extraValues = ", "+getDataSource().getPlaceHolder(1, titleDOM.getName());

          // first make sure the caller is not supplying the title field
          for (int i = 0; i < list.size(); i++) {
            // Titles are matched ignoring case.
            if (titleDOM.getName().equalsIgnoreCase(((PrefFieldDescriptor)list.get(i)).getName())) {
              extraFields = "";
              extraValues = "";
              break;
            }
          }

          // Titles are tried like user names: up to 100 candidates of 15 random characters plus
          // the item ID, rejecting any title an item already has.
          if (false == extraFields.equals("")) {
            // generate a unique name
            PrefItem item = new PrefItem(this);
            if (item == null) {
              return false;
            }
            int retries = 100;
            String title = "";

            while (title.equals("")) {
              if (0 == (retries--)) {
                 break;
              }
              title = PrefUtil.createRandomString(15) + itemID;
              if (getItemByNameOrID(title, 0, item)) {
                title = "";
              }
            }

            // On this path pMapField keeps the chosen item ID rather than being set to -1.
            if (title.equals("")) {
              return false;
            }
            row.add(new PrefField(title));
          }
        }

        // The markers are replaced with the title column and its marker, or with empty strings.
        insertString = PrefUtil.str_subst(insertString, "$extra_fields", extraFields);
        insertString = PrefUtil.str_subst(insertString, "$extra_values", extraValues);
        retVal = false;
        if (true == checkIDs) {
          int retries=100;
          if (false == checkIDs) {
            retries = 1;
          }
          // At most 100 attempts. Each failure retries with a new maximum ID only while a loaded
          // item already holds the current ID.
          while (!retVal && (0 != retries--)) {
            retVal = updateFields(insertString, row);
            if (!retVal) {
              // If no item holds this ID the failure was not a race, so give up.
              PrefItem pOtherItem = PrefItem.findItem(this, itemID);
              if (pOtherItem==null||!pOtherItem.isLoaded()) {
                retVal = false;
                pMapField.setValue(-1);
                return false;
              } else {
                // ID was taken concurrently; retry with the next one.
                itemID = getMaxStoredItemID() + 1;
                pMapField.setValue(itemID);
                row.setField(0, pMapField);
                Object []objs={Integer.toString(itemID)};
                Logger.getLogger("Server").error(MessageFormat.format(LMStrings.getText(LMStrings.IDS_DBSQLITEM_INSERT_FAILED),objs));
              }
            }
          }
        } else {
          // For a caller-given item_id, the insert runs only if no loaded item holds that ID, with
          // no retry.
          PrefItem pOtherItem = PrefItem.findItem(this, itemID);
          if (pOtherItem == null || !pOtherItem.isLoaded()) {
            retVal = updateFields(insertString, row);
          }
        }
      }
    } else {
      // do a normal insert and map the key field to the item_id field
      PrefItem item = createItem("");
      if (item != null && item.isLoaded()) {
        PrefRow newRow = new PrefRow();
        pMapField.setValue(item.getID());
        newRow.add(pMapField);
        for (int i = 0; i < pRow.getSize(); i++) {
          newRow.add(pRow.getField(i));
        }
        insertString = PrefUtil.str_subst(insertString, "$extra_fields", "");
        insertString = PrefUtil.str_subst(insertString, "$extra_values", "");
        retVal = updateFields(insertString, newRow);
      } else {
        // could not create the item
        retVal = false;
      }
    }
    return retVal;
  }

  /**
   * Get the timestamp of the db user.  We need to do this because user
   * object attached to searcher is a different instance.
   * @return db timestamp for this user or null if unable.
   */
  public Long getUserDBTimeStamp( int userID) {
    // Reads time_stamp from the stored user_data row rather than from any cached user object.
    String strWhere=PrefUtil.str_subst(m_strSqlStatements[stmt_userIDWhere],"%ld",Integer.toString(userID));

    PrefField pField=new PrefField();
    // Null when there is no data source or no row for the ID.
    if(getField("user_data", "time_stamp", strWhere, pField))
      return new Long(pField.getLongValue());
    else
      return null;
  }
  /**
   * @see PrefDB#getItemDBTimeStamp(int)
   */
  public Long getItemDBTimeStamp( int itemID) {
    // Reads time_stamp from the stored item_data row; null when there is no data source or no row.
    String strWhere=PrefUtil.str_subst(m_strSqlStatements[stmt_itemIDWhere],"%ld",Integer.toString(itemID));
    PrefField pField=new PrefField();
    if(getField("item_data","time_stamp", strWhere, pField)){
      return new Long(pField.getLongValue());
    }else
      return null;
  }

  /**
   * See PrefDB.  Insert a new item with the next free item ID.
   * @return true if successful.
   */
  public boolean insertItem(PrefItem item, String strItemName) {
    // The row holds item_id, time_stamp and, for a non-empty name, the title. stmt_insertItem has
    // a third marker only when item_data has a title descriptor.
    PrefRow row = new PrefRow();
    row.reserve(3);

    item.updateTimeStamp();
    int itemID;
    int retries=100;
    // One above the stored maximum; 0 when the table is empty or the maximum cannot be read.
    itemID=getMaxStoredItemID()+1;
    row.add(new PrefField(itemID));
    row.add(new PrefField(item.getTimeStamp()));
    // A null or empty name adds no title value to the row.
    if (strItemName != null && !strItemName.equals("")) {
      row.add(new PrefField(strItemName));
    }

    boolean success=false;
    // At most 100 insert attempts, counting as in insertUser.
    while(!success&&retries--!=0){
      if(updateFields(m_strSqlStatements[stmt_insertItem],row)){
        success=true;
        item.setID(itemID);
        item.setLoaded();
        item.setClean();
      } else{ // possible race on item_id. change it and try again a few times.

        // If no item holds this ID the failure was not a race, so give up.
        PrefItem pOtherItem= PrefItem.findItem(this,itemID);
        // A null or unloaded item means no stored item holds the ID, so the failure is reported at
        // once and item is left unchanged.
        if(pOtherItem==null||!pOtherItem.isLoaded()){
          itemID=-1;
          return false;
        }else{
          // ID was taken concurrently; retry with the next one.
          itemID=getMaxStoredItemID()+1;
          // Only field 0 changes on retry; the stamp and title stay as built.
          row.setField(0, new PrefField(itemID));
          Object []objs={Integer.toString(itemID)};
          Logger.getLogger("Server").error(MessageFormat.format(LMStrings.getText(LMStrings.IDS_DBSQLITEM_INSERT_FAILED),objs));
        }
      }
    }
    return success;
  }

  /**
   * @see PrefDB#updateItem(PrefItem)
   * @return true for success.
   */
  public boolean updateItem(PrefItem item){
    // Nothing dirty means no write and no stamp change, and the call reports success.
    if(!item.isAnyFieldDirty())
      return true;

    // Dirty fields 9, 10 and 11 add num_rtg, total_rtg and total_square_rtg in that order after
    // the time stamp, which is always written.
    String strUpdateList=m_strSqlStatements[stmt_updateTimeStamp];

    if(item.isFieldDirty(9)){
      strUpdateList=PrefUtil.str_comma_cat(strUpdateList,m_strSqlStatements[stmt_updateNumRating]);
    }
    if(item.isFieldDirty(10)){
      strUpdateList=PrefUtil.str_comma_cat(strUpdateList,m_strSqlStatements[stmt_updateTotalRating]);
    }
    if(item.isFieldDirty(11)){
      strUpdateList=PrefUtil.str_comma_cat(strUpdateList,m_strSqlStatements[stmt_updateTotalSquareRating]);
    }
    // write update statement
    String update;
    // stmt_updateItemID has a where on the item_id marker, so the item ID is bound last.
    update=PrefUtil.str_subst(m_strSqlStatements[stmt_updateItemID],"$set",strUpdateList);

    // Refreshed after the set list is built but before the stamp is read into the row.
    item.updateTimeStamp();

    // Example: fields 9 and 11 dirty give the set list "time_stamp, num_rtg, total_square_rtg" and
    // the row (stamp, count, square total, item_id).
    PrefRow row=new PrefRow();
    row.reserve(4);

    row.add(new PrefField(item.getTimeStamp()));

    if(item.isFieldDirty(9))
      row.add(new PrefField(item.getNumRatings()));
    if(item.isFieldDirty(10))
      row.add(new PrefField(item.getTotalRatings()));
    if(item.isFieldDirty(11))
      row.add(new PrefField(item.getTotalSquareRatings()));
    row.add(new PrefField(item.getID()));

    return updateFields(update,row);
  }

  /**
   * Iteration over all stored ratings of the set is handed to PrefAllRatingsIterator; bSortByItem
   * chooses ordering by item.
   */
  public Iterator getRatings(boolean bSortByItem, int nSetID) {
   return new PrefAllRatingsIterator(this, bSortByItem, nSetID);
  }

  public Iterator getRatings(boolean bSortByItem) {
    return getRatings(bSortByItem, 0);
  }
  /**
   * Defaults to bSortByItem false and rating set 0.
   */
  public Iterator getRatings() {
    return getRatings( false, 0);
  }

  // ////////////////////////////////////////////////////////////////////////////
  // SQL DATABASE FUNCTIONS
  //

  /**
   * See PrefDB.loadGenreTable
   * @return true if succeeded.
   */
  public boolean loadGenreTable() {
    // Each row (genre_id, label, image) becomes a PrefGenre registered by name, by ID and in the
    // genre set.
    PrefGetFieldsIterator iter = getFields(m_strSqlStatements[stmt_loadGenre], -1);
    if (iter != null) {
      PrefGenre pGenre = null;
      PrefField pID = new PrefField();
      PrefField pName = new PrefField();
      PrefField pImagePath = new PrefField();
      String strName, strPath;
      int id;

      // Retrieve all rows
      while(iter.hasMoreRows()) {
        // Column positions follow stmt_loadGenre: genre_id, then label, then image.
        iter.getField(0, pID);
        iter.getField(1, pName);
        iter.getField(2, pImagePath);
        strName = pName.getStringValue();
        strPath = pImagePath.getStringValue();
        id = pID.getIntValue();

        // Add the genre
        pGenre = new PrefGenre(id, strName, strPath);
        m_pGenreNameMap.put(strName, pGenre);
        m_pGenreIDMap.put(id, pGenre);
        m_pGenreSet.add(id);
      }
    }
    // True whenever the select ran, even with zero rows.
    return (iter != null);
  }

  /**
   * See PrefDB.loadGenresForItem
   * @return true if succeeded.
   */
  public boolean loadGenresForItem(PrefItem pItem) {
    // The template is " item_id = %ld order by genre_id ", so genre IDs reach the item's set in
    // ascending order.
    PrefGetFieldsIterator iter = getFields(PrefUtil.str_subst(m_strSqlStatements[stmt_loadGenresForItem], "%ld", Integer.toString(pItem.getID())), -1);

    if(iter!=null){
      PrefField pID=new PrefField();
      while(iter.hasMoreRows()) {
        iter.getField(0,pID);
        // Each row's genre ID is added to the item's own genre set.
        pItem.m_pGenreSet.add(pID.getIntValue());
      }
    }
    return (iter != null);
  }

  /**
   * See PrefDB.addItemGenre
   * @return true if succeeded.
   */
  public boolean addItemGenre(int itemID, PrefGenre pPrefGenre) {
    // The row (item_id, genre_id, time_stamp) fills markers 1 to 3 of the insert into the
    // item_genre_update table.
    PrefRow row=new PrefRow();
    row.reserve(3);

    row.add(new PrefField(itemID));
    row.add(new PrefField(pPrefGenre.getGenreID()));
    // The stamp is the current time in milliseconds.
    row.add(new PrefField(System.currentTimeMillis()));
    boolean retVal = updateFields(m_strSqlStatements[stmt_addItemGenre],row);
    return retVal;
  }

  /**
   * See PrefDB.removeItemGenre
   * @return true if succeeded.
   */
  public boolean removeItemGenre(int itemID, PrefGenre pPrefGenre) {
    // The fragment is " item_id = %ld and genre_id = %ld ", so the item ID must be filled first.
    String strWhere = m_strSqlStatements[stmt_removeItemGenre];
    // Remove specific genre
    strWhere = PrefUtil.str_subst(strWhere,"%ld",Integer.toString(itemID));
    strWhere = PrefUtil.str_subst(strWhere,"%ld",Integer.toString(pPrefGenre.getGenreID()));
    // deleteRow maps the logical item_genre name to the database table.
    return deleteRow(strWhere,"item_genre");
  }

  public Integer getNumStoredItemGenres(PrefItem item){
    // Counts item_genre rows for this item; null when there is no data source.
    return getNumRows( PrefUtil.str_subst(m_strSqlStatements[stmt_itemIDWhere],"%ld",Integer.toString(item.getID())),"item_genre");
  }

  /**
   * See PrefDB.loadGenresForUser
   * @return true if succeeded.
   */
  public boolean loadGenresForUser(PrefUser pPrefUser) {
    // Each row is a (genre_id, op) pair read in ascending genre order and added to the user's
    // genre selector.
    PrefGetFieldsIterator iter = getFields(PrefUtil.str_subst(m_strSqlStatements[stmt_loadGenresForUser],"%ld",Integer.toString(pPrefUser.getID())), -1);
    if(iter!=null){
      PrefField pNameField,pOpField;
      pNameField=new PrefField();
      pOpField=new PrefField();
      while(iter.hasMoreRows()){
        iter.getField(0,pNameField);
        iter.getField(1,pOpField);
        pPrefUser.m_pPrefGenreSelector.add(pNameField.getIntValue(),pOpField.getIntValue());
      }
    }
    return (iter != null);
  }

  /**
   * See PrefDB.addUserGenre
   * @return true if succeeded.
   */
  public boolean addUserGenre(int userID, PrefGenre pPrefGenre, int op) {
    // The row (user_id, genre_id, op) fills markers 1 to 3 of the insert into
    // user_selector_update.
    PrefRow row=new PrefRow();
    row.reserve(3);
    row.add(new PrefField(userID));
    row.add(new PrefField(pPrefGenre.getGenreID()));
    row.add(new PrefField(op));
    return updateFields(m_strSqlStatements[stmt_addUserGenre],row);
  }

  /**
   * See PrefDB.removeUserGenre
   * @return true if succeeded.
   */
  public boolean removeUserGenre(int userID, PrefGenre pPrefGenre, int op) {
    // Three markers are filled in order: user ID, genre ID, then op. Only the row matching all
    // three is removed.
    String strWhere = m_strSqlStatements[stmt_removeUserGenre];

    // Remove rows with matching uid and genre_id
    strWhere = PrefUtil.str_subst(strWhere,"%ld",Integer.toString(userID));
    strWhere = PrefUtil.str_subst(strWhere,"%ld",Integer.toString(pPrefGenre.getGenreID()));
    strWhere = PrefUtil.str_subst(strWhere,"%ld",Integer.toString(op));
    // Deletes from the logical user_selector table.
    return deleteRow(strWhere,"user_selector");
  }

  public Integer getNumStoredUserGenres(PrefUser user){
    // Counts user_selector rows for this user; null when there is no data source.
    return getNumRows( PrefUtil.str_subst(m_strSqlStatements[stmt_userIDWhere],"%ld",Integer.toString(user.getID())),"user_selector");
  }

  /**
   * Get the number of rows for the given request.
   *
   * @param strWhere    everything after the where clause
   * @param strTable    the table to count rows match.
   * @return number of rows.
   */
  public Integer getNumRows( String strWhere, String strTable){
    // Null means no data source. Callers pass a null where clause to count the whole table, as
    // getNumStoredItemIDs does.
    if ( m_pDS != null)
      return m_pDS.getNumRows( strTable, strWhere);
    else
      return null;
  }

  /**
   * deleteRow - delete rows that match specified where clause
   *
   * @param strWhere where clause of rows to delete
   * @param strTable table to delete rows from
   */
  public boolean deleteRow( String strWhere, String strTable) {
    // Example: strWhere " item_id = 5 and genre_id = 2 " with table item_genre gives " delete from
    // <item_genre's DB name> where  item_id = 5 and genre_id = 2 ".
    String strQuery = null;
    boolean retVal = false;

    // Build the delete statement
    strQuery = SQL_DELETE_WHERE;

    // Substitute the table
    strQuery = PrefUtil.str_subst( strQuery,"$delete",getDBTableName(strTable));

    // Substitute the where clause
    strQuery = PrefUtil.str_subst( strQuery,"$where",strWhere);

    // Execute the request
    if (m_pDS != null) {
      // Without a data source no delete runs and false is returned.
      retVal = m_pDS.deleteRows(strQuery);
    }
    return retVal;
  }

  /**
  * Load a randomly chosen user.
  */
  public PrefUser getRandomUser(){
    // The returned user can be unloaded if no row matched the chosen ID, so callers check
    // isLoaded.
    PrefUser user=new PrefUser(this);
    getUserByNameOrID("", getRandomUserID(),user);
    return user;
  }

  /**
   * @see PrefDB#getRandomUserID()
   */
  public int getRandomUserID(){
    // Picks a random ID between the minimum and maximum, then asks for the largest stored user_id
    // in a window ending at it. The window width starts at the average ID gap plus 10, doubles
    // after each empty window, and is tried up to 20 times before falling back to the maximum ID.
    int nRetries=20;
    int nMinID=getMinUserID();
    int nMaxID=getMaxUserID();
    int nNumUsers=getNumUserIDs();
    // Seeded from the clock on every call.
    Random myRandom=new Random(System.currentTimeMillis());

    // Example: minimum 1, maximum 1000 and 100 users give (999 / 100) + 10 = 9 + 10 = 19 with
    // integer division.
    int nRanVal=(nMaxID-nMinID)/nNumUsers+10;
    while(nRetries--!=0){
      // nextInt(n) returns 0 to n-1, so the test ID covers the minimum to the maximum inclusive.
      int nTestID=myRandom.nextInt(nMaxID-nMinID+1)+nMinID;
      String strWhere;
      // The first branch searches the window ending at the test ID, filling the upper bound into
      // the first %ld. Example: test ID 500 with width 19 searches 481 to 500.
      if(nTestID-nRanVal<nTestID)
        strWhere=PrefUtil.str_subst(PrefUtil.str_subst("user_id <= %ld and user_id >= %ld","%ld",Integer.toString(nTestID)),"%ld",Integer.toString(nTestID-nRanVal));
      else
        strWhere=PrefUtil.str_subst(PrefUtil.str_subst("user_id <= %ld and user_id >= %ld","%ld",Integer.toString(nTestID+nRanVal)),"%ld",Integer.toString(nTestID));
      // A null result means the window held no user, so the width doubles: 19, 38, 76 and so on.
      Integer nID=getMaxFieldInt("user_data","user_id",strWhere);
      if(nID!=null)
        return nID.intValue();
      else
        nRanVal*=2;
    }
    // After 20 empty windows the maximum ID is returned unchecked.
    return nMaxID;
  }

  /**
   * Get a user with the specified where clause.
   *
   * @param strWhere    where clause condition (for example, "user_id = 12").
   * @param pUser       user structure to fill.
   * @return true if successful.
   */
  public boolean getUserWhere( String strWhere, PrefUser pUser){
    // A null target reports not found without querying.
    if(pUser==null)
      return false;
    boolean bFoundOne=false;
    // Dirty state is captured first. A user that was clean before the call is marked clean again
    // after the setters run; one that was dirty is not cleaned.
    boolean wasDirty=pUser.isDirty();
    String strQueryTemplate = m_strSqlStatements[stmt_getUserWhere];

    // The caller's clause goes into $where as given, for example " user_id = 12 ".
    strQueryTemplate = PrefUtil.str_subst(strQueryTemplate,"$where",strWhere);
    // With a row limit of 1, only the first matching user is read.
    PrefGetFieldsIterator iter = getFields(strQueryTemplate,1);

    if(iter!=null&&iter.hasMoreRows()){
      PrefField pField=new PrefField();
      bFoundOne=true;
      pUser.setLoadTime(System.currentTimeMillis());
      int pos=0;
      // Columns come in the stmt_getUserWhere order: user_id, name, num_item, time_stamp, then one
      // per custom user_data field.
      iter.getField(pos++,pField);
      pUser.setID(pField.getIntValue());

      iter.getField(pos++,pField);
      pUser.setName(pField.getStringValue());

      iter.getField(pos++,pField);
      pUser.setNumRatings(pField.getIntValue());

      iter.getField(pos++, pField);
      pUser.setLastUpdateTime(pField.getLongValue());

      // load the custom fields
      ArrayList list = getFieldDescriptorList("user_data");
      // The null check lets the loop run when no custom field list is available.
      for (int i = 0; list != null && i < list.size(); i++) {
        PrefField field = new PrefField();
        iter.getField(pos++, field);
        pUser.setCustomField(((PrefFieldDescriptor)list.get(i)).getName(), field);
      }

      pUser.setLoaded();
    }
    // This also runs when no row was found, so a clean user stays clean after a failed lookup.
    if(!wasDirty)
      pUser.setClean();
    return bFoundOne;
  }

  /**
  * Get the database table name for a logical table name.
  * @param strTable logical table name.
  * @return DB name for table.
  */
  public String getDBTableName(String strTable){
    // Without a data source the logical name is returned unchanged.
    if (m_pDS != null) {
      return m_pDS.getDBTableName(strTable);
    }
    return strTable;
  }

  /**
  * Get the database field name for a logical field name.
  * @param strField logical field name.
  * @return DB name for field.
  */
  public String getDBFieldName(String strField) {
    // Without a data source the logical field name is returned unchanged.
    if (m_pDS != null) {
      return m_pDS.getDBFieldName(strField);
    }
    return strField;
  }

  /**
   * getField - get first field from first row found.
   * @param strTable      table to get field from
   * @param strField      field we're after
   * @param strWhere      where clause final part of string
   * @param pField        where to put result
   */
  public boolean getField( String strTable, String strField, String strWhere, PrefField pField) {
    // False with no data source; otherwise the data source fills pField from the first matching
    // row.
    return (m_pDS != null && m_pDS.getField( strTable, strField, strWhere, pField));
  }

  /**
   * Utility to set a field in a result set to be a given value..
   * @return true if successful.
   */
  public boolean setField(String strTable, String strField, String strWhere, PrefField pValue) {
    // False with no data source; otherwise the data source writes pValue into matching rows.
    return (m_pDS != null && m_pDS.setField(strTable, strField, strWhere,  pValue));
  }

  /**
   * Select a set of rows.
   * @return TRUE if no failure, could return rowset of size 0
   */
  public boolean getFields(String strTable, String strFields,  String []strWhereColumns,int nWhereColumns,PrefRowSet pRowSet,int nMaxRows) {
    // All getFields overloads report false, or null for iterators, when there is no data source.
    return (m_pDS != null && m_pDS.getFields(strTable, strFields, strWhereColumns, nWhereColumns,pRowSet, nMaxRows));
  }

  public boolean getFields(String strTable, String strFields,  String []strWhereColumns,int nWhereColumns,PrefRowSet pRowSet) {
    // Same lookup with -1 as the row limit.
    return getFields( strTable, strFields, strWhereColumns, nWhereColumns, pRowSet, -1);
  }


  /**
   * getFields - get a set of fields based on a where clause.
   */
  public boolean getFields(String strSelect,PrefRowSet pRowSet,int nMaxRows) {
    // This form passes true, so query errors are logged.
    return getFields(strSelect,pRowSet,nMaxRows,true);
  }

  /**
  * Select a set of rows, optionally logging errors.
  */
  public boolean getFields(String strSelect,PrefRowSet pRowSet,int nMaxRows,boolean throwLoggingError) {
    // throwLoggingError is passed through to the data source to control error logging.
    return (m_pDS != null && m_pDS.getFields(strSelect,pRowSet, nMaxRows, throwLoggingError));
  }

  /**
   * getFields - get a set of fields based on a where clause.
   */
  public boolean getFields(String strSelect, PrefRowSet pRowSet) {
    // Uses -1 as the row limit.
    return getFields(strSelect, pRowSet, -1);
  }

  /**
   * Select a set of rows using a prepared statement and return the rows in pRowSet.
   */
  public boolean getFields(PreparedStatement pPrep,PrefRowSet pRowSet,int nMaxRows) {
    // A caller-built prepared statement runs through the data source and its rows go into pRowSet.
    return (m_pDS != null && m_pDS.getFields(pPrep, pRowSet, nMaxRows));
  }

  /**
   * Select a set of rows using a prepared statement and return the rows in pRowSet.
   */
  public boolean getFields(PreparedStatement pPrep,PrefRowSet pRowSet,int nMaxRows,boolean throwLoggingError) {
    return (m_pDS != null && m_pDS.getFields(pPrep, pRowSet, nMaxRows,throwLoggingError));
  }

  /**
   * Get fields and return an iterator with the rows.
   * If there is no data source, a null is returned.
   */
  public PrefGetFieldsIterator getFields(String strSelect,int nMaxRows) {
    // Null covers a missing data source. Callers here treat null as failure and an iterator with
    // no rows as success.
    if ( m_pDS != null)
      return m_pDS.getFields( strSelect, nMaxRows);
    return null;
  }
  
  public String getUserName() {
    
    // Null when there is no data source.
    if (m_pDS != null)
      return m_pDS.getUserName();
    
    return null;
  }

  /**
   * Uses -1 as the row limit.
   */
  public PrefGetFieldsIterator getFields(String strSelect) {
    return getFields( strSelect, -1);
  }
  
  public boolean updateFields(String strQuery) {
    // Logs errors by default.
    return updateFields(strQuery,true);
  }

  public boolean updateFields(String strQuery, boolean throwLoggingError) {
    // False without a data source; otherwise the data source runs the statement text as given.
    return (m_pDS != null && m_pDS.updateFields(strQuery,throwLoggingError));
  }

  public boolean updateFields(PreparedStatement pQuery) {
    return updateFields(pQuery,true);
  }

  public boolean updateFields(PreparedStatement pQuery,boolean throwLoggingError) {
    return (m_pDS != null && m_pDS.updateFields(pQuery,throwLoggingError));
  }

  /**
   * Binds the row's fields to the statement's markers. Every single-row writer in this class
   * builds the row in marker order.
   */
  public boolean updateFields(String strQuery, PrefRow pRow) {
    return (m_pDS != null && m_pDS.updateFields(strQuery,pRow));
  }

  /**
   * The row-set form is what the rating, mentor and transaction writers call with caller-built
   * rows.
   */
  public boolean updateFields( String strQuery, PrefRowSet pRowSet) {
    return (m_pDS != null && m_pDS.updateFields(strQuery,pRowSet));
  }
  
  /**
   * @see PrefDB#getFieldDescriptor(String, String, PrefFieldDescriptor)
   */
  public boolean getFieldDescriptor(String strUserFriendlyTableName, String strUserFriendlyFieldName, PrefFieldDescriptor output) {
    // False with no data source; otherwise the data source fills output for the logical table and
    // field names.
    if (m_pDS != null) {
      return m_pDS.getFieldDescriptor(strUserFriendlyTableName, strUserFriendlyFieldName, output);
    } else {
      return false;
    }
  }

  /**
   * @see PrefDB#getFieldDescriptorList(String)
   */
  public ArrayList getFieldDescriptorList(String dbTableName) {
    // Null with no data source; getUserWhere and configSqlStatements check for that.
    if (m_pDS != null) {
      return m_pDS.getFieldDescriptorList(dbTableName);
    }

    return null;
  }
  /**
   * @see PrefDB#setFieldDescriptorList(String, String, String)
   */
  public boolean setFieldDescriptorList(String config, String dbTable, String dbFieldList) {
    // False with no data source; configCustomFields calls this with the table name for both the
    // config and table arguments.
    if (m_pDS != null) {
      return m_pDS.setFieldDescriptorList(config, dbTable, dbFieldList);
    }

    return false;
  }
  /**
   * Reinitialize the api connection after an error to the db.
   */
  public boolean sqlreinit(){
    // The base reinit runs outside the lock. term and a full sqlinit then run under m_mutex, which
    // creates a new data source and rebuilds every statement template.
    dbreinit();
    boolean connected;
    synchronized(m_mutex){
      term();
      sqlinit();
      // Read while the lock is still held, so it reflects the data source just created.
      connected = isConnected();
    }
    return connected;
  }

  // ///////////////////////////////////////////////////////////////////
  // TRANSACTION FUNCTION IMPLEMENTATION
  //
  public boolean loadTransactionsForRater(PrefRater rater, int nSetID) {
    // Columns come in the order item_id, trx_id, type_id, value, adj_count, time_stamp, as built
    // for the set's select.
    boolean retVal = true;
    PrefTransactionSetInfo trxInfo = getTransactionSetMgr().getInfo(nSetID);
    String selectStr = trxInfo.getData(stmt_loadTransactionsForRater);
    if (selectStr != null) {
      // The per-rater template has one %ld, for the user ID.
      selectStr = PrefUtil.str_subst(selectStr, "%ld", Integer.toString(rater.getID()));
      PrefGetFieldsIterator iter = getFields(selectStr, -1);

      if (iter != null) {
        PrefField itemID = new PrefField();
        PrefField trxID = new PrefField();
        PrefField typeID = new PrefField();
        PrefField value = new PrefField();
        PrefField adjCount = new PrefField();
        PrefField timestamp = new PrefField();
        while(iter.hasMoreRows()) {

          int pos = 0;
          // field items
          iter.getField(pos++, itemID);
          // Positions must match the select column order; onLoad below takes the values in a
          // different order.
          iter.getField(pos++, trxID);
          iter.getField(pos++, typeID);
          iter.getField(pos++, value);
          iter.getField(pos++, adjCount);
          iter.getField(pos, timestamp);

          // The set is looked up by index for each row, so the rater must hold a transaction set
          // at nSetID.
          PrefTrxSet set = (PrefTrxSet)rater.m_pTransactionSetList.get(nSetID);
          // Argument order is trx ID, item ID, type ID, time stamp, value and adjusted count.
          set.onLoad(trxID.getIntValue(), itemID.getIntValue(), typeID.getIntValue(), timestamp.getLongValue(), value.getDoubleValue(), adjCount.getDoubleValue());
        }
      }
      retVal = (iter != null);
    } else {
      Object []objs={Integer.toString(nSetID)};
      Logger.getLogger("Server").error(MessageFormat.format(LMStrings.getText(LMStrings.IDS_DBSQLTRANSACTION_INVALID_TX_SET),objs));
      retVal = false;
    }
    return retVal;
 }

 public boolean addTransaction(PrefRowSet rowSet, int nSetID) {
    // Rows must give user_id, item_id, trx_id, type_id, value, adj_count and time_stamp, markers 1
    // to 7 of the set's insert.
    boolean retVal = false;
    PrefTransactionSetInfo trxInfo = getTransactionSetMgr().getInfo(nSetID);
    // A null statement means an unconfigured set; that is logged and false is returned.
    String strUpdateList = trxInfo.getData(stmt_addTransaction);
    if (strUpdateList != null) {
      retVal = updateFields(strUpdateList, rowSet);
    } else {
      Object []objs={Integer.toString(nSetID)};
      Logger.getLogger("Server").error(MessageFormat.format(LMStrings.getText(LMStrings.IDS_DBSQLTRANSACTION_INVALID_TX_SET),objs));
    }
    return retVal;
 }

 public boolean removeTransaction(PrefRater rater, PrefTransaction otrx, int nSetID){
    // The set's fragment is "user_id = %ld and trx_id = %ld"; the user ID fills the first marker
    // and the transaction ID the second.
    boolean retVal = false;
    PrefTransactionSetInfo trxInfo = getTransactionSetMgr().getInfo(nSetID);
    // Build the where clause
    String strQuery = trxInfo.getData(stmt_removeTransactionWhere);
    if (strQuery != null) {
      String strTrxID = Integer.toString(otrx.getID());
      String strUserID = Integer.toString(rater.getID());
      // str_subst fills the markers in order, so swapping these two calls would swap the IDs.
      strQuery = PrefUtil.str_subst(strQuery, "%ld", strUserID);
      strQuery = PrefUtil.str_subst(strQuery, "%ld", strTrxID);
      // Execute the request
      retVal = deleteRow(strQuery, trxInfo.getTableName());
    } else {
      Object []objs={Integer.toString(nSetID)};
      Logger.getLogger("Server").error(MessageFormat.format(LMStrings.getText(LMStrings.IDS_DBSQLTRANSACTION_INVALID_TX_SET),objs));
    }
    return retVal;
  }

  public boolean removeTransaction(PrefRater rater, PrefTransaction otrx){
    return removeTransaction(rater, otrx, 0);
  }

  public boolean updateTransaction(PrefRowSet rowSet, int nSetID) {
    // Rows must give value, adj_count and time_stamp for the set list, then user_id and trx_id for
    // the where.
    boolean retVal = false;
    PrefTransactionSetInfo trxInfo = getTransactionSetMgr().getInfo(nSetID);
    String strUpdateList = trxInfo.getData(stmt_updateTransaction);

    if (strUpdateList != null) {
      retVal = updateFields(strUpdateList,rowSet);
    } else {
      Object []objs={Integer.toString(nSetID)};
      Logger.getLogger("Server").error(MessageFormat.format(LMStrings.getText(LMStrings.IDS_DBSQLTRANSACTION_INVALID_TX_SET),objs));
    }
    return retVal;
  }

  /**
   * getNumStoredTransactions - database implementation of getNumStoredTransactions..
   *
   * @param rater get number of transactions for this rater.
   * @return number of transactions.
   */
  public Integer getNumStoredTransactions(PrefRater rater, int nSetID){
    // Counts rows in the transaction set's table with the generic user_id fragment; null without a
    // data source.
    return getNumRows( PrefUtil.str_subst( m_strSqlStatements[stmt_userIDWhere],"%ld",Integer.toString(rater.getID())),getTransactionSetMgr().getInfo(nSetID).getTableName());
  }

  public Integer getNumRatingsForItemID(int itemID, int nSetID) {
    // Counts rows of the logical user_rating table that carry this item ID.
    return getNumRatings( PrefUtil.str_subst( m_strSqlStatements[stmt_itemIDWhere],"%ld",Integer.toString(itemID)));
  }

  public Integer getNumRatingsForItemID(int itemID) {
    return getNumRatingsForItemID(itemID, 0);
  }


  public boolean getRatingsForItemID(int itemID, ArrayList ratings, int setID) {
    // Rows from the set's per-item select are sorted on column 0, the user ID, and each becomes a
    // clean, loaded PrefRating appended to ratings. The list is not cleared first.
    boolean retVal = true;
    PrefRowSet rowSet = new PrefRowSet();
    PrefRatingSetInfo ratingInfo = getRatingSetMgr().getInfo(setID);
    String strQuery = ratingInfo.getData(stmt_loadRatingsForItem);
    if (strQuery != null) {
      strQuery = PrefUtil.str_subst(strQuery, "%ld", Integer.toString(itemID));
      // A failed select returns false with ratings unchanged.
      if (false == getFields(strQuery, rowSet)) {
        return false;
      }
      int size = rowSet.getSize();
      // Sorting is skipped for an empty result.
      if (0 != size) {
        rowSet.sort(0);
      }
      for (int i = 0; i < size; i++) {
        // populate the ratings list

        PrefRating rating = new PrefRating(this);
        rating.setSetID(setID);
        rating.setItemID(itemID);
        rating.setUserID(rowSet.getRow(i).getField(0).getIntValue());
        // A one-attribute set stores that column directly as the value.
        if (1 == ratingInfo.getNumAttrFields()) {
          rating.setValue(rowSet.getRow(i).getField(1));
        } else {
          // With several attributes, the value is a list-valued PrefField in attribute order.
          // Example: two attributes and row (9, 4.0, 1.0) give user 9 the value [4.0, 1.0].
          ArrayList aryVal = new ArrayList();
          for (int j = 0; j < ratingInfo.getNumAttrFields(); j++) {
            // set the array values for the rating
            aryVal.add(rowSet.getRow(i).getField(1+j));
          }
          rating.setValue(new PrefField(aryVal));
        }
        rating.setClean();
        rating.setLoaded();

        // Ratings are appended in ascending user order.
        ratings.add(rating);
      }
    } else {
      Object []objs={Integer.toString(setID)};
      Logger.getLogger("Server").error(MessageFormat.format(LMStrings.getText(LMStrings.IDS_DBSQLRATING_INVALID_RATING_SET),objs));
      retVal = false;
    }
    return retVal;
  }
  public boolean getRatingsForItemID(int itemID, ArrayList ratings) {
    return getRatingsForItemID(itemID, ratings, 0);
  }

  /**
   * Get the minimum item id.
   * @return int.
   */
  public int getMinStoredItemID(){
    // -1 when the minimum cannot be read.
    Integer nID=getMinFieldInt("item_data","item_id");
    return (nID!=null)?nID.intValue():-1;
  }
  /**
   * Get the maximum item id.
   * @return int.
   */
  public int getMaxStoredItemID(){
    // -1 when the maximum cannot be read; the insert methods add one, so an empty table yields ID
    // 0.
    Integer nID=getMaxFieldInt("item_data","item_id");
    return (nID!=null)?nID.intValue():-1;
  }
  /**
   * Get the minimum user id.
   * @return int.
   */
  public int getMinStoredUserID(){
    // -1 when the minimum user ID cannot be read.
    Integer nID=getMinFieldInt("user_data","user_id");
    return (nID!=null)?nID.intValue():-1;
  }
  /**
   * Get the maximum user id.
   * @return int.
   */
  public int getMaxStoredUserID(){
    // -1 when unreadable, which makes the next inserted user ID 0.
    Integer nID=getMaxFieldInt("user_data","user_id");
    return (nID!=null)?nID.intValue():-1;
  }

  /**
   * Get the number of stored items.  This function counts the rows in
   * the actual db table.
   * @return int.
   */
  public int getNumStoredItemIDs(){
    // Counts every item_data row, with no where clause; -1 when there is no data source.
    Integer nID=getNumRows(null,"item_data");
    return (nID!=null)?nID.intValue():-1;
  }
  public int getNumStoredUserIDs(){
    // Counts every user_data row; -1 when there is no data source.
    Integer nID=getNumRows(null,"user_data");
    return (nID!=null)?nID.intValue():-1;
  }

  public boolean getItemDBField(int nItemID, String name, PrefField pDBField) {
    // Reads from item_data; the setter below writes through the item_data_update logical table.
    return getField("item_data",name,PrefUtil.str_subst(  m_strSqlStatements[stmt_itemIDWhere],"%ld",Integer.toString(nItemID)),pDBField);
  }
  public boolean setItemDBField(int nItemID, String name, PrefField pDBField) {
    // Writes one named column on the row selected by the item ID fragment.
    return setField("item_data_update",name, PrefUtil.str_subst(m_strSqlStatements[stmt_itemIDWhere],"%ld",Integer.toString(nItemID)), pDBField);
  }

  public boolean getUserDBField(int nUserID, String name, PrefField pDBField){
    // Reads from user_data; the setter writes through the user_data_update logical table.
    return getField("user_data",name,PrefUtil.str_subst(  m_strSqlStatements[stmt_userIDWhere],"%ld",Integer.toString(nUserID)),pDBField);
  }
  public boolean setUserDBField(int nUserID, String name, PrefField pDBField) {
    // Writes one named column on the row selected by the user ID fragment.
    return setField("user_data_update", name,PrefUtil.str_subst(  m_strSqlStatements[stmt_userIDWhere],"%ld",Integer.toString(nUserID)), pDBField);
  }

  /**
   * Called when we load config.  Reads the DB.CACHE.* config keys and
   * registers the custom fields they describe.
   * @return true if successful.
   */
  public boolean configCustomFields() {
    // Keys have the form DB.CACHE.<table>.<field> and are split at the first dot after the prefix.
    // Example: DB.CACHE.user_data.age adds field "age" of table "user_data" to the list
    // "user_data". A key with no further dot is skipped.
    String cacheStart = "DB.CACHE.";
    // sqlinit calls this only after the data source has initialized, so m_pDS is set when addField
    // runs below.
    Iterator keys = getConfigKeys(cacheStart);
    while (keys != null && keys.hasNext()) {
      String key = (String) keys.next();
      String configValue = null;
      String fieldName = "";
      // Keys whose value cannot be read are skipped.
      configValue = getStringConfigValue(key);
      if (configValue != null) {
        // Strips the prefix, leaving "<table>.<field>".
        key = key.substring(cacheStart.length(), key.length());
        int location = key.indexOf('.');
        if (location != -1) {
          fieldName = key.substring(location + 1, key.length());
          String tableName = key.substring(0, location);
          // Registers the field with its config value first, then adds it to the descriptor list
          // for its table.
          m_pDS.addField(fieldName, configValue);
          setFieldDescriptorList(tableName, tableName, fieldName);
        }
      }
    }
    // Always true; malformed keys are skipped rather than reported.
    return true;
  }

  /**
   * @see PrefDB#getAllRaterIDs(IntList)
   */
  public boolean getAllRaterIDs(IntList idList) {
    // Every user_id in user_data, with no where clause and no row limit.
    return getSpecifiedInts(null, "user_data", "user_id", idList);
  }

  // ////////////////////////////////////////////////////////////////
  // PRIVATE HELPER FUNCTIONS
  //

  private Integer getNumRatings(String strWhere){
    // Always counts in the logical user_rating table, not a per-set rating table.
    return getNumRows(strWhere, "user_rating");
  }

  public boolean reconnect(){
    Logger.getLogger("Server").debug(LMStrings.getText(LMStrings.IDS_DBSQL_RECONNECT));
    // Unlike sqlreinit, this reinitializes the existing data source and rebuilds no statements.
    if(m_pDS==null||!m_pDS.reinit()){
      Logger.getLogger("Server").error(LMStrings.getText(LMStrings.IDS_DBSQL_RECONNECT_FAILED));
    }else{
      Logger.getLogger("Server").debug(LMStrings.getText(LMStrings.IDS_DBSQL_RECONNECT_YES));
    }

    // Returns the connection state afterwards, not the reinit result.
    return isConnected();
  }



  /**
  * Used to return all item names.
  */
  public Iterator getAllItemNames()
  {
    ArrayList list = new ArrayList();
    // Rows come in item_id order as (item_id, title, year).
    PrefGetFieldsIterator iter = getFields(m_strSqlStatements[stmt_getAllItemNames], -1);
    if(iter!=null){
      int pos=0;
      PrefField pField = new PrefField();
      while (iter.hasMoreRows()){
        pos = 0;
        iter.getField(pos++, pField);
        int itemID = pField.getIntValue();
        iter.getField(pos++, pField);
        String itemName = pField.getStringValue();
        iter.getField(pos++, pField);
        // The year is read as a short for PrefMiniItem.
        short year = pField.getShortValue();
        list.add(new PrefMiniItem(itemName, year, itemID));
      }
    }
    // A failed query gives an empty iterator, not null.
    return list.iterator();
  }


  /**
  * getMaxFieldInt - get the maximum int field in a table optionally matching where clause.
  *
  * @param strTable table to search
  * @param strField field with maximum value
  * @param strWhere where clause to restrict search by
  *
  * @return the maximum value, or null if unavailable.
  */
  public Integer getMaxFieldInt(String strTable,String strField,String strWhere){
    // Null when there is no data source or the data source reports no maximum.
    Integer nRetVal=null;
    if(m_pDS!=null){
      PrefField pField=new PrefField();
      // The data source fills pField; the value is then read as an int.
      if(m_pDS.getMaxValue(strTable,strField,pField,strWhere)){
        nRetVal=new Integer(pField.getIntValue());
      }
    }
    return nRetVal;
  }
  /**
  * getMaxFieldInt - get the maximum int field in a table.
  *
  * @param strTable table to search
  * @param strField field with maximum value
  *
  * @return the maximum value, or null if unavailable.
  */
  public Integer getMaxFieldInt(String strTable,String strField){
    // Passes an empty where clause; getMaxStoredUserID and getMaxStoredItemID use this form.
    return getMaxFieldInt(strTable,strField,"");
  }

  /**
  * getMinFieldInt - get the minimum int field in a table optionally matching where clause.
  *
  * @param strTable table to search
  * @param strField field with minimum value
  * @param strWhere where clause to restrict search by
  *
  * @return the minimum value, or null if unavailable.
  */
  public Integer getMinFieldInt(String strTable,String strField,String strWhere){
    // Null when there is no data source or no minimum is reported.
    Integer nRetVal=null;
    if(m_pDS!=null){
      PrefField pField=new PrefField();
      if(m_pDS.getMinValue(strTable,strField,pField,strWhere)){
        nRetVal=new Integer(pField.getIntValue());
      }
    }
    return nRetVal;
  }
  /**
  * getMinFieldInt - get the minimum int field in a table.
  *
  * @param strTable table to search
  * @param strField field with minimum value
  *
  * @return the minimum value, or null if unavailable.
  */
  public Integer getMinFieldInt(String strTable,String strField){
    // Passes an empty where clause.
    return getMinFieldInt(strTable,strField,"");
  }

  public int mapPZNToLMUser(String strPZNUserID) {
    PrefField pField=new PrefField();
    // Matches user_data on resource_id with the quote-doubled value and reads user_id from the
    // first row.
    if(getField(getDBTableName("user_data"),
                getDBFieldName("user_id"),
                getDBFieldName("resource_id") +" = \'"+escapeSqlLiteral(strPZNUserID)+"\'",
                pField)) {

        return pField.getIntValue();
      }
    // 0 means no match or no data source, so it cannot be told apart from a stored ID of 0.
    return 0;
  }

  public int mapPZNToLMItem(String strPZNItemID,String strPZNCollection) {
    PrefField pField=new PrefField();
    // Both resource_id and resource_collection must match for the item ID to be read.
    if(getField(getDBTableName("item_data"),
                getDBFieldName("item_id"),
                getDBFieldName("resource_id") +" = \'"+escapeSqlLiteral(strPZNItemID)+"\' and "+
                getDBFieldName("resource_collection")+" = \'" +escapeSqlLiteral(strPZNCollection)+"\'",
                pField)) {

        return pField.getIntValue();
      }
    // 0 when nothing matched or there is no data source.
    return 0;

  }

 /**
  * Fills a list of items to rate from the visit list.
  * @see PrefDB#getItemIDsToRate(int)
  * @param minVisitID only visits with at least this ID are returned.
  * @return ArrayList of PrefItemVisit records.
  */
  public ArrayList getItemIDsToRate(int minVisitID){
    ArrayList list = new ArrayList();
    // The template is " visit_id >= %ld order by visit_id ", so visits come back oldest ID first,
    // starting at minVisitID.
    String strSelect = PrefUtil.str_subst(m_strSqlStatements[stmt_getItemIDsToRate],"%ld", Integer.toString(minVisitID));
    // The row limit is the configured items-to-rate buffer size, so one call returns at most that
    // many visits.
    PrefGetFieldsIterator iter = getFields(strSelect, this.getItemsToRateBufferSize());
    if (iter != null) {
      int pos = 0;
      PrefField pField = new PrefField();
      while (iter.hasMoreRows()){
        pos = 0;
        iter.getField(pos++, pField);
        int itemID = pField.getIntValue();
        iter.getField(pos++, pField);
        int visitID = pField.getIntValue();

        list.add(new PrefItemVisit(itemID, visitID));
      }
    }
    return list;
  }

  /**
   * insertUser
   *
   * Runs the user insert statement with the given row.
   *
   * @param insertStmt   insert statement
   * @param row          values for the statement's placeholders
   *
   * @return true if successful.
   */
  private boolean insertUser(String insertStmt,PrefRow row)
  {
    // Same as updateFields with a row; insertUser uses it for the user insert on each retry.
    return updateFields(insertStmt,row);

  }

  /**
   * getSpecifiedInts
   *
   * Get a list of ints specified in fieldName. Stick 'em in a list of
   * integers.
   *
   * @param strWhereColumn optional where clause
   * @param table      logical table name
   * @param fieldName  logical field name to read
   * @param ids        list to add the values to
   * @param compareInteger maximum number of rows
   *
   * @return true if the query succeeded
   */
  public boolean getSpecifiedInts(String strWhereColumn, String table,
                                  String fieldName, IntList ids, int compareInteger)
  {
    String selectStmt = null;
    // A null or empty clause selects from the whole table.
    if (strWhereColumn != null && !strWhereColumn.equals(""))
      selectStmt = " select $select from $table where $where ";
    else
      selectStmt = " select $select from $table ";

    // Both names are mapped to database names before substitution.
    selectStmt = PrefUtil.str_subst(selectStmt, "$select", getDBFieldName(fieldName));
    selectStmt = PrefUtil.str_subst(selectStmt, "$table", getDBTableName(table));
    if (null != strWhereColumn && !strWhereColumn.equals("")) {
      selectStmt = PrefUtil.str_subst(selectStmt, "$where", strWhereColumn);
    }

    // make sure to grow the list to accomodate the result set
    if (compareInteger < 10) {
      // Capacity is at least 10, so the -1 value passed for no limit also reserves 10.
      ids.ensureCapacity(10);
    } else {
      ids.ensureCapacity(compareInteger);
    }

    // compareInteger is also the row limit passed to the data source.
    PrefGetFieldsIterator iter = getFields(selectStmt, compareInteger);
    if (iter != null) {
      PrefField idField = new PrefField();
      while(iter.hasMoreRows()) {
        iter.getField(0, idField);
        ids.add(idField.getIntValue());
      }
    }
    // True whenever the query ran, even if no IDs were added.
    return (iter != null);
  }

  private boolean getSpecifiedInts(String strWhereColumn, String table,
                                  String fieldName, IntList ids)
  {
    // -1 is passed as the row limit.
    return getSpecifiedInts(strWhereColumn, table, fieldName, ids, -1);
  }

  /**
   * Find and load a driver successfully.
   * @return true if successful.
   */
  public boolean sqlinit(){
    // Base init runs first. Then the data source is created, connected, configured and used to
    // build all statements before onDBInit.
    dbinit();
    String driver=getStringConfigValue("db.driver");
    Integer nMaxConnectionInt=getIntConfigValue("db.max_connection");
    // One connection is used when db.max_connection is unset.
    int nMaxConnections=1;
    if(nMaxConnectionInt!=null)
      nMaxConnections=nMaxConnectionInt.intValue();

    String config=getStringConfigValue("db.config");
    if(config==null)
      config=getConfigFile();
    // Replaces any earlier m_pDS before init is checked, so after a failed init m_pDS is non-null
    // but isConnected decides its use.
    m_pDS=PrefDataSource.createDataSource(m_strConfigFilter,getLogFile(),nMaxConnections);
    // On a failed init nothing else is configured and m_strSqlStatements is not rebuilt.
    if(!m_pDS.init()){
      Object []objs={""};
      Logger.getLogger("Server").error(MessageFormat.format(LMStrings.getText(LMStrings.IDS_DBSQL_INIT_FAILED),objs));
      return false;
    }
    if(!m_pDS.isConnected()){
      Logger.getLogger("Server").debug(LMStrings.getText(LMStrings.IDS_DBSQL_CONNECTION_NO));
      return false;
    }
    // Set before statements are built so the static SQL helpers match this data source.
    m_dbType = m_pDS.getDBType();
    // Loaded before the custom fields, because configCustomFields reads the DB.CACHE. keys.
    loadConfig(m_strConfigFilter);
    // Custom fields must be registered before configSqlStatements, since the item and user selects
    // list every custom descriptor.
    this.configCustomFields();
    // Needs m_pDS for the name mapping and markers, and the set managers for the per-set
    // statements.
    configSqlStatements();
    onDBInit();
    nMaxConnectionInt=getIntConfigValue("db.max_connection");
    if(nMaxConnectionInt!=null){
      nMaxConnections=nMaxConnectionInt.intValue();
    }
    Object []objs={config,Integer.toString(nMaxConnections),driver};
    // Success is logged at debug level with the data source's connection info.
    Logger.getLogger("Server").debug("Successful DB connect ("+m_pDS.getConnectionInfoString()+")");
    return true;
  }

  public boolean term() {
    // Nothing is held here to release, so this always succeeds; sqlreinit calls it before sqlinit.
    return true;
  }

  public boolean sqlconfigure() {
    // Load the database driver
    String driver=getStringConfigValue("db.driver");
    String config=getConfigFile();

    config = getStringConfigValue("db.config");
    if (config == null) {
      config = config;
    }
      
    try {
      // Loads the class named by db.driver so it can register with JDBC. Any failure, including a
      // missing name, is caught and ignored, so sqlinit still runs.
      Class.forName(driver);
    } catch (Exception e) {
    }
    
    // Returns sqlinit's result; the constructor discards it.
    return sqlinit();
  }

  private boolean configSqlStatements(){
    // A fresh array on each call, so a reinit never mixes old and new templates.
    m_strSqlStatements=new String[stmt_maxIndex+1];


    String strLoadGenre = "";
    String strSelectFields="";
    String strWhere = "";

    // Load all the genre tables
    strSelectFields = getDBFieldName("genre_id") + ", " + getDBFieldName("label") + ", " + getDBFieldName("image");
    // Selects every genre's ID, label and image.
    strLoadGenre = SQL_SELECT;
    strLoadGenre = PrefUtil.str_subst( strLoadGenre, "$select", strSelectFields);
    strLoadGenre = PrefUtil.str_subst( strLoadGenre, "$table" , getDBTableName("genre_data"));
    
    m_strSqlStatements[stmt_loadGenre] = strLoadGenre;

    // Get the genres this item belongs to.
    strLoadGenre = SQL_SELECT_WHERE;
    strLoadGenre = PrefUtil.str_subst( strLoadGenre, "$select", getDBFieldName("genre_id"));
    strLoadGenre = PrefUtil.str_subst( strLoadGenre, "$table", getDBTableName("item_genre"));

    // The two %s are filled in order with item_id and then genre_id, giving " item_id = %ld order
    // by genre_id ". The %ld is left for the call.
    strLoadGenre = PrefUtil.str_subst( strLoadGenre,"$where",
                                      PrefUtil.str_subst(
                                      PrefUtil.str_subst(" %s = %ld order by %s ","%s",getDBFieldName("item_id")),"%s",
                                      getDBFieldName("genre_id")));
    
    m_strSqlStatements[stmt_loadGenresForItem] = strLoadGenre;

    // Insert a row into the table
    strLoadGenre = " insert into $insert ( $fields ) values ( $values ) ";
    // Three columns bound by markers 1 to 3, in the row order addItemGenre builds.
    String strFields = getDBFieldName("item_id") + ", " + getDBFieldName("genre_id") + ", " +
                       getDBFieldName("time_stamp");
   String strValues = getDataSource().getPlaceHolder(1,"item_id") + ", " + getDataSource().getPlaceHolder(2,"genre_id") + ", "
     + getDataSource().getPlaceHolder(3,"time_stamp");
    // Inserts go to the item_genre_update logical table, while reads use item_genre.
    strLoadGenre = PrefUtil.str_subst( strLoadGenre, "$insert", getDBTableName("item_genre_update"));
    strLoadGenre = PrefUtil.str_subst( strLoadGenre, "$fields", strFields);
    strLoadGenre = PrefUtil.str_subst( strLoadGenre, "$values", strValues);
    
    m_strSqlStatements[stmt_addItemGenre] = strLoadGenre;

    // Delete a specific row from the table
    strLoadGenre = PrefUtil.str_subst(
                   PrefUtil.str_subst(" %s = %ld and %s = %ld ","%s",getDBFieldName("item_id")),"%s",
                   getDBFieldName("genre_id"));
    
    // Bare fragment " item_id = %ld and genre_id = %ld " used with deleteRow.
    m_strSqlStatements[stmt_removeItemGenre] = strLoadGenre;

    // Get all the genres this user's selections appear in.
    strLoadGenre = SQL_SELECT_WHERE;
    // Reads (genre_id, op) pairs for one user, ordered by genre_id.
    strFields = getDBFieldName("genre_id") + ", " + getDBFieldName("op");
    strLoadGenre = PrefUtil.str_subst( strLoadGenre, "$select", strFields);
    strLoadGenre = PrefUtil.str_subst( strLoadGenre, "$table", getDBTableName("user_selector"));
    strLoadGenre = PrefUtil.str_subst( strLoadGenre,"$where",
                                      PrefUtil.str_subst(
                                      PrefUtil.str_subst(" %s = %ld order by %s ","%s",getDBFieldName("user_id")),"%s",
                                      getDBFieldName("genre_id")));
    
    m_strSqlStatements[stmt_loadGenresForUser] = strLoadGenre;

    // Insert a row into the table
    strLoadGenre = " insert into $insert ( $fields ) values ( $values ) ";
    strFields = getDBFieldName("user_id") + ", " + getDBFieldName("genre_id") + ", " + getDBFieldName("op");
    strValues = getDataSource().getPlaceHolder(1,"user_id") + ", " + getDataSource().getPlaceHolder(2,"genre_id") + ", " + getDataSource().getPlaceHolder(3,"op");
    // Inserts go to user_selector_update, reads to user_selector.
    strLoadGenre = PrefUtil.str_subst( strLoadGenre, "$insert", getDBTableName("user_selector_update"));
    strLoadGenre = PrefUtil.str_subst( strLoadGenre, "$fields", strFields);
    strLoadGenre = PrefUtil.str_subst( strLoadGenre, "$values", strValues);
    
    m_strSqlStatements[stmt_addUserGenre] = strLoadGenre;

    // Three %s become user_id, genre_id and op, leaving three %ld for removeUserGenre to fill in
    // that order.
    strLoadGenre = PrefUtil.str_subst(
                  PrefUtil.str_subst(
                  PrefUtil.str_subst(
                  " %s = %ld and %s = %ld and %s=%ld ","%s",getDBFieldName("user_id")),"%s",
                  getDBFieldName("genre_id")),"%s",getDBFieldName("op"));
    
    m_strSqlStatements[stmt_removeUserGenre] = strLoadGenre;

    // SQL Select, to select all info on the requested item
    strLoadGenre = SQL_SELECT_WHERE;
    // Base item columns in the order getItemByNameOrID reads them.
    strFields = getDBFieldName("item_id") + ", " + getDBFieldName("year") + ", " + getDBFieldName("num_rtg") + ", " +getDBFieldName("total_rtg") + ", " + 
      getDBFieldName("total_square_rtg") + ", " + getDBFieldName("time_stamp");
    // Custom descriptor names are appended as they are, without mapping through getDBFieldName.
    ArrayList list = getFieldDescriptorList("item_data");
    if (null != list) {
      for (int i = 0; i < list.size(); i++) {
        strFields = strFields + ", "+((PrefFieldDescriptor)list.get(i)).getName();
      }
    }
    // By-ID lookup; the by-title form below reuses the same column list.
    strWhere=" "+getDBFieldName("item_id")+" = %ld ";
    strLoadGenre=PrefUtil.str_subst( PrefUtil.str_subst( PrefUtil.str_subst( strLoadGenre, "$select", strFields), "$table", getDBTableName("item_data")),"$where",strWhere);
    
    m_strSqlStatements[stmt_getItemByID] = strLoadGenre;

    strLoadGenre = SQL_SELECT_WHERE;
    // The title is compared as a quoted literal, so callers quote-double it first.
    strWhere=" "+getDBFieldName("title")+" = '%s' ";
    strLoadGenre=PrefUtil.str_subst( PrefUtil.str_subst( PrefUtil.str_subst( strLoadGenre, "$select", strFields), "$table", getDBTableName("item_data")),"$where",strWhere);
    
    m_strSqlStatements[stmt_getItemByName] = strLoadGenre;

    // SQL Update statements
    strLoadGenre = getDBFieldName("num_rtg") + " = " + getDataSource().getPlaceHolder(1,"num_rtg");
    // Each set-list fragment uses marker position 1; updateItem supplies the values through the
    // row in list order.
    m_strSqlStatements[stmt_updateNumRating] = strLoadGenre;


    // SQL Update statements
    strLoadGenre = getDBFieldName("total_rtg") + " = " + getDataSource().getPlaceHolder(1,"total_rtg");
    m_strSqlStatements[stmt_updateTotalRating] = strLoadGenre;

    // SQL Update statements
    strLoadGenre = getDBFieldName("total_square_rtg") + " = " + getDataSource().getPlaceHolder(1,"total_square_rtg");
    m_strSqlStatements[stmt_updateTotalSquareRating] = strLoadGenre;

    // insert statement for item table
    strLoadGenre = SQL_INSERT;
    // field(s)
    strFields = getDBFieldName("item_id") + ", " + getDBFieldName("time_stamp");
    // data(s)
    strValues = " " + getDataSource().getPlaceHolder(1, "item_id") + ", " + getDataSource().getPlaceHolder(2, "time_stamp") + " ";
    // The insert lists item_id and time_stamp, plus the title column as marker 3 when item_data
    // has a title descriptor.
    PrefFieldDescriptor TitleDOM = new PrefFieldDescriptor();
    if (true == getFieldDescriptor("item_data", "title", TitleDOM)) {

      strFields = strFields + ", "+TitleDOM.getName();
     strValues = strValues + ", "+getDataSource().getPlaceHolder(3, TitleDOM.getName()) + " ";

    }
    // Inserts go to item_data_update.
    strLoadGenre = PrefUtil.str_subst( PrefUtil.str_subst( PrefUtil.str_subst( strLoadGenre, "$insert", getDBTableName("item_data_update")), "$fields", strFields), "$values", strValues);
    
    m_strSqlStatements[stmt_insertItem] = strLoadGenre;

  // update statement for item table
  strLoadGenre = SQL_UPDATE_WHERE;
  // Only $where is filled here; updateItem later puts its set list into $set.
  strWhere = " " + getDBFieldName("item_id") + " = " + getDataSource().getPlaceHolder(1, "item_id") + " ";
  strLoadGenre = PrefUtil.str_subst( strLoadGenre, "$update", getDBTableName("item_data_update"));
  strLoadGenre = PrefUtil.str_subst( strLoadGenre, "$where", strWhere);

  m_strSqlStatements[stmt_updateItemID] = strLoadGenre;

  // SQL Command, get the name of all items.
  strLoadGenre = SQL_SELECT;
  // ID, title and year for every item, read in that order by getAllItemNames.
  String strWhereColumns = getDBFieldName("item_id") + ", " +
                           getDBFieldName("title") + ", " +
                           getDBFieldName("year");
  strLoadGenre = PrefUtil.str_subst( strLoadGenre, "$select", strWhereColumns);
  strLoadGenre = PrefUtil.str_subst( strLoadGenre, "$table" , getDBTableName("item_data"));

  // Ordering is appended after the select, so names come back in item_id order.
  strLoadGenre = strLoadGenre + " order by "+ getDBFieldName("item_id")+" ";
  m_strSqlStatements[stmt_getAllItemNames] = strLoadGenre;

  // get item list to rate
  strLoadGenre = SQL_SELECT_WHERE;
  strWhereColumns = getDBFieldName("item_id") + ", " +
  getDBFieldName("visit_id");
  // Both %s are visit_id, giving " visit_id >=  %ld order by visit_id ".
  strWhere = PrefUtil.str_subst(PrefUtil.str_subst(" %s >=  %ld order by %s ","%s",getDBFieldName("visit_id")),"%s",getDBFieldName("visit_id"));
  strLoadGenre = PrefUtil.str_subst(
                 PrefUtil.str_subst(
                 PrefUtil.str_subst(strLoadGenre,"$select",strWhereColumns), "$table", getDBTableName("visit_list")),"$where",strWhere);
m_strSqlStatements[stmt_getItemIDsToRate] = strLoadGenre;

  // mentor dB sql
  PrefMentorSetManager mentorSetMgr = getMentorSetMgr();
  // Per set, every statement is stored in the set info under its stmt_* index. Field names are
  // first resolved through the set's getFieldName and then through getDBFieldName.
  for (int i = 0; i < mentorSetMgr.getNumSets(); i++) {
    PrefMentorSetInfo info = mentorSetMgr.getInfo(i);
    // SQL Select for mentor info
    strLoadGenre = " select $select from $table where $where ";
    strWhereColumns = getDBFieldName(info.getFieldName("mentor_user_id")) + ", " + getDBFieldName(info.getFieldName("value")) + ", " + getDBFieldName(info.getFieldName("time_stamp"));
    // One %ld, for the rater's user ID.
    strWhere=" "+getDBFieldName(info.getFieldName("user_id"))+" = %ld ";
    strLoadGenre=PrefUtil.str_subst( PrefUtil.str_subst( PrefUtil.str_subst( strLoadGenre, "$select", strWhereColumns), "$table", getDBTableName(info.getTableName())),"$where",strWhere);

    info.setData(stmt_loadMentorsForRater,strLoadGenre);

    // The shared slot is overwritten by each set, so only the last set's text remains in the
    // array.
    m_strSqlStatements[stmt_loadMentorsForRater] = strLoadGenre;
    // mentor insert statement
    strLoadGenre = " insert into $insert ( $fields ) values ( $values ) ";
    // Column order user_id, mentor_user_id, value, time_stamp, bound by markers 1 to 4.
    strFields = getDBFieldName(info.getFieldName("user_id")) + ", " + getDBFieldName(info.getFieldName("mentor_user_id")) + ", " + getDBFieldName(info.getFieldName("value")) + ", " + getDBFieldName(info.getFieldName("time_stamp"));
    strValues = getDataSource().getPlaceHolder(1,"user_id") + ", " + getDataSource().getPlaceHolder(2,"mentor_user_id") + ", " + getDataSource().getPlaceHolder(3,"value") + ", " + getDataSource().getPlaceHolder(4,"time_stamp");
    strLoadGenre = PrefUtil.str_subst( PrefUtil.str_subst( PrefUtil.str_subst( strLoadGenre, "$insert", getDBTableName(info.getTableName())), "$fields", strFields), "$values", strValues);

    info.setData(stmt_addMentor, strLoadGenre);

    m_strSqlStatements[stmt_addMentor] = strLoadGenre;
    // mentor update statement
    strLoadGenre = SQL_UPDATE_WHERE;
    // fields 'set'
    strFields = getDBFieldName(info.getFieldName("value")) + " =  " +
                getDataSource().getPlaceHolder(1,"value") + " , " +
                getDBFieldName(info.getFieldName("time_stamp")) + " = " +
                getDataSource().getPlaceHolder(2,"time_stamp") + " ";
    // where clause
    strWhere = " " + getDBFieldName(info.getFieldName("user_id")) + " = " +
    getDataSource().getPlaceHolder(3,"user_id") + " and "+
    getDBFieldName(info.getFieldName("mentor_user_id")) + " = " +
    getDataSource().getPlaceHolder(4,"mentor_user_id") + " ";

    // Sets value and time_stamp with markers 1 and 2, and matches user_id and mentor_user_id with
    // markers 3 and 4.
    strLoadGenre = PrefUtil.str_subst( PrefUtil.str_subst( PrefUtil.str_subst( strLoadGenre, "$update", getDBTableName(info.getTableName())), "$set", strFields), "$where", strWhere);
    info.setData(stmt_updateMentor, strLoadGenre);
    m_strSqlStatements[stmt_updateMentor] = strLoadGenre;
    // mentor remove statement
    strLoadGenre = getDBFieldName(info.getFieldName("user_id")) + " = %ld ";
    // A bare fragment with one %ld; removeMentor deletes every mentor row of a user with it.
    m_strSqlStatements[stmt_removeMentorWhere] = strLoadGenre;
    info.setData(stmt_removeMentorWhere, strLoadGenre);
  }

  // rating db sql
  PrefRatingSetManager ratingMgr = getRatingSetMgr();
  // The same pattern per rating set, with a variable number of attribute columns.
  for (int set = 0; set < ratingMgr.getNumSets(); set++) {

    PrefRatingSetInfo info = ratingMgr.getInfo(set);

    // rating select for a particular user
    String whereClause = " " + getDBFieldName(info.getFieldName("user_id")) + " = %ld ";
    // Per-rater select: item_id followed by each attribute, as loadRatingsForRater reads them.
    strLoadGenre = SQL_SELECT_WHERE;
    strFields = getDBFieldName(info.getFieldName("item_id"));
    // Attribute names are resolved through the set and then mapped to database names.
    for (int i = 0; i < info.getNumAttrFields(); i++) {
      strFields = strFields + ", "+getDBFieldName(info.getAttrFieldName(i));
    }
    strLoadGenre = PrefUtil.str_subst(strLoadGenre, "$select", strFields);
    strLoadGenre = PrefUtil.str_subst(strLoadGenre, "$table", getDBTableName(info.getTableName()));
    strLoadGenre = PrefUtil.str_subst(strLoadGenre, "$where", whereClause);
    info.setData(stmt_loadRatingsForRater, strLoadGenre);
    m_strSqlStatements[stmt_loadRatingsForRater] = strLoadGenre;

    // rating select for a particular item
    whereClause = " " + getDBFieldName(info.getFieldName("item_id")) + " = %ld ";
    // Per-item select: user_id followed by each attribute, as getRatingsForItemID reads them.
    strLoadGenre = SQL_SELECT_WHERE;
    strFields = getDBFieldName(info.getFieldName("user_id"));
    for (int i = 0; i < info.getNumAttrFields(); i++) {
      strFields = strFields + ", "+getDBFieldName(info.getAttrFieldName(i));
    }
    strLoadGenre = PrefUtil.str_subst(strLoadGenre, "$select", strFields);
    strLoadGenre = PrefUtil.str_subst(strLoadGenre, "$table", getDBTableName(info.getTableName()));
    strLoadGenre = PrefUtil.str_subst(strLoadGenre, "$where", whereClause);
    info.setData(stmt_loadRatingsForItem, strLoadGenre);
    m_strSqlStatements[stmt_loadRatingsForItem] = strLoadGenre;

    // rating for select that returns a list of users for an item
    whereClause = " " + getDBFieldName(info.getFieldName("item_id")) + " = %ld ";
    // Selects only user_id for one item; getRatersForItemID uses it.
    strLoadGenre = SQL_SELECT_WHERE;
    strFields = getDBFieldName(info.getFieldName("user_id"));
    strLoadGenre = PrefUtil.str_subst(strLoadGenre, "$select", strFields);
    strLoadGenre = PrefUtil.str_subst(strLoadGenre, "$table", getDBTableName(info.getTableName()));
    strLoadGenre = PrefUtil.str_subst(strLoadGenre, "$where", whereClause);
    info.setData(stmt_getRatersForItem, strLoadGenre);
    m_strSqlStatements[stmt_getRatersForItem] = strLoadGenre;

    // rating insert statement
    strLoadGenre = SQL_INSERT;
    // Markers: user_id 1, item_id 2, attributes from 3, then time_stamp. Example: with two
    // attributes, time_stamp is marker 5.
    strValues = getDataSource().getPlaceHolder(1,"user_id") + ", " + getDataSource().getPlaceHolder(2,"item_id") + " ";
    strFields = getDBFieldName(info.getFieldName("user_id")) + ", "+getDBFieldName(info.getFieldName("item_id"));
    for (int i = 0; i < info.getNumAttrFields(); i++) {
      strFields = strFields + ", " + getDBFieldName(info.getAttrFieldName(i));
      strValues = strValues + ", "+getDataSource().getPlaceHolder(i+3,info.getAttrFieldName(i));
    }
    strFields = strFields +", "+getDBFieldName(info.getFieldName("time_stamp"));
    // The stamp marker follows the last attribute, at position attribute count + 3.
    strValues = strValues +", "+getDataSource().getPlaceHolder(info.getNumAttrFields()+3,"time_stamp");
    strLoadGenre = PrefUtil.str_subst(strLoadGenre, "$insert", getDBTableName(info.getTableName()));
    strLoadGenre = PrefUtil.str_subst(strLoadGenre, "$fields", strFields);
    strLoadGenre = PrefUtil.str_subst(strLoadGenre, "$values", strValues);
    info.setData(stmt_addRating, strLoadGenre);
    m_strSqlStatements[stmt_addRating] = strLoadGenre;

    // update statement
    strLoadGenre = SQL_UPDATE_WHERE;
    // fields 'set'
    strFields = getDBFieldName(info.getFieldName("time_stamp")) + " = "+getDataSource().getPlaceHolder(1,"time_stamp")+" ";
    // Markers: time_stamp 1, attributes from 2, then user_id and item_id. Example: one attribute
    // gives stamp 1, attribute 2, user 3, item 4.
    for (int i = 0; i < info.getNumAttrFields(); i++) {
      strFields = strFields + ", "+getDBFieldName(info.getAttrFieldName(i)) + " = "+getDataSource().getPlaceHolder(2+i, info.getAttrFieldName(i))+" ";
    }

    // where clause
    strWhere = " " + getDBFieldName(info.getFieldName("user_id")) + " = " + getDataSource().getPlaceHolder(2+info.getNumAttrFields(), "user_id")+" and "+
                     getDBFieldName(info.getFieldName("item_id")) + " = " + getDataSource().getPlaceHolder(3+info.getNumAttrFields(), "item_id");

    strLoadGenre = PrefUtil.str_subst(strLoadGenre, "$update", getDBTableName(info.getTableName()));
    strLoadGenre = PrefUtil.str_subst(strLoadGenre, "$set", strFields);
    strLoadGenre = PrefUtil.str_subst(strLoadGenre, "$where", strWhere);

    info.setData(stmt_updateRating, strLoadGenre);
    m_strSqlStatements[stmt_updateRating] = strLoadGenre;

    // remove statement
    strWhere = getDBFieldName(info.getFieldName("user_id")) + " = %ld and "+
                     getDBFieldName(info.getFieldName("item_id")) + " = %ld";
    // Bare fragment with user then item %ld, used by removeRating through the set info.
    m_strSqlStatements[stmt_removeRatingWhere] = strWhere;
    info.setData(stmt_removeRatingWhere, strWhere);

    // ratings in a user id range, ordered by user
    strLoadGenre = SQL_SELECT_WHERE;
    // User ID range query: lower bound inclusive, upper bound exclusive, ordered by user then
    // item.
    strFields = getDBFieldName(info.getFieldName("user_id")) + ", "+getDBFieldName(info.getFieldName("item_id"));
    for (int i = 0; i < info.getNumAttrFields(); i++) {
      strFields = strFields + ", " + getDBFieldName(info.getAttrFieldName(i));
    }
    // Example: bounds 100 and 200 select ratings of users 100 to 199.
    whereClause = "  " + getDBFieldName(info.getFieldName("user_id")) + " >= %ld and "+ getDBFieldName(info.getFieldName("user_id")) + " < %ld order by "+
                         getDBFieldName(info.getFieldName("user_id")) +", "+ getDBFieldName(info.getFieldName("item_id")) + " ";
    strLoadGenre = PrefUtil.str_subst(strLoadGenre, "$select", strFields);
    strLoadGenre = PrefUtil.str_subst(strLoadGenre, "$table", getDBTableName(info.getTableName()));
    strLoadGenre = PrefUtil.str_subst(strLoadGenre, "$where", whereClause);
    info.setData(stmt_loadAllRatingsOrderByUser, strLoadGenre);
    m_strSqlStatements[stmt_loadAllRatingsOrderByUser] = strLoadGenre;

    // select statement
    strLoadGenre = " select $select from $table where $where ";
    strFields = getDBFieldName(info.getFieldName("user_id")) + ", "+getDBFieldName(info.getFieldName("item_id"));
    for (int i = 0; i < info.getNumAttrFields(); i++) {
      strFields = strFields + ", " + getDBFieldName(info.getAttrFieldName(i));
    }
    // All ratings of one user, with no ordering.
    whereClause = "   " + getDBFieldName(info.getFieldName("user_id")) + " = %ld  ";
    strLoadGenre = PrefUtil.str_subst(strLoadGenre, "$select", strFields);
    strLoadGenre = PrefUtil.str_subst(strLoadGenre, "$table", getDBTableName(info.getTableName()));
    strLoadGenre = PrefUtil.str_subst(strLoadGenre, "$where", whereClause);
    info.setData(stmt_loadAllRatingsByUser, strLoadGenre);
    m_strSqlStatements[stmt_loadAllRatingsByUser] = strLoadGenre;

    // ratings in an item id range, ordered by item
    strLoadGenre = " select $select from $table where $where ";
    strFields = getDBFieldName(info.getFieldName("user_id")) + ", "+getDBFieldName(info.getFieldName("item_id"));
    for (int i = 0; i < info.getNumAttrFields(); i++) {
      strFields = strFields + ", " + getDBFieldName(info.getAttrFieldName(i));
    }
    // Item ID range query: half-open bounds, ordered by item then user.
    whereClause = "  " + getDBFieldName(info.getFieldName("item_id")) + " >= %ld and " + getDBFieldName(info.getFieldName("item_id")) + " < %ld order by "+
                         getDBFieldName(info.getFieldName("item_id")) + ", "+ getDBFieldName(info.getFieldName("user_id")) + " ";
    strLoadGenre = PrefUtil.str_subst(strLoadGenre, "$select", strFields);
    strLoadGenre = PrefUtil.str_subst(strLoadGenre, "$table", getDBTableName(info.getTableName()));
    strLoadGenre = PrefUtil.str_subst(strLoadGenre, "$where", whereClause);
    info.setData(stmt_loadAllRatingsOrderByItem, strLoadGenre);
    m_strSqlStatements[stmt_loadAllRatingsOrderByItem] = strLoadGenre;

    // select statement
    strLoadGenre = " select $select from $table where $where ";
    strFields = getDBFieldName(info.getFieldName("user_id")) + ", "+getDBFieldName(info.getFieldName("item_id"));
    for (int i = 0; i < info.getNumAttrFields(); i++) {
      strFields = strFields + ", " + getDBFieldName(info.getAttrFieldName(i));
    }
    // All ratings of one item, with no ordering.
    whereClause = "    " + getDBFieldName(info.getFieldName("item_id")) + " = %ld  ";
    strLoadGenre = PrefUtil.str_subst(strLoadGenre, "$select", strFields);
    strLoadGenre = PrefUtil.str_subst(strLoadGenre, "$table", getDBTableName(info.getTableName()));
    strLoadGenre = PrefUtil.str_subst(strLoadGenre, "$where", whereClause);
    info.setData(stmt_loadAllRatingsByItem, strLoadGenre);
    m_strSqlStatements[stmt_loadAllRatingsByItem] = strLoadGenre;
  }

  // transaction db sql
  PrefTransactionSetManager trxSetMgr = getTransactionSetMgr();
  // The same pattern per transaction set, with six value columns plus user_id.
  for (int set = 0; set < trxSetMgr.getNumSets(); set++) {
    PrefTransactionSetInfo info = trxSetMgr.getInfo(set);

    // SQL Select for transaction info
    strLoadGenre = " select $select from $table where $where ";
    // Columns in the order loadTransactionsForRater reads them.
    strWhereColumns = getDBFieldName(info.getFieldName("item_id")) + ", " +
                      getDBFieldName(info.getFieldName("trx_id")) + ", " +
                      getDBFieldName(info.getFieldName("type_id")) + ", " +
                      getDBFieldName(info.getFieldName("value")) + ", " +
                      getDBFieldName(info.getFieldName("adj_count")) + ", " +
                      getDBFieldName(info.getFieldName("time_stamp"));
    // One %ld, for the rater's user ID.
    strWhere=" "+getDBFieldName(info.getFieldName("user_id"))+" = %ld ";
    strLoadGenre=PrefUtil.str_subst( PrefUtil.str_subst( PrefUtil.str_subst( strLoadGenre, "$select", strWhereColumns), "$table", getDBTableName(info.getTableName())),"$where",strWhere);
    info.setData(stmt_loadTransactionsForRater,strLoadGenre);

    m_strSqlStatements[stmt_loadTransactionsForRater] = strLoadGenre;

    strLoadGenre = " insert into $insert ( $fields ) values ( $values ) ";
    // Columns user_id, item_id, trx_id, type_id, value, adj_count, time_stamp, bound by markers 1
    // to 7.
    strFields = getDBFieldName(info.getFieldName("user_id")) + ", " +
                getDBFieldName(info.getFieldName("item_id")) + ", " +
                getDBFieldName(info.getFieldName("trx_id")) + ", " +
                getDBFieldName(info.getFieldName("type_id")) + ", " +
                getDBFieldName(info.getFieldName("value")) + ", " +
                getDBFieldName(info.getFieldName("adj_count")) + ", " +
                getDBFieldName(info.getFieldName("time_stamp"));
    strValues = getDataSource().getPlaceHolder(1,"user_id") + ", " +
                 getDataSource().getPlaceHolder(2,"item_id") + ", " +
                 getDataSource().getPlaceHolder(3,"trx_id") + ", " +
                 getDataSource().getPlaceHolder(4,"type_id") + ", " +
                 getDataSource().getPlaceHolder(5,"value") + ", " +
                 getDataSource().getPlaceHolder(6,"adj_count") + ", " +
                 getDataSource().getPlaceHolder(7,"time_stamp") + " ";

    strLoadGenre = PrefUtil.str_subst( PrefUtil.str_subst( PrefUtil.str_subst( strLoadGenre, "$insert", getDBTableName(info.getTableName())), "$fields", strFields), "$values", strValues);
    info.setData(stmt_addTransaction, strLoadGenre);
    m_strSqlStatements[stmt_addTransaction] = strLoadGenre;

    // update statement
    strLoadGenre = SQL_UPDATE_WHERE;
    // fields 'set'
    strFields = getDBFieldName(info.getFieldName("value")) + " = " +
                getDataSource().getPlaceHolder(1,"value") + " , " +
                getDBFieldName(info.getFieldName("adj_count")) + " =  " +
                getDataSource().getPlaceHolder(2,"adj_count") + " , " +
                getDBFieldName(info.getFieldName("time_stamp")) + " = " +
                getDataSource().getPlaceHolder(3,"time_stamp") + " ";

    // The where uses markers 4 and 5 after the three set markers, so rows end with user_id and
    // trx_id.
    strWhere = " " + getDBFieldName(info.getFieldName("user_id")) + " = " +
               getDataSource().getPlaceHolder(4,"user_id") + " and "+
               getDBFieldName(info.getFieldName("trx_id")) + " = " +
               getDataSource().getPlaceHolder(5,"trx_id") + " ";

    strLoadGenre = PrefUtil.str_subst( PrefUtil.str_subst( PrefUtil.str_subst( strLoadGenre, "$update", getDBTableName(info.getTableName())), "$set", strFields), "$where", strWhere);

    info.setData(stmt_updateTransaction, strLoadGenre);
    m_strSqlStatements[stmt_updateTransaction] = strLoadGenre;

    // remove statement
    strWhere = getDBFieldName(info.getFieldName("user_id")) + " = %ld and "+
                     getDBFieldName(info.getFieldName("trx_id")) + " = %ld";
    // Bare fragment with user then trx %ld, used by removeTransaction.
    m_strSqlStatements[stmt_removeTransactionWhere] = strWhere;
    info.setData(stmt_removeTransactionWhere, strWhere);
  }

    // Get random user - with an upper and a lower bound substituted for the
    // two %ld, selects the maximum user ID within that range.
    //
    strWhere = getDBFieldName("user_id") + " = (select max( " + getDBFieldName("user_id") + " ) from " + getDBTableName("user_data") +
               " where " + getDBFieldName("user_id") + " <= %ld and " +
               getDBFieldName("user_id") + " >= %ld ) ";
    // The upper bound fills the first %ld and the lower bound the second.
    m_strSqlStatements[stmt_randomUserWhere] = strWhere;

    // User Data functionality
    //
    String strGetUser = "";

    // SQL Get User, to select info on the requested user
    strGetUser = SQL_SELECT_WHERE;
    // Base user columns in the order getUserWhere reads them.
    strFields = getDBFieldName("user_id") + ", " + getDBFieldName("name") + ", " +
                getDBFieldName("num_item") + ", " +
                getDBFieldName("time_stamp");
    // Custom user descriptor names are appended as they are, like the item select.
    list = getFieldDescriptorList("user_data");
    if (null != list) {
      for (int i = 0; i < list.size(); i++) {
        strFields = strFields + ", "+((PrefFieldDescriptor)list.get(i)).getName();
      }
    }

    // $where stays open; getUserWhere fills it with the caller's clause.
    strGetUser = PrefUtil.str_subst( PrefUtil.str_subst( strGetUser, "$select", strFields), "$table", getDBTableName("user_data"));
    m_strSqlStatements[stmt_getUserWhere] = strGetUser;

    // insert user statement
    strGetUser = SQL_INSERT;
    // field list
    strFields = getDBFieldName("user_id") + ", " +
                getDBFieldName("name") + ", " +
                getDBFieldName("num_item") + ", " +
                getDBFieldName("time_stamp");

   // Four markers in the order insertUser builds its row.
   strValues = getDataSource().getPlaceHolder(1,"user_id") + ", " +
               getDataSource().getPlaceHolder(2,"name") + ", " +
               getDataSource().getPlaceHolder(3,"num_item") + ", " +
               getDataSource().getPlaceHolder(4,"time_stamp");

    // Inserts go to user_data_update, reads to user_data.
    strGetUser = PrefUtil.str_subst( PrefUtil.str_subst( PrefUtil.str_subst( strGetUser, "$insert", getDBTableName("user_data_update")), "$fields", strFields), "$values", strValues);
    m_strSqlStatements[stmt_insertUser] = strGetUser;

    // update statements
    strLoadGenre = getDBFieldName("time_stamp") + " =  " + getDataSource().getPlaceHolder(1,"time_stamp");
    // Always first in updateUser's set list.
    m_strSqlStatements[stmt_updateTimeStamp] = strLoadGenre;

    strLoadGenre = getDBFieldName("name") + " =  " + getDataSource().getPlaceHolder(1,"name");
    // Added to the set list when the user's name field is dirty.
    m_strSqlStatements[stmt_updateName] = strLoadGenre;

    strLoadGenre = getDBFieldName("num_item") + " =  " + getDataSource().getPlaceHolder(1,"num_item");
    // Added when the rated-item count is dirty.
    m_strSqlStatements[stmt_updateItemsRated] = strLoadGenre;

  // user update statement
  String strUpdate = SQL_UPDATE_WHERE;
  // Only $where is filled; updateUser fills $set with its joined list.
  strWhere = " " + getDBFieldName("user_id") + " = " + getDataSource().getPlaceHolder(1, "user_id") + " ";
  strUpdate = PrefUtil.str_subst( strUpdate, "$update", getDBTableName("user_data_update"));
  strUpdate = PrefUtil.str_subst( strUpdate, "$where", strWhere);

  m_strSqlStatements[stmt_updateUserID] = strUpdate;

  // sift priority update for a user
  strUpdate = SQL_UPDATE_WHERE;
  // The user ID is a %ld filled as text, not a bound marker, so updateSiftPriority passes an empty
  // row.
  strWhere = " " + getDBFieldName("user_id") + " = %ld ";
  strUpdate = PrefUtil.str_subst( strUpdate, "$update", getDBTableName("user_data_update"));
  strUpdate = PrefUtil.str_subst( strUpdate, "$where", strWhere);

  m_strSqlStatements[stmt_updateSiftPriority] = strUpdate;

  // sql where clause used in several places.

  strWhere = getDBFieldName("user_id") + " = %ld and "+
                   getDBFieldName("item_id") + " = %ld";
  // This generic fragment replaces the last rating set's text in the shared array. removeRating
  // reads its fragment from the set info, not from here.
  m_strSqlStatements[stmt_removeRatingWhere] = strWhere;

  // Used by the item counts, time-stamp reads and item field get and set.
  strWhere = " " + getDBFieldName("item_id") + " = %ld ";
  m_strSqlStatements[stmt_itemIDWhere] = strWhere;


  strWhere = " " + getDBFieldName("user_id") + " = %ld ";
  // Used by user counts, lookups by ID, time stamps and user field get and set.
  m_strSqlStatements[stmt_userIDWhere] = strWhere;


  strWhere = " " + getDBFieldName("name") + " = '%s' ";
  // The name sits in quotes, so getUserByNameOrID quote-doubles it first.
  m_strSqlStatements[stmt_userNameWhere] = strWhere;

  // custom ID mapping statements
  configureCustomIDSQL("db.applic.custom.user.map.", stmt_getCustomUserID, stmt_getUserIDFromCustomID, stmt_insertCustomUserID, getDBFieldName("user_id"));
  // Builds the three custom mapping statements for users and items from their config prefixes,
  // keyed to the mapped ID column.
  configureCustomIDSQL("db.applic.custom.item.map.", stmt_getCustomItemID, stmt_getItemIDFromCustomID, stmt_insertCustomItemID, getDBFieldName("item_id"));

  return true;
}


/**
 * Builds the lookup by internal ID, the reverse lookup by custom values, and the insert for one
 * mapping table. Nothing is set when either config key is missing or empty, and the method always
 * returns true.
 */
private boolean configureCustomIDSQL(String configStartString, int stmt_getID, int stmt_getIDFromID, int stmt_insertID, String strFields) {

  boolean retVal = true;
  String retSQL = "";

  // The table and the comma-separated field list come from the .table and .field keys under the
  // prefix.
  String table = getStringConfigValue(configStartString+"table");
  String fields = getStringConfigValue(configStartString+"field");
  if ( table != null && !table.equals("") && fields != null && !fields.equals("")) {

    retSQL = null;
    String strQueryTemplate = " select $select from $table where $where ";
    // strFields is the already-mapped internal ID column, so this where reads " user_id = %ld " or
    // its item form.
    String strWhere = " "+strFields+" = %ld ";

    int count = 0;
    // Fields are split at commas with no trimming. Example: "ext_id,source" selects the database
    // names of ext_id and source, in that order.
    while (!fields.equals("")) {
      int loc = fields.indexOf(',');
      String field = null;
      if (loc != -1) {
        field = fields.substring(0, loc);
        fields = fields.substring(loc + 1, fields.length());
      } else {
        field = fields;
        fields = "";
      }

      // The first field starts the list and later ones are joined with ", ".
      if (0 == count++) {
        retSQL = getDBFieldName(field);
      } else {
        retSQL = retSQL + ", "+getDBFieldName(field);
      }
    }

    strQueryTemplate = PrefUtil.str_subst(strQueryTemplate, "$select", retSQL);
    strQueryTemplate = PrefUtil.str_subst(strQueryTemplate, "$table", getDBTableName(table));
    strQueryTemplate = PrefUtil.str_subst(strQueryTemplate, "$where", strWhere);
    // Lookup of the custom columns by internal ID, filled with a %ld by loadCustomUserID and
    // loadCustomItemID.
    m_strSqlStatements[stmt_getID] = strQueryTemplate;

    // second statement to map from custom ID to LM ID.
    strQueryTemplate = " select $select from $table where $where ";

    count = 0;
    // The reverse lookup selects the internal ID column and matches each custom field against its
    // own $field_N marker.
    retSQL = strFields;
    fields = getStringConfigValue(configStartString+"field");
    // The field list is read again, because the first loop consumed the local copy.
    while (fields != null && !fields.equals("")) {
      int loc = fields.indexOf(',');
      String field = null;
      if (loc != -1) {
        field = fields.substring(0, loc);
        fields = fields.substring(loc + 1, fields.length());
      } else {
        field = fields;
        fields = "";
      }

      // Example: "ext_id,source" gives " ext_id = $field_0  and source = $field_1 ", matching pRow
      // index for index.
      if (0 != count) {
        strWhere = strWhere + " and " + getDBFieldName(field) + " = $field_"+count+" ";
      } else {
        strWhere = " " + getDBFieldName(field) + " = $field_"+count+" ";
      }
      count++;
    }

    strQueryTemplate = PrefUtil.str_subst(strQueryTemplate, "$select", retSQL);
    strQueryTemplate = PrefUtil.str_subst(strQueryTemplate, "$table", getDBTableName(table));
    strQueryTemplate = PrefUtil.str_subst(strQueryTemplate, "$where", strWhere);
    m_strSqlStatements[stmt_getIDFromID] = strQueryTemplate;

    // third statement for inserting the custom id mapping.
    strQueryTemplate = SQL_INSERT;
    // field(s)
    retSQL = strFields;
    // The ID column takes marker 1 and each other configured field the next marker. Example: ID
    // user_id with fields "ext_id,source" gives columns user_id, ext_id, source with markers 1, 2
    // and 3.
    count = 1;
    strWhere = getDataSource().getPlaceHolder(count++,strFields);
    fields = getStringConfigValue(configStartString+"field");
    while (fields != null && !fields.equals("")) {
      int loc = fields.indexOf(',');
      String field = null;
      if (loc != -1) {
        field = fields.substring(0, loc);
        fields = fields.substring(loc + 1, fields.length());
      } else {
        field = fields;
        fields = "";
      }

      // A configured field equal to the ID column, ignoring case, is skipped so that the ID is not
      // listed twice.
      if (!strFields.equalsIgnoreCase(field)) {
        retSQL = retSQL + ", "+getDBFieldName(field);
        strWhere = strWhere + ", " + getDataSource().getPlaceHolder(count++,field);
      }
    }

    // markers for fields added at insert time
    retSQL = retSQL + " $extra_fields";
    // insertCustomUser and insertCustomItem later replace these with a name or title column and
    // its marker, or with empty strings.
    strWhere = strWhere + " $extra_values";

    strQueryTemplate = PrefUtil.str_subst(strQueryTemplate, "$insert", getDBTableName(table));
    strQueryTemplate = PrefUtil.str_subst(strQueryTemplate, "$fields", retSQL);
    strQueryTemplate = PrefUtil.str_subst(strQueryTemplate, "$values", strWhere);
    m_strSqlStatements[stmt_insertID] = strQueryTemplate;
  }
  // The result does not report whether the config keys were present.
  return retVal;
}

  /**
  * @see PrefDB#getRatersForItemID(int, IntList, int, int)
  */
  public boolean getRatersForItemID(int itemID, IntList rater_ids, int dummy, int setID) {
    // Appends the user IDs that rated the item in the given set, sorted ascending, to rater_ids;
    // the list is not cleared first.
    boolean retVal = true;
    PrefRatingSetInfo ratingInfo = getRatingSetMgr().getInfo(setID);
    // A null statement means an unconfigured set; that is logged and false is returned before any
    // query.
    String strQuery = ratingInfo.getData(stmt_getRatersForItem);
    if (strQuery != null) {
      strQuery = PrefUtil.str_subst(strQuery, "%ld", Integer.toString(itemID));
    } else {
      Object []objs={Integer.toString(setID)};
      Logger.getLogger("Server").error(MessageFormat.format(LMStrings.getText(LMStrings.IDS_DBSQLRATING_INVALID_RATING_SET),objs));
      return false;
    }
    PrefRowSet rowSet = new PrefRowSet();
    // On query failure the list is left unchanged.
    if (false == getFields(strQuery, rowSet)) {
      return false;
    }
    if (0 != rowSet.getSize()) {
      rowSet.sort(0);
    }
    // Grows the list by the result size before the IDs are added.
    rater_ids.ensureCapacity(rowSet.getSize());
    for (int i = 0; i < rowSet.getSize(); i++) {
      rater_ids.add(rowSet.getRow(i).getField(0).getIntValue());
    }

    return retVal;
  }

  /**
   * Uses rating set 0.
   */
  public boolean getRatersForItemID(int itemID, IntList rater_ids, int dummy) {
    return getRatersForItemID(itemID, rater_ids, dummy, 0);
  }

  /**
   * getTimeStampString
   *
   * Returns timestamp for insertion in string.
   */
  public static String getTimeStampString() {
    // Returns SQL expression text, not a time value; null for any m_dbType outside the listed
    // cases.
    String strRetVal = null;
    switch (m_dbType) {
      // Types 0, 3, 5 and 6 share the same current-timestamp expression.
      case 0:
      case 3:
      case 5:
      case 6:
        strRetVal = SQL_DB2_CURRENT_TIME;
        break;
      // Converted to characters with TO_CHAR so the result is text.
      case 1:
        strRetVal = "TO_CHAR( "+SQL_ORACLE_CURRENT_TIME+" )";
        break;
      // CONVERT to char(30) makes the timestamp text.
      case 2:
        strRetVal = "CONVERT(char(30),  "+SQL_SQLSERVER_CURRENT_TIME+")";
        break;
      // The current-time keyword wrapped in TO_CHAR.
      case 4:
        strRetVal = "TO_CHAR( "+SQL_INFORMIX_CURRENT_TIME+" )";
        break;
      default:
        break;
    }
    return strRetVal;
  }


  /**
   * For most known types, the count as a decimal string, such as "250" for 250.
   */
  public static String getProgressString(int numRecs) {
    String strRetVal = null;
    switch (m_dbType) {
      case 0:
      case 2:
      case 3:
      case 4:
      case 5:
      case 6:
        strRetVal = Integer.toString(numRecs);
        break;
      // For type 1 the SQL text " SYSDATE " is returned instead of the count.
      case 1:
        strRetVal = " SYSDATE ";
        break;
      default:
        break;
    }
    return strRetVal;
  }

  /**
   * @see PrefDB#getDBType()
   */
  public int getDBType() {
    // The same static code as the helpers, so it reflects the last initialized instance.
    return m_dbType;
  }

  /**
   * Return sift pri update clause
   * @param strSortField (user_id, item_id)
   * @param strLastUpdate last update column (must be NULL to qualify)
   * @param strUserItemTable user_data or item_data
   * @param strTypeClause additional condition on the rows
   * @param nMaxPriority maximum number of rows to select
   */

  public static String getSiftPriSub(String strSortField,
                                     String strLastUpdate,
                                     String strUserItemTable,
                                     String strTypeClause,
                                     int    nMaxPriority)
  {
    // Builds a where fragment that keeps rows whose strLastUpdate is null and that meet
    // strTypeClause, limited to about nMaxPriority rows by strSortField. How the limit is applied
    // depends on m_dbType, and an unlisted type gives null.
    String strRetVal = null;

    switch (m_dbType) {
    // Numbers the qualifying rows by ascending sort value and keeps rn up to the limit, so the
    // nMaxPriority smallest values are chosen.
    case 0:
    {
      strRetVal =
          strSortField + " in " +
          "(select " + strSortField +
          " from (select rownumber() over (order by " + strSortField +
          ") as rn, " + strSortField +
          " from " + strUserItemTable +
          " where " + strLastUpdate + " is null" +
          " and " + strTypeClause +
          ") as tr where rn <= " + nMaxPriority + ")";
    }
    break;

    // Limits with ROWNUM and no ordering, so any nMaxPriority qualifying rows may be chosen.
    case 1:
    {
      strRetVal =
          strSortField + " in " +
          "(select " + strSortField +
          " from " +  strUserItemTable +
          " where " + strLastUpdate + " is null" +
          " and " + strTypeClause +
          " and ROWNUM <= " +
          nMaxPriority + ")";
    }
    break;

    // Limits by value range, not row count: values below the smallest qualifying value plus
    // nMaxPriority. Example: smallest 100 and limit 50 keep 100 to 149, fewer than 50 rows if IDs
    // have gaps.
    case 3:
    {
      strRetVal =
          strSortField + " in " +
          "(select " + strSortField +
          " from "   + strUserItemTable +
          " where "  + strLastUpdate + " is null" +
          " and "    + strTypeClause +
          " and " + strSortField +
          " < (select min(" + strSortField +
          ") from " + strUserItemTable +
          " where " + strLastUpdate + " is null" +
          " and " + strTypeClause +
          ") + " + nMaxPriority + ")";
    }
    break;

    // Uses top with no order by, so which rows are chosen is up to the database.
    case 2:
    {
      strRetVal =
          strSortField + " in " +
          "(select top " +
          nMaxPriority + " " + strSortField +
          " from " +   strUserItemTable +
          " where " +  strLastUpdate + " is null" +
          " and " +    strTypeClause + ")";
    }
    break;

    // No limit applies: every row meeting the null and type conditions qualifies.
    case 4:
    {
      strRetVal = strLastUpdate + " is null" +
          " and " + strTypeClause;
    }
    break;
    // Keeps a row when fewer than nMaxPriority qualifying rows have a larger sort value, which
    // selects the largest values. Example: values 1 to 10 with limit 3 keep 8, 9 and 10.
    case 5:
    case 6:
    {
      String strCreateTempTable = "select " + strSortField +
          " from " +  strUserItemTable +
          " where "  + strLastUpdate + " is null" +
          " and " + strTypeClause;

      strRetVal = strSortField +
          " in (select " + strSortField + " from (" +
          strCreateTempTable + ") t1 where " + nMaxPriority +
          " > (select count(*) from (" + strCreateTempTable +
          ") t2 where t1." + strSortField + "< t2." + strSortField
          + "))";
    }
    break;

    // Unlisted types leave the result null.
    default:
    break;

    } // end switch
    return strRetVal;
  }
}
