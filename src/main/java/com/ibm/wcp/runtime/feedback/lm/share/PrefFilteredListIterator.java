package com.ibm.wcp.runtime.feedback.lm.share;

import com.ibm.wcp.runtime.feedback.lm.db.PrefDB;
import com.ibm.wcp.runtime.feedback.lm.util.IntList;

import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.Properties;
import java.util.Stack;

/**
 * This class provides the basic functionality needed to parse for result 
 * filters and instantiate them.
 *
 */
public abstract class PrefFilteredListIterator
{
  private static final String COPYRIGHT = 
"Licensed Materials - Property of Example Corp. - All Rights reserved.";
  protected PrefDB m_db;
  protected ParseNode m_pFilterRoot;
  protected CountFilter m_pCountRoot;

  /**
   * Create a new PrefFilteredListIterator object.
   *
   * @param db An open connection to a preference database.
   * @param props Current config settings.
   */
  public PrefFilteredListIterator(PrefDB db, Properties props)
  {
    m_db = db;
  }

  /**
   * Parse a filter expression into a tree of scope, operator and filter
   * nodes that reduces the set of predictions and/or ratings that are
   * considered.
   *
   * @param query The filter expression to parse.
   * @param targetArray A list of PrefRater objects whose users are used by
   *	rating and transaction filters that name no explicit user set.
   * @param genreList An IntList; not used by the parser.
   * @return A 'valid' ParseNode (internal class) or null on errors.
   */
  public ParseNode parseFilter(String query, ArrayList targetArray, IntList genreList)
  {
    return parseFilterSubstring(query, 0, targetArray, genreList);
  }
  
