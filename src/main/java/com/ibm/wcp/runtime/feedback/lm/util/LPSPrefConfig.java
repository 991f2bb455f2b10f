package com.ibm.wcp.runtime.feedback.lm.util;

import java.util.Iterator;

/**
 * The Like Minds implementation of the preferences config file class
 */
  
public class LPSPrefConfig extends PrefConfig
{
  private static final String COPYRIGHT =
  	"Licensed Materials - Property of Acme Software, 5724-E76 and 5724-E77, " +
  		"(C) Copyright Acme Software 2001, 2004 - All Rights reserved. " +
  		"US Government Users Restricted Rights - Use, duplication or " +
  		"disclosure restricted by GSA ADP Schedule Contract with Acme Software.";

	/**
	 * The default constructor.
	 */
	public LPSPrefConfig()
	{
		super();
	}

  /**
   * The constructor.
   */
  public LPSPrefConfig( boolean root )
  {
    super( root );

    //Loop through all the entries and add their values again,
    //so that any escaped octal values are decoded back to
    //plain characters in the hash table

    Iterator iChildren = getKeys( "*" );
    while( iChildren.hasNext() )
    {
			String sKey = (String)iChildren.next();
      // getStringValue escapes the stored value, then addKeyValue decodes it through
      // valueFromOctal before storing.
      String sValue = getStringValue( sKey );
      if( sValue != null )
      {
				addKeyValue( sKey, sValue );					
      }
    }
  }

  //--------------------------------------------------------------------------
  /**
   * Add a new key and value to the object.
   * In this case, we decode whatever octal values 
   * that are in the data while adding it to the
   * hashtable
   * @param sKey The key for the new entry.
   * @param sValue The value for the new entry.
   */
  public void addKeyValue( String sKey, String sValue )
  {
    // Values are decoded on the way in, and escaping happens only on the way out in
    // getStringValue.
    super.addKeyValue(sKey, valueFromOctal(sValue));
  }

  //--------------------------------------------------------------------------
  /**
   * Determines the  value for the given key and returns it as a string.
   * The value taken from the hashtable is passed through valueToOctal
   * before it is returned.
   * @param sKey The key for which to return the  value.
   * @return value for the key.
   */
  public String getStringValue( String sKey )
  {
    String sValue = super.getStringValue(sKey);
    // null means the key is absent and is returned without escaping.
    if( sValue != null )
      sValue = valueToOctal(sValue);
    
    return sValue;
  }
  
  //--------------------------------------------------------------------------
  /**
   * Determines if the character is an octal digit
   * @param cCharacter The character with which to test
   * @return True if th character is an octal digit, false otherwise.
   */
  public static boolean isOctal( char cCharacter )
  {
    if( cCharacter == '0' ||
        cCharacter == '1' ||
        cCharacter == '2' ||
        cCharacter == '3' ||
        cCharacter == '4' ||
        cCharacter == '5' ||
        cCharacter == '6' ||
        cCharacter == '7')
      return true;
    return false;
  }

  //--------------------------------------------------------------------------
  /**
   * Translate any escaped octal values into their real character value.
   * @param sValue The value that has encoded characters. ie: a\321bc
   * @return The value with the encoded characters replaced with their
   * character equivalent: ie: aÑbc
   */
  public static String valueFromOctal( String sValue )
  {
  	String sNewValue = "";
  	// sValue must not be null.
  	int iNumCharacters = sValue.length();
  	char [] cOneChar = new char[1];
  	for(int i=0; i<iNumCharacters; ++i)
  	{
  		char cCurrentChar = sValue.charAt(i);
      if( cCurrentChar == '\\' )
      {
        String sOctalNumber = "";
        int j;
        // An escape takes at most three octal digits, so \1234 decodes \123 and then keeps the 4
        // as a plain character.
        for(j=1; j<=3; j++)
        {
          // stop at the end of the value
          if( i+j >= iNumCharacters )
            break;
          cOneChar[0] = sValue.charAt(i+j);
          if( isOctal(cOneChar[0]) )
            sOctalNumber += cOneChar[0];
          else
            break;
        }

        // A backslash not followed by an octal digit is kept as a literal backslash.
        if( sOctalNumber.length() != 0 )
        {
          // j always ends one past the last digit read, so i lands on the last digit and the
          // loop's ++i moves past it.
          i += j - 1;

          int iNumDigits = sOctalNumber.length();
          int iExponent = iNumDigits - 1;
          int iDecimalNumber = 0;
          for(int k=0; k<iNumDigits; ++k)
          {
            cOneChar[0] = sOctalNumber.charAt(k);
            String sNum = new String(cOneChar);
            
            try
            {
              // Positional value, e.g. \321 gives 3*64 + 2*8 + 1 = 209.
              iDecimalNumber += (Integer.parseInt(sNum) * ((int) Math.pow(8, iExponent--)));
            }
            catch( NumberFormatException nfe )
            {
              //shouldn't happen
            }
          }
        	// Three digits allow values up to 511 (\777), which a char holds unchanged.
        	cCurrentChar = (char) iDecimalNumber;
        }
      }
      sNewValue += cCurrentChar;
    }
    
		return sNewValue;
  }
	//--------------------------------------------------------------------------
	/**
	* Escape, as a backslash followed by three octal digits, every character
	* in the range 0 - 511 that lies outside the Basic Latin block.
	* @param sValue The value to escape.
	* @return The value with such characters replaced by their escaped
	* octal form.
	*/
	public static String valueToOctal( String sValue )
	{
		String sNewValue = "";
		int iStringLength = sValue.length();
		for(int i=0; i<iStringLength; ++i)
		{
			char cCurrentChar = sValue.charAt(i);
			if( cCurrentChar >= 0 && cCurrentChar <= 511 &&
				Character.UnicodeBlock.BASIC_LATIN != 
				Character.UnicodeBlock.of(cCurrentChar) )
			{
				String sOctal = "";
				// Digits are built least significant first by repeated division, e.g. 10 gives 12
				// (1*8 + 2). Zero gives no digits.
				for(int iCurrentValue = (int) cCurrentChar; iCurrentValue != 0; iCurrentValue = iCurrentValue/8)
				{
					int iRemainder = iCurrentValue % 8;
					sOctal = Integer.toString(iRemainder) + sOctal;
				}
				// Padding to exactly three digits keeps valueFromOctal from reading a following
				// digit into the escape. 10 becomes \012 and 0 becomes \000.
				while( sOctal.length() < 3 )
					sOctal = "0" + sOctal;
				sNewValue += "\\" + sOctal;
			}
			else
				sNewValue += cCurrentChar;
		}
  	return sNewValue;
	}
} // end class
