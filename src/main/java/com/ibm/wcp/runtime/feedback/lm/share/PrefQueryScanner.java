package com.ibm.wcp.runtime.feedback.lm.share;

import java.util.Properties;

/**
 * Splits a filter string into tokens.
 */
public class PrefQueryScanner {
    private static final String COPYRIGHT = "Licensed Materials - Property of Example Corp, 5724-E76 and 5724-E77, (C) Copyright Example Corp. 2001, 2004 - All Rights reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";

    // Token types.
    public static final int tokenUnknown = 0, tokenOpen = 1, tokenNOT = 2, tokenRange = 3, tokenSTRING = 4, tokenComma = 5, tokenEnd = 6,
                            tokenDone = 7, tokenNUMBER = 8, tokenAND = 9, tokenOR = 10, tokenRATINGS = 11, tokenTRANSACTIONS = 12,
                            tokenPREDICTION = 13, tokenCONFIDENCE = 14, tokenITEMS = 15, tokenCUSTOMITEMS = 16, tokenWHERE = 17,
                            tokenSQL = 18, tokenGENRE = 19, tokenTIMESTAMP = 20, tokenACTIVITY = 21, tokenRATING = 22, 
                            tokenVALUE = 23, tokenDATETIME = 24, tokenCOMPARE = 25, tokenQUOTEDSTRING = 26, tokenOPERATOR = 27; 
    String pstrFilter; // Filter string to parse
    int lStartPos;		// Current position in pstrFilter
    boolean boolPercent; // Size string contains a % character
    int currentTokenType;
    int stringLength;

    //------------------------------------------------------------
    /**
     * Sets the filter string to parse.
     */
    public PrefQueryScanner(String pstrFilterVal) {
        pstrFilter = pstrFilterVal;
        // The filter never changes after construction, so its length is cached here. A null filter
        // throws NullPointerException.
        stringLength = pstrFilter.length();
        lStartPos = 0;
        currentTokenType = tokenUnknown;
        boolPercent = false;
    }
    
    /**
     * Sets the current position to the specific value.
     */
    public void setPosition(int lStartPosVal) {
        // Not range-checked. A position at or past the end makes the next nextToken report
        // tokenDone.
        lStartPos = lStartPosVal;
    }

    /**
     * Gets the current position from the beginning of the buffer.
     */
    public int getPosition() {
        return lStartPos;
    }

    //------------------------------------------------------------
    /**
     * Returns whether a size string has one or more %'s.
     *
     * @return TRUE if the size string has one or more %'s.
     */
    public boolean getBoolPercent() {
        return boolPercent;
    }

    //------------------------------------------------------------
    /**
     * Returns the current type of token.
     *
     * @return Token type of the current token.
     */
    public int getTokenType() {
        return currentTokenType;
    }


	/**
	 * Make a key for a request
	 */
    static public String createKey(Properties props) {
		
		// Values are appended in this fixed order with no separator, and absent properties add
		// nothing, so an empty Properties gives "".
		String keystr = "";
		
		String s = null;
		if ((s=props.getProperty("users")) !=null)
			keystr = keystr + s;
		if ((s=props.getProperty("custom_users")) != null)
			keystr = keystr + s;
		if ((s=props.getProperty("items")) !=null)
			keystr = keystr + s;
		if ((s=props.getProperty("custom_items")) !=null)
			keystr = keystr + s;
		if ((s=props.getProperty("order")) !=null)
			keystr = keystr + s;
		if ((s=props.getProperty("engine")) !=null)
			keystr = keystr + s;
		if ((s=props.getProperty("clickstream.activityID")) !=null)
			keystr = keystr + s;
		if ((s=props.getProperty("clickstream.activity")) !=null)
			keystr = keystr + s;
		
		return keystr;
	}

    //------------------------------------------------------------