  /**
   * Parses with one token of lookahead: oldTokenType is the token being handled and tokenType is
   * the one after it. A case that reads further must leave tokenType on the first token it has not
   * handled, because that token becomes oldTokenType at the bottom of the loop. Parsing starts at
   * iStartIndex. Any syntax error gives null.
   */
  ParseNode parseFilterSubstring(String query, int iStartIndex, ArrayList targetArray, 
                                 IntList genreList)
  {
    ParseNode pRoot = null;
    Stack pStack = new Stack();
    PrefQueryScanner scanner = new PrefQueryScanner(query);
    String token = "";
    String oldToken = "";
    boolean down = false;  
    int tokenType = -1;
    int oldTokenType = -1;
    int parenCount = 0;

    scanner.setPosition(iStartIndex);
    token = scanner.nextToken();
    oldTokenType = scanner.getTokenType();

    // token type 7 marks the end of the expression
    while (PrefQueryScanner.tokenDone != oldTokenType)
    {
      int savedPos = scanner.getPosition();
      token = scanner.nextToken();
      tokenType = scanner.getTokenType();

      // node types: 0 = scope, 1 = operator, 2 = filter
      switch (oldTokenType)
      {

      case PrefQueryScanner.tokenOpen: // left paren
      {
        parenCount++;
        pStack.push(new ParseScopeNode());
      } // case
      break;

      case PrefQueryScanner.tokenNOT: // negation of the following clause
      {
        // trap for a bogus token sequence
        if (tokenType != PrefQueryScanner.tokenPREDICTION &&
            tokenType != PrefQueryScanner.tokenCONFIDENCE &&
            tokenType != PrefQueryScanner.tokenGENRE &&
            tokenType != PrefQueryScanner.tokenRATINGS &&
            tokenType != PrefQueryScanner.tokenTRANSACTIONS &&
            tokenType != PrefQueryScanner.tokenITEMS &&
            tokenType != PrefQueryScanner.tokenWHERE &&
            tokenType != PrefQueryScanner.tokenSQL &&
            tokenType != PrefQueryScanner.tokenRATING &&
            tokenType != PrefQueryScanner.tokenVALUE &&
            tokenType != PrefQueryScanner.tokenACTIVITY &&
            tokenType != PrefQueryScanner.tokenTIMESTAMP &&
            tokenType != PrefQueryScanner.tokenCOMPARE)
        {
          // Only a filter keyword may follow a negation. A negated left paren or operator is
          // rejected.
          return null;
        }
        down = true;
      } // case
      break;

      case PrefQueryScanner.tokenEnd: // right paren
      {
        // The count reaches zero only on the paren that matches the first left paren. A nested
        // close keeps parsing.
        if (0 == --parenCount) 
        {
          // Rewind to just after this right paren and force the end marker. The loop then stops at
          // the paren that closed the outermost scope, and a later read of the query resumes right
          // after it.
          scanner.setPosition(savedPos);
          tokenType = PrefQueryScanner.tokenDone;
        }

        // empty scope
        if (0 != pStack.size() && ((ParseNode) pStack.peek()).getType() == ParseNode.typeScope)
        {
          pStack.pop();
          break;
        }

        // case to do relational manipulation of parse tree
        if (0 != pStack.size())
        {
          // A closing scope must hold exactly one node on top of its scope marker. That node is
          // then hooked in like a filter: as the right operand of a pending operator, pushed onto
          // an enclosing scope, or kept as the root when the expression ends here.
          ParseNode pTmpNode = (ParseNode) pStack.pop();

          if (0 != pStack.size() && ((ParseNode) pStack.peek()).getType() == ParseNode.typeScope)
          {
            pStack.pop();
          }
          else
          {
            return null;
          }
          if (0 != pStack.size() && ((ParseNode) pStack.peek()).getType() == ParseNode.typeOper)
          {
            if (!((ParseNode) pStack.peek()).addRight(pTmpNode))
            {
              return null;
            }
          }
          else if (0 != pStack.size() && ((ParseNode) pStack.peek()).getType() == ParseNode.typeScope) 
          {
            pStack.push(pTmpNode);
          }
          else if (0 == pStack.size() && tokenType == PrefQueryScanner.tokenDone)
          {
            pStack.push(pTmpNode);
          }
          else
          {
            return null;
          }
        }
      } // case
      break;

      case PrefQueryScanner.tokenAND:
      case PrefQueryScanner.tokenOR:
      {
        // boolean operator: the node on top of the stack becomes its left operand
        if (0 != pStack.size() && 
            (((ParseNode) pStack.peek()).getType() == ParseNode.typeFilter ||
             ((ParseNode) pStack.peek()).getType() == ParseNode.typeOper) )
        {
          // The operator takes the filter or operator on top of the stack as its left operand and
          // replaces it. So "a op b op c" groups as "(a op b) op c", with no precedence between 9
          // and 10.
          ParseNode pOpFilterNode = new ParseOpNode(oldTokenType);

          pOpFilterNode.addLeft((ParseNode) pStack.peek());

          pStack.pop();
          pStack.push(pOpFilterNode);
        }
        else
        {
          return null;
        }
      } // case
      break;
        
      case PrefQueryScanner.tokenRATINGS:
      case PrefQueryScanner.tokenTRANSACTIONS:
      {
        // Every filter case asks isValid first, so a concrete iterator decides which filter kinds
        // it accepts.
        if (!isValid(oldTokenType)) return null;

        ParseFilterNode pFilterNode = null;

        if (PrefQueryScanner.tokenRATINGS == oldTokenType)
          pFilterNode = (ParseFilterNode) new RatingFilter(m_db, down);
        else
          pFilterNode = (ParseFilterNode) new TrxFilter(m_db, down);
        
        // Without a set after the keyword, the filter covers the users of every PrefRater in
        // targetArray, looked up by ID.
        if (tokenType != PrefQueryScanner.tokenOpen) 
        {
          // no explicit user set: use the target raters
          for (Iterator iter = targetArray.iterator(); iter.hasNext();)
          {
            PrefUser pUser = PrefUser.findUser(m_db, 
                      ((PrefRater) iter.next()).getID());

            if (PrefQueryScanner.tokenRATINGS == oldTokenType)
            {
              ((RatingFilter) pFilterNode).add(pUser);
            }
            else
            {
              ((TrxFilter) pFilterNode).add(pUser);
            }
          }
        }
        else if (tokenType == PrefQueryScanner.tokenOpen) // we have a set!
        {
          token = scanner.nextToken();
          tokenType = scanner.getTokenType();

          // In a numeric set, every token up to the next right paren or the end is parsed as an
          // int user ID.
          if (tokenType == PrefQueryScanner.tokenNUMBER)
          {
            // must be an int set
            do
            {
              int userId = Integer.parseInt(token);

              PrefUser pUser = PrefUser.findUser(m_db, userId);

              if (PrefQueryScanner.tokenRATINGS == oldTokenType)
              {
                ((RatingFilter) pFilterNode).add(pUser);
              }
              else
              {
                ((TrxFilter) pFilterNode).add(pUser);
              }

              // move on to next token
              token = scanner.nextToken();
              tokenType = scanner.getTokenType();
            }
            while (tokenType != PrefQueryScanner.tokenEnd &&
                   tokenType != PrefQueryScanner.tokenDone);
          }
          else if (tokenType == PrefQueryScanner.tokenWHERE ||
                   tokenType == PrefQueryScanner.tokenSQL)
          {
            // get rater query function or property set 

            int setType = tokenType;

            // Set type 17 reads the user_id column of user_data for the named argument, and 18
            // reads the named relation. getRowSet also consumes the inner right paren.
            token = scanner.nextToken();
            tokenType = scanner.getTokenType();

            PrefRowSet rowSet = new PrefRowSet();

            if (!getRowSet(setType, scanner, query, tokenType,
                           "user_data", "user_id", rowSet))
            {
              return null;
            }

            for (int k=0; k < rowSet.getSize(); k++)
            {
              // Rows without fields are skipped. The first field of each row is taken as the user
              // ID.
              if (rowSet.getRow(k).getSize() == 0) continue;

              PrefUser pUser = PrefUser.findUser(m_db, 
                               rowSet.getRow(k).getField(0).getIntValue());

              if (PrefQueryScanner.tokenRATINGS == oldTokenType)
              {
                ((RatingFilter) pFilterNode).add(pUser);
              }
              else
              {
                ((TrxFilter) pFilterNode).add(pUser);
              }
            } // for k
          }
          else
            return null;

          // we're looking for a right paren
          token = scanner.nextToken();
          tokenType = scanner.getTokenType();
          // After either set form, another right paren must close the clause.
          if (tokenType != PrefQueryScanner.tokenEnd)
          {
            return null;
          }

          // Step past that paren so tokenType is the first unhandled token.
          token = scanner.nextToken();
          tokenType = scanner.getTokenType();   
        } 

        // hook the filter into the tree
        if (0 != pStack.size() && 
            ((ParseNode) pStack.peek()).getType() == ParseNode.typeOper)
        {
          if (!((ParseNode) pStack.peek()).addRight(pFilterNode)) 
          {
            return null;
          }
        }
        else if (0 != pStack.size() && 
                 ((ParseNode) pStack.peek()).getType() == ParseNode.typeScope)
        {
          pStack.push(pFilterNode);
        }
        else
        {
          // With no operator or scope on top, as for a filter at the very start, the expression is
          // rejected. A filter expression therefore has to open with a left paren.
          return null;
        }
      } // case
      break;

      case PrefQueryScanner.tokenPREDICTION:
      case PrefQueryScanner.tokenCONFIDENCE:
      case PrefQueryScanner.tokenRATING:
      case PrefQueryScanner.tokenVALUE:
      {
        if (!isValid(oldTokenType)) return null;

        // we're looking for a left paren
        if (tokenType != PrefQueryScanner.tokenOpen)
        {
          return null;
        }
        token = scanner.nextToken();
        tokenType = scanner.getTokenType();

        // now, get the range
        if (tokenType != PrefQueryScanner.tokenNUMBER)
        {
          return null;
        }
        String floatToken = token;
        double fRangeMin = Double.parseDouble(floatToken);

        token = scanner.nextToken();
        tokenType = scanner.getTokenType();

        // The two bounds are separated by token 3, the token read elsewhere as a minus sign. Both
        // bounds must be numeric tokens, so neither can carry a leading minus here.
        if (tokenType != PrefQueryScanner.tokenRange)
        {
          return null;
        }
        token = scanner.nextToken();
        tokenType = scanner.getTokenType();
        if (tokenType != PrefQueryScanner.tokenNUMBER)
        {
          return null;
        }

        floatToken = token;
        double fRangeMax = Double.parseDouble(floatToken);

        // we're looking for a right paren
        token = scanner.nextToken();
        tokenType = scanner.getTokenType();

        if (tokenType != PrefQueryScanner.tokenEnd)
        {
          return null;
        }
        token = scanner.nextToken();
        tokenType = scanner.getTokenType();   

        // build up the filter
        ParseFilterNode pFilterNode = null;

        // Types 13, 14 and 22 each get their own range filter. Every other type that reaches here,
        // which is 23, gets TrxValueRangeFilter.
        switch(oldTokenType)
        {
        case PrefQueryScanner.tokenPREDICTION:
        {
          pFilterNode = new PredictionRangeFilter(fRangeMin,
                                                  fRangeMax,
                                                  down); 
        }
        break;
        case PrefQueryScanner.tokenCONFIDENCE:
        {
          pFilterNode = new ConfidenceRangeFilter(fRangeMin,
                                                  fRangeMax,
                                                  down); 
        }
        break;
        case PrefQueryScanner.tokenRATING:
        {
          pFilterNode = new RatingValueRangeFilter(fRangeMin,
                                                   fRangeMax,
                                                   down); 
        }
        break;
        default:
        {
          pFilterNode = new TrxValueRangeFilter(fRangeMin,
                                                fRangeMax,
                                                down); 
        }
        break;
        }
        if (0 != pStack.size() && 
            ((ParseNode) pStack.peek()).getType() == ParseNode.typeOper)
        {
          if (!((ParseNode) pStack.peek()).addRight(pFilterNode))
          {
            return null;
          }
        }
        else if (0 != pStack.size() && 
                 ((ParseNode) pStack.peek()).getType() == ParseNode.typeScope)
        {
          pStack.push(pFilterNode);
        }
        else
        {
          return null;
        }
      } 
      break;

      case PrefQueryScanner.tokenITEMS:
      case PrefQueryScanner.tokenGENRE:
      case PrefQueryScanner.tokenACTIVITY:
      {
        if (!isValid(oldTokenType)) return null;

        // we're looking for a left paren
        if (tokenType != PrefQueryScanner.tokenOpen)
        {
          return null;
        }

        // One leading minus applies to every value in the list, because sign is never reset. For
        // example "(-3, 5)" adds -3 and -5.
        int sign = 1;
        token = scanner.nextToken();
        tokenType = scanner.getTokenType();

        // leading minus sign
        if (PrefQueryScanner.tokenRange == tokenType)
        {
          sign = -1;
          token = scanner.nextToken();
          tokenType = scanner.getTokenType();
        }

        ParseFilterNode pFilterNode = null;
        // handle an integer set filter
        if (PrefQueryScanner.tokenGENRE == oldTokenType)
          pFilterNode = new GenreFilter(m_db, down);
        else if (PrefQueryScanner.tokenITEMS == oldTokenType)
          pFilterNode = new ItemFilter(down);
        else
          pFilterNode = new ActivityTypeFilter(down);

        while (tokenType != PrefQueryScanner.tokenEnd && 
               tokenType != PrefQueryScanner.tokenDone)
        {
          if (PrefQueryScanner.tokenNUMBER != tokenType && PrefQueryScanner.tokenSTRING != tokenType && PrefQueryScanner.tokenQUOTEDSTRING != tokenType)
          {
            return null;
          }

          // set up the filter
          if (PrefQueryScanner.tokenGENRE == oldTokenType)
          {
            if (tokenType != PrefQueryScanner.tokenSTRING && tokenType != PrefQueryScanner.tokenQUOTEDSTRING)
            {
              ((GenreFilter) pFilterNode).add(Integer.parseInt(token) * sign);
            }
            else
            {
              // Named genres are looked up in the database. A name with no match adds nothing and
              // raises no error.
              PrefGenre pGenre = m_db.getGenre(token);
              if (pGenre != null)
                ((GenreFilter) pFilterNode).add(pGenre.getGenreID());
            }
          }
          else if (PrefQueryScanner.tokenITEMS == oldTokenType) 
          {
            ((ItemFilter) pFilterNode).add(Integer.parseInt(token) * sign);
          }
          else if (PrefQueryScanner.tokenACTIVITY == oldTokenType)
          {
            ((ActivityTypeFilter) pFilterNode).add(Integer.parseInt(token) * sign);
          }

          // get ready for next token
          oldToken = token;
          token = scanner.nextToken();
          tokenType = scanner.getTokenType();

          // A comma is skipped. Any other token except the minus goes round the loop again, so two
          // numbers with no comma between them are both accepted. A right paren or the end stops
          // the list.
          if (PrefQueryScanner.tokenComma == tokenType)
          {
            // get next token
            token = scanner.nextToken();
            tokenType = scanner.getTokenType();
            continue;
          }
          if (PrefQueryScanner.tokenRange != tokenType)
          {
            continue;
          }

          // we have a range, now parse it
          pFilterNode = null;

          // A minus after a value turns the clause into a range. The lower bound keeps the
          // clause's sign and the upper bound takes its own minus. For example "(-5--2)" gives -5
          // to -2.
          double fRangeMin = Double.parseDouble(oldToken) * sign;
          int maxSign = 1;
          token = scanner.nextToken();
          tokenType = scanner.getTokenType();

          if (PrefQueryScanner.tokenRange == tokenType)
          {
            maxSign = -1;
            token = scanner.nextToken();
            tokenType = scanner.getTokenType();
          }

          if (PrefQueryScanner.tokenNUMBER != tokenType)
          {
            return null;
          }

          double fRangeMax = Double.parseDouble(token) * maxSign;

          if (PrefQueryScanner.tokenITEMS == oldTokenType) 
          { 
            // Only the item clause turns a range into a filter, ItemsRangeFilter, and it replaces
            // the list collected so far.
            pFilterNode = new ItemsRangeFilter(fRangeMin, fRangeMax, down);
          }

          token = scanner.nextToken();
          tokenType = scanner.getTokenType();

          if (tokenType != PrefQueryScanner.tokenEnd)
          {
            return null;
          }
          // A range must end the clause. Leaving here keeps tokenType on the right paren, the same
          // state as when the loop ends on its own, so the read that follows steps past it on both
          // paths.
          break;
        } // end while 

        token = scanner.nextToken();
        tokenType = scanner.getTokenType();

        // hook in the filter
        if (0 != pStack.size() && 
              ((ParseNode) pStack.peek()).getType() == ParseNode.typeOper)
        {
          if (!((ParseNode) pStack.peek()).addRight(pFilterNode))
          {
            return null;
          }
        }
        else if (0 != pStack.size() && 
                 ((ParseNode) pStack.peek()).getType() == ParseNode.typeScope)
        {
          pStack.push(pFilterNode);
        }
        else
        {
          return null;
        } 
      }
      break;
          
      case PrefQueryScanner.tokenWHERE:
      case PrefQueryScanner.tokenSQL:
      {
        if (isValid(oldTokenType))
        {
          // get the row set and build a filter  
          PrefRowSet rowSet = new PrefRowSet();

          // tokenType here is the token after the keyword, and getRowSet requires it to be a left
          // paren. Set type 17 reads item_id of item_data for the named argument, and 18 reads a
          // whole relation.
          if (!getRowSet(oldTokenType, scanner, query, tokenType,
                "item_data", "item_id", rowSet))
          {
            return null;
          }

          token = scanner.nextToken();
          tokenType = scanner.getTokenType();

          // set up the filter
          ItemFilter pFilterNode = new ItemFilter(down);

          for (int k=0; k < rowSet.getSize(); k++)
          {
            if (rowSet.getRow(k).getSize() <= 0) continue;

            pFilterNode.add(rowSet.getRow(k).getField(0).getIntValue());
          }

          // hook the filter into the tree
          if (0 != pStack.size() && 
              ((ParseNode) pStack.peek()).getType() == ParseNode.typeOper)
          {
            if (!((ParseNode) pStack.peek()).addRight(pFilterNode)) 
            {
              return null;
            }
          }
          else if (0 != pStack.size() && 
                   ((ParseNode) pStack.peek()).getType() == ParseNode.typeScope)
          {
            pStack.push(pFilterNode);
          }
        }
        else
        {
          return null;
        }
      } // case 
      break;

      case PrefQueryScanner.tokenTIMESTAMP:
      {
        if (!isValid(oldTokenType))
        {
          return null;
        }

        long startTime, endTime;
        // With a single timestamp, the range runs up to the moment of parsing.
        endTime = System.currentTimeMillis(); // default is now

        // we're looking for a left paren
        if (tokenType != PrefQueryScanner.tokenOpen)
        {
          return null;
        }

        // we're looking for a timestamp
        token = scanner.nextToken();
        tokenType = scanner.getTokenType();
        if (tokenType != PrefQueryScanner.tokenDATETIME)
        {
          return null;
        }

        // parse (convert string to timestamp)
        int year, mon, d, h, m, s;
        year = mon = d = h = m = s = 0;

        // The timestamp is read by fixed positions: year from characters 0-3, month 5-6, day 8-9,
        // hour 11-12, minute 14-15, second 17-18. The characters between them are not checked. A
        // short or non-numeric token throws instead of returning null.
        year = Integer.parseInt(token.substring(0,4));
        mon = Integer.parseInt(token.substring(5,7));
        d = Integer.parseInt(token.substring(8,10));
        h = Integer.parseInt(token.substring(11,13));
        m = Integer.parseInt(token.substring(14,16));
        s = Integer.parseInt(token.substring(17,19));

        // set up the calendar (months are zero-based)
        GregorianCalendar gc = new GregorianCalendar();
        // The time is taken in the JVM's default time zone.
        gc.set(year, mon - 1, d, h, m, s);

        // set up starting value of timestamp
        Date startDate = gc.getTime();
        startTime = startDate.getTime();

        // we're looking for an end timestamp or a right paren
        boolean doMore = true;
        token = scanner.nextToken();
        tokenType = scanner.getTokenType();
        // After the start, either a right paren ends the clause or the minus token introduces an
        // end timestamp.
        if (tokenType != PrefQueryScanner.tokenRange)
        {
          if (tokenType != PrefQueryScanner.tokenEnd)
          {
            return null;
          }
          doMore = false;
        } 

        if (doMore)
        {
          // we're looking for a timestamp
          token = scanner.nextToken();
          tokenType = scanner.getTokenType();
          if (tokenType != PrefQueryScanner.tokenDATETIME)
          {
            return null;
          }

          gc.set(Integer.parseInt(token.substring(0,4)),
                 Integer.parseInt(token.substring(5,7)) - 1,
                 Integer.parseInt(token.substring(8,10)),
                 Integer.parseInt(token.substring(11,13)),
                 Integer.parseInt(token.substring(14,16)),
                 Integer.parseInt(token.substring(17,19)));

          // set up ending value of timestamp
          Date endDate = gc.getTime();
          endTime = endDate.getTime();

          // we're looking for a right paren
          token = scanner.nextToken();
          tokenType = scanner.getTokenType();
          if (tokenType != PrefQueryScanner.tokenEnd)
          {
            return null;
          }
        }

        // get the next token
        token = scanner.nextToken();
        tokenType = scanner.getTokenType();
   
        // create/initialize the timestamp filter
        TimeStampFilter filterNode = new TimeStampFilter(startTime, endTime, down);

        // hook the filter into the tree
        if (0 != pStack.size() && 
            ((ParseNode) pStack.peek()).getType() == ParseNode.typeOper)
        {
          if (!((ParseNode) pStack.peek()).addRight(filterNode))
          {
            return null;
          }
        }
        else if (0 != pStack.size() && 
           ((ParseNode) pStack.peek()).getType() == ParseNode.typeScope)
        {
          pStack.push(filterNode);
        }
        else
        {
          return null;
        }
      }
      break;

      case PrefQueryScanner.tokenCOMPARE:
      {
        // The left paren has already been read as lookahead. parseCompare reads from the first
        // operand up to and including the closing right paren.
        if (isValid(oldTokenType) && tokenType == PrefQueryScanner.tokenOpen)
        {
          CompareFilter filterNode = parseCompare(query, scanner, down);
          if (filterNode == null)
          {
            return null;
          }

          token = scanner.nextToken();
          tokenType = scanner.getTokenType();

          // hook the filter into the tree
          if (0 != pStack.size() && ((ParseNode) pStack.peek()).getType() == ParseNode.typeOper)
          {
            if (!((ParseNode) pStack.peek()).addRight(filterNode))
            {
              return null;
            }
          }
          else if (0 != pStack.size() && 
                   ((ParseNode) pStack.peek()).getType() == ParseNode.typeScope)
          {
            pStack.push(filterNode);
          }
        }
        else
        {
          return null;
        }
      }
      break;

      default:
        break;

      } // switch
      
      // down must live for exactly one more iteration. It is set while the negation is handled and
      // cleared after the next token, so only the filter built right after the negation is
      // inverted.
      if (oldTokenType != PrefQueryScanner.tokenNOT)
      {
        down = false;
      }

      oldTokenType = tokenType;
    } // main while
    
    // Only a single filter or operator may remain. A leftover scope, an empty stack or several
    // nodes give null.
    if ((1 == pStack.size()) && (
         ((ParseNode) pStack.peek()).getType() == ParseNode.typeFilter ||
         ((ParseNode) pStack.peek()).getType() == ParseNode.typeOper))
    {
      pRoot = (ParseNode) pStack.peek();
    }
    return pRoot;

  } // ParseFilterSubstring
  
  /**
   * Utility method for filter expression parsing:  this method gets a set of 
   * field values associated with either a table column or relation.
   *
   * @param setType The type parameter; 
   * @param scanner The current PrefQueryScanner object associated with the expression.
   * @param query The query expression.
   * @param tokenType The current token type.
   * @param tableName The table name.
   * @param colName The field name in the table.
   * @param rowSet The output parameter containing the table rows.
   * @return true on success and false on errors.
   */
  public boolean getRowSet(int setType, 
                           PrefQueryScanner scanner, 
                           String query, 
                           int tokenType, 
                           String tableName, 
                           String colName,
                           PrefRowSet rowSet)
  {
    // The caller passes the token it has already read, and it must be a left paren. The name that
    // follows may be token type 4 or 26.
    if (tokenType != PrefQueryScanner.tokenOpen) return false;

    // get relation and parse for it
    String token = scanner.nextToken();
    tokenType = scanner.getTokenType();
    if (tokenType != PrefQueryScanner.tokenSTRING && tokenType != PrefQueryScanner.tokenQUOTEDSTRING) return false;

    // we're looking for a right paren
    scanner.nextToken();
    tokenType = scanner.getTokenType();
    if (tokenType != PrefQueryScanner.tokenEnd) return false;

    // a function reads one column of the table, anything else a whole relation
    if (setType == PrefQueryScanner.tokenWHERE)
    {
      String fieldNames[] = new String[1];
      fieldNames[0] = colName;
      m_db.getFields(tableName, token, fieldNames, 1, rowSet);
    }
    else
    {
      m_db.getFields(token, rowSet);
    }

    // true means only that the syntax was read. rowSet holds whatever getFields left in it,
    // possibly nothing.
    return true; // true for success, false for error
  }