    /**
     * Returns the size string as a number of entries (if no %'s)
     * or as a percent (if % marks are present).
     *
     * @param szString Size string.
     *
     * @return Number of entries (if no %'s) or else a percent.
     */
    public int scanSize(String szString) {
        int nDigits;
        String szNum;

        // Check for % marks.
        if (-1 != szString.lastIndexOf('%')) 
  			boolPercent = true;
        else
        	boolPercent = false;
            

        // Get the number.
        szNum = "";
        // Only the leading run of digits counts: "25%" gives 25, while "%25" and "abc" give 0.
        for (nDigits = 0; nDigits < szString.length(); nDigits++) {
            if (Character.isDigit(szString.charAt(nDigits)))
                szNum = szNum + szString.charAt(nDigits);
            else
                break;
        }
        // A digit run too long for an int makes parseInt throw NumberFormatException.
        if (szNum.equals("")) 
        	return 0;
        else
            return Integer.parseInt(szNum);
    }

    //------------------------------------------------------------

    /**
     * Moves to the next token in the string and returns the same.
     *
     * @return Next token in the string.
     */
    public String nextToken() {
        // Only the plain space character is skipped; tabs and other whitespace become part of a
        // word token.
        String strToken = "";

        // Skip to the next non-space.
        while (lStartPos < stringLength && pstrFilter.charAt(lStartPos) == ' ') {
            lStartPos++;
        }
        // At the end of input the token is "" with type tokenDone, and every later call returns
        // the same.
        if (lStartPos >= stringLength) {
            currentTokenType = tokenDone;
            return strToken;
        }
		
		// Punctuation, operators and quoted strings are handled first; everything else is a number or a word
        switch (pstrFilter.charAt(lStartPos)) {
            case '(':
                strToken += pstrFilter.charAt(lStartPos++);
				currentTokenType = tokenOpen;
                return strToken;

			case ')':
                strToken += pstrFilter.charAt(lStartPos++);
                currentTokenType = tokenEnd;
                return strToken;

            // A minus is always a range token, so "-5" scans as a range followed by the number 5.
            case '-': // Range
                strToken += pstrFilter.charAt(lStartPos++);
                currentTokenType = tokenRange;
                return strToken;
            
			case ',':
                strToken += pstrFilter.charAt(lStartPos++);
                currentTokenType = tokenComma;
                return strToken;

			case '!':
			case '<':
			case '>':
			case '=':
                // One following '=' is taken as part of the operator, giving "<=", ">=", "!=" or
                // "==". A lone "!" or "=" is also tokenOPERATOR.
                strToken += pstrFilter.charAt(lStartPos++);
                if (lStartPos<stringLength && pstrFilter.charAt(lStartPos) == '=')
                	strToken += pstrFilter.charAt(lStartPos++);
                currentTokenType = tokenOPERATOR;
                return strToken;				

			case '\"':
				// Quoted string
				lStartPos++; // skip the "
				while (lStartPos < stringLength && pstrFilter.charAt(lStartPos) != '\"') {
				    if (pstrFilter.charAt(lStartPos) == '\\' && lStartPos + 1 < stringLength)
				    	lStartPos++;
				        strToken += pstrFilter.charAt(lStartPos++);
				}
				if (lStartPos < stringLength && pstrFilter.charAt(lStartPos) == '\"') 
				    lStartPos++;
				currentTokenType = tokenQUOTEDSTRING;
				return strToken;				

            default:
                if (Character.isDigit(pstrFilter.charAt(lStartPos))) { 
					// Numeric token starts with a digit
                    while (lStartPos < stringLength && 
                           (Character.isDigit(pstrFilter.charAt(lStartPos)) || pstrFilter.charAt(lStartPos) == '.')) {
                        // Digits and dots are taken without checking their layout, so "1.5" and
                        // "1.2.3" each become one number token.
                        strToken += pstrFilter.charAt(lStartPos++);
                    }
					// A four-digit number followed by '-' may be the year of a timestamp. Any
					// other number stays tokenNUMBER, and the '-' is left for the next call.
					if (lStartPos < stringLength && pstrFilter.charAt(lStartPos) == '-' && strToken.length()==4) {
						// Check if the token is a time stamp
						if (lStartPos + 15 <= stringLength) {
							// Here at least 15 characters follow the year. tp is those 15
							// characters shaped "-MM-ddTHH:mm:ss", checked one by one below,
							// and the year with tp becomes one 19-character tokenDATETIME.
							String tp = pstrFilter.substring(lStartPos, lStartPos + 15);
							if (tp.charAt(0) == '-' && Character.isDigit(tp.charAt(1)) && Character.isDigit(tp.charAt(2)) &&
								tp.charAt(3) == '-' && Character.isDigit(tp.charAt(4)) &&	Character.isDigit(tp.charAt(5)) &&
								tp.charAt(6) == 'T' && Character.isDigit(tp.charAt(7)) &&	Character.isDigit(tp.charAt(8)) &&
								tp.charAt(9) == ':' && Character.isDigit(tp.charAt(10)) &&	Character.isDigit(tp.charAt(11)) &&
								tp.charAt(12) == ':' && Character.isDigit(tp.charAt(13)) &&	Character.isDigit(tp.charAt(14))) {
								strToken += tp;
								lStartPos += 15;
								currentTokenType = tokenDATETIME;
								return strToken;

							}	
						}
						currentTokenType = tokenNUMBER;
						return strToken;
					}
                    currentTokenType = tokenNUMBER;
                    return strToken;
                }
                else { // non-numeric token
                    // A word ends at a space, a parenthesis, '-', ',' or an operator character. A
                    // quote does not end it.
                    while (lStartPos < stringLength && 
                           (pstrFilter.charAt(lStartPos) != ' ' && pstrFilter.charAt(lStartPos) != '(' &&
                            pstrFilter.charAt(lStartPos) != ')' && pstrFilter.charAt(lStartPos) != '-' &&
                            pstrFilter.charAt(lStartPos) != ',' && pstrFilter.charAt(lStartPos) != '!' &&
                            pstrFilter.charAt(lStartPos) != '=' && pstrFilter.charAt(lStartPos) != '>' &&
                            pstrFilter.charAt(lStartPos) != '<'))
                        strToken += pstrFilter.charAt(lStartPos++);
                    // Keywords are matched without regard to case; any other word is tokenSTRING.
                    currentTokenType = lookupTokenType(strToken);
                    return strToken;
                }
        }
    }