  /**
   * Utility method for filter expression parsing:  this method attempts to
   * parse an expression for a CompareFilter specification.
   *
   * @param query The query expression.
   * @param scanner The current PrefQueryScanner object associated with the expression.
   * @param fInverse true if this object has its logical meaning inverted and 
   *		false if not.
   * @return valid CompareFilter object on success and null on errors.
   */
  CompareFilter parseCompare(String query, 
                             PrefQueryScanner scanner,
                             boolean fInverse)
  {
    String token = "";
    int tokenType = -1;
    CompareFilter pFilterNode = null;
    ValueRef pLHS = null;
    ValueRef pRHS = null;
    int op = -1;

    pLHS = parseValueRef(query, scanner);
    if (pLHS != null) 
    {
      token = scanner.nextToken();
      tokenType = scanner.getTokenType();
   
      op = CompareFilter.getCompareOperator(token);
      if (-1 != op)
      {
        // operator 6 compares against a set of values
        if (6 == op)
        {
          pRHS = parseSetValueRef(query, scanner); 
        }
        else
        {
          pRHS = parseValueRef(query, scanner);
        }

        if (pRHS != null) 
        {
          token = scanner.nextToken();
          tokenType = scanner.getTokenType();
          // The right-hand side must be followed directly by a right paren, otherwise null is
          // returned.
          if (tokenType == PrefQueryScanner.tokenEnd)
          {
            pFilterNode = new CompareFilter(op, pLHS, pRHS, fInverse);
          }
        }
      }
    }         

    return pFilterNode;
  }