    //------------------------------------------------------------

    public int lookupTokenType(String token) {
       // "category" is an alias for genre, and only the singular "item" maps to tokenITEMS.
       if (token.equalsIgnoreCase("NOT"))
       		return tokenNOT;
       else if (token.equalsIgnoreCase("AND"))
       		return tokenAND;
       else if (token.equalsIgnoreCase("OR"))
       		return tokenOR;
       else if (token.equalsIgnoreCase("genre"))
       		return tokenGENRE;
       else if (token.equalsIgnoreCase("category")) // same as genre
       		return tokenGENRE;
       else if (token.equalsIgnoreCase("ratings"))
       		return tokenRATINGS;
       else if (token.equalsIgnoreCase("transactions"))
       		return tokenTRANSACTIONS;
       else if (token.equalsIgnoreCase("prediction"))
       		return tokenPREDICTION;
       else if (token.equalsIgnoreCase("confidence"))
       		return tokenCONFIDENCE;
       else if (token.equalsIgnoreCase("item"))
       		return tokenITEMS;
       else if (token.equalsIgnoreCase("where"))
       		return tokenWHERE;
       else if (token.equalsIgnoreCase("sql"))
       		return tokenSQL;
       else if (token.equalsIgnoreCase("timestamp"))
       		return tokenTIMESTAMP;
       else if (token.equalsIgnoreCase("activity"))
       		return tokenACTIVITY;
       else if (token.equalsIgnoreCase("rating"))
       		return tokenRATING;
       else if (token.equalsIgnoreCase("value"))
       		return tokenVALUE;
       else if (token.equalsIgnoreCase("compare"))
       		return tokenCOMPARE;
       else 
       		return tokenSTRING;     
    }
}