  /**
   * Utility method for filter expression parsing:  this method attempts to
   * parse an expression for a ValueRef specification.
   *
   * @param query The query expression.
   * @param scanner The current PrefQueryScanner object associated with the expression.
   * @return valid ValueRef object on success and null on errors.
   */
  ValueRef parseValueRef(String query, PrefQueryScanner scanner)
  {
    String token = "";
    int tokenType = -1;
    int cast = -1;
    ValueRef pNode = null;
    Stack pStack = new Stack();
    
    token = scanner.nextToken();
    tokenType = scanner.getTokenType();

    // 0 means the token is no cast operator
    cast = ValueRef.getCastOperator(token);

    // Casts nest as name(name(field)). Each cast name must be followed by a left paren and is
    // stacked, outermost first.
    while (tokenType == PrefQueryScanner.tokenSTRING && cast != 0)
    {
      token = scanner.nextToken();
      tokenType = scanner.getTokenType();
      
      if (tokenType != PrefQueryScanner.tokenOpen) return null;

      pStack.push(new Integer(cast));

      token = scanner.nextToken();
      tokenType = scanner.getTokenType();

      cast = ValueRef.getCastOperator(token);
    }

    // the last field
    String field = token;
    int    fieldType = tokenType;

    // one right paren per cast
    for (int j=0; j < pStack.size(); j++)
    {
      token = scanner.nextToken();
      tokenType = scanner.getTokenType();

      if (tokenType != PrefQueryScanner.tokenEnd) return null;
    }

    // For a literal, popping applies the innermost cast first. For example, in "a(b(5))" b is
    // applied, then a.
    if (PrefQueryScanner.tokenQUOTEDSTRING == fieldType || PrefQueryScanner.tokenNUMBER == fieldType)
    {
      // literal value: apply the casts right away
      PrefField value = new PrefField();
      value.setValue(field);
   
      while (!pStack.empty())
      {
        int castTmp = ((Integer) pStack.pop()).intValue();
        ValueRef.applyCast(castTmp, value);
      }    
      pNode = new ValueRef(value);
    }
    else
    {
      // For a field, each pop wraps the ValueRef built so far, so the outermost cast becomes the
      // outermost ValueRef.
      pNode = new ValueRef(field, m_db);

      // iterate over that stack and get ValueRef
      while (!pStack.empty())
      {
        int castTmp = ((Integer) pStack.pop()).intValue();
        pNode = new ValueRef(pNode, castTmp);
      }
    }
  
    return pNode;
  }
  
  /**
   * Utility method for filter expression parsing:  this method attempts to
   * parse an expression for a set of ValueRef objects.
   *
   * @param query The query expression.
   * @param scanner The current PrefQueryScanner object associated with the expression.
   * @return valid ValueRef object on success and null on errors.
   */
  ValueRef parseSetValueRef(String query, PrefQueryScanner scanner)
  {
    ValueRef pNode = null;

    // pull off the next token
    String token = "";
    token = scanner.nextToken();
    int tokenType = scanner.getTokenType();

    // The set form is "(v, v, ...)", with values separated by token 5 and closed by a right paren.
    // Any other separator or an unparsable value gives null.
    if (tokenType == PrefQueryScanner.tokenOpen)
    {
      boolean fQuit = false;
      boolean fSuccess = true;

      ArrayList pList = new ArrayList();

      // loop to get the ValueRef's and hook them in
      while (!fQuit && fSuccess) 
      {
        ValueRef pRef = parseValueRef(query, scanner); 
   
        if (pRef == null) 
        {
          fSuccess = false;
          continue;
        }

        pList.add(pRef);

        token = scanner.nextToken();
        tokenType = scanner.getTokenType();
        if (PrefQueryScanner.tokenEnd == tokenType)
        {
          fQuit = true;
        }
        else if (PrefQueryScanner.tokenComma != tokenType)
        {
          fSuccess = false;
        }
      }

      if (fSuccess)
      {
        pNode = new ValueRef(pList, m_db);
      }
    }
    return pNode;
  }

  /**
   * This method attempts to parse portions of the filter expression that pertain to limits on the
   * number of predictions that should be returned.  A leading count can either be provided as an 
   * absolute value (capped at iTotal) or as a percentage of iTotal.
   *
   * @param query The query expression.
   * @param iTotal The total number of predictions available.
   * @return A linked list of one or more count filters; this object is suitable for inclusion 
   * 	     in the parse tree backing a PrefFilteredQuery object. Returns null on errors.
   */
  public CountFilter parseCount(String query, int iTotal, 
                                ArrayList targetArray, IntList genreList)
  {
    // An empty query or any syntax error gives null.
    CountFilter pNode = null;

    Stack pStack = new Stack(); 
    PrefQueryScanner scanner = new PrefQueryScanner(query);
    boolean fQuit = false;
    boolean fEarly = true;
    boolean fSuccess = true;

    // main parsing loop
    while(!fQuit && fSuccess)
    {
      // PULL OFF THE NEXT TOKEN
      String token = "";
      token = scanner.nextToken();
      int tokenType = scanner.getTokenType();

      // BOTH PERCENTAGES AND INTS ARE USED
      if (fEarly && tokenType == PrefQueryScanner.tokenNUMBER)
      {
        int limit = 0;

        int tempLimit = Integer.parseInt(token);
        token = scanner.nextToken();
        tokenType = scanner.getTokenType();

        boolean fIsPercent = 
          (tokenType == PrefQueryScanner.tokenSTRING && token.equals("%")) ? true : false;

        if (fIsPercent)
        {
          // Integer division. For example 10 % of 250 gives 25 and 3 % of 50 gives 1. An absolute
          // count above iTotal is cut to iTotal, so 500 of 200 gives 200.
          limit = iTotal*tempLimit/100;
        }
        else
        {
          if (iTotal < tempLimit) 
          {
            limit = iTotal;
          }
          else
          {
            limit = tempLimit;
          }
        }

        // the count must end the expression
        if (tokenType == PrefQueryScanner.tokenDone)
        {
          pNode = new CountFilter(limit); 
        }
        else
        {
          // One more token, such as the percent sign, may follow the count before the end.
          token = scanner.nextToken();
          tokenType = scanner.getTokenType();
          if (tokenType == PrefQueryScanner.tokenDone)
          {
            pNode = new CountFilter(limit); 
          }
          else
          {
            fSuccess = false;
            continue;
          }
        }
          
        fQuit = true;
        continue;
      }

      // LIMIT STATEMENTS
      if (tokenType == PrefQueryScanner.tokenSTRING && token.equalsIgnoreCase("limit"))
      {
        CountFilter pLimitFilterNode = parseLimitStatement(query, scanner, iTotal, 
                                                           targetArray, genreList);

        if (pLimitFilterNode == null)
        {
          fSuccess = false;
        }
        else
        {
          pStack.push(pLimitFilterNode);
        }
        continue;
      }
      else if (tokenType == PrefQueryScanner.tokenDone) 
      {
        fQuit = true;
      }
      else
      {
        fSuccess = false;
      }
    } // end while 
 
    // Pops the LIMIT filters in reverse so the first statement in the query ends up at the head of
    // the chain and a leading count, if any, at its tail. For example "limit A limit B" links A to
    // B.
    if (fSuccess && (pNode == null || pStack.size() != 0))
    {
      while (pStack.size() > 0)
      {
        CountFilter p = (CountFilter)pStack.pop();
        p.setNextLimit(pNode); 
        pNode = p;
      }
    }

    return pNode;
  }

  /* This is a helper method for the PrefFilteredQuery initialization that attempts to parse a 
   * single LIMIT statement of the form "(count, filter)".
   *
   * @param query The query expression.
   * @param scanner The current PrefQueryScanner object associated with the expression.
   * @param iTotal The total number of predictions available.
   * @param targetArray A list of PrefRater objects passed on to the filter parser.
   * @param genreList An IntList passed on to the filter parser.
   * @return A new CountFilter object; this is not a complete parse tree but only parses the current
   * 	     LIMIT statement on the number of predictions. On errors, returns null.
   */
  CountFilter parseLimitStatement(String query, PrefQueryScanner scanner, int iTotal, 
                                  ArrayList targetArray, 
                                  IntList genreList)
  {
    int tokenType = PrefQueryScanner.tokenDone;
    String token = "";

    token = scanner.nextToken();
    tokenType = scanner.getTokenType();
    // The expected form after the LIMIT keyword is "(count, filter)". The count is used as given,
    // without the cap or percentage applied to a leading count.
    if (tokenType == PrefQueryScanner.tokenOpen)
    {
      token = scanner.nextToken();
      tokenType = scanner.getTokenType();

      if (PrefQueryScanner.tokenNUMBER == tokenType)
      {
        int limit = Integer.parseInt(token);
        token = scanner.nextToken();
        tokenType = scanner.getTokenType();

        boolean fIsPercent = 
         (tokenType == PrefQueryScanner.tokenSTRING && token.equals("%")) ? true : false;

        if (!fIsPercent && tokenType == PrefQueryScanner.tokenComma)
        {
          // The filter is parsed from just after the comma and stops at the right paren that
          // matches the filter's first left paren.
          ParseFilterNode pLimitFilterNode = (ParseFilterNode)
               parseFilterSubstring(query, scanner.getPosition(), targetArray, genreList);

          if (null != pLimitFilterNode)
          {
            token = scanner.nextToken();
            tokenType = scanner.getTokenType();

            if (tokenType == PrefQueryScanner.tokenEnd)
            {
              return new CountFilter(limit, pLimitFilterNode); 
            }
          }
        }
        else
        {
          // skip the token after the count; a comma must follow
          token = scanner.nextToken();
          tokenType = scanner.getTokenType();

          if (tokenType == PrefQueryScanner.tokenComma)
          {
            ParseFilterNode pLimitFilterNode = (ParseFilterNode)
                 parseFilterSubstring(query, scanner.getPosition(), targetArray, genreList);

            if (null != pLimitFilterNode)
            {
              token = scanner.nextToken();
              tokenType = scanner.getTokenType();

              if (tokenType == PrefQueryScanner.tokenEnd)
              {
                return new CountFilter(limit, pLimitFilterNode); 
              }
            }
          }
        }
      } 
    }

    return null;
  }

  /**
   * Returns true if this object is definitely capable of parsing the given
   * token and false if not. 
   *
   * @param token The token to check.
   * @return true if this token is valid and false if not.
   *
   * @see PrefQueryScanner
   */
  public abstract boolean isValid(int token);

}
