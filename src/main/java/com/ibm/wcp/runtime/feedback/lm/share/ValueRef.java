package com.ibm.wcp.runtime.feedback.lm.share;

import com.ibm.wcp.runtime.feedback.lm.db.PrefDB;

import java.util.ArrayList;
import java.util.Locale;

/**
 * A value expression whose kind is fixed by the constructor used. Only the fields for that kind
 * are set, and the others stay null.
 */
public class ValueRef
{
    private static final String COPYRIGHT = 
    "Licensed Materials - Property of Example Vendor, 5724-E76 and 5724-E77, " +
    "(C) Copyright Example Vendor Inc. 2001, 2004 - All Rights reserved. " +
    "US Government Users Restricted Rights - Use, duplication or " +
    "disclosure restricted by GSA ADP Schedule Contract with Example Vendor Inc.";

    int       m_iReferenceType;

    int       m_iCastOperation; // valid for references of type referenceCast

    // holds a literal when m_iReferenceType is of value referenceLiteral
    PrefField m_pLiteral;

    // a reference to another value. Is used when the reference type is
    // referenceCast.
    ValueRef  m_pSubRef;

    // refers to a field when m_iReferenceType is of value referenceField
    String    m_pStrFieldName;

    // holds a set of value when the reference type is referenceSet
    ArrayList m_pSetValues;

    PrefDB    m_pDB;

    public static final int referenceLiteral = 0;  // literal reference (e.g.
                                                    // 1)

    public static final int referenceField   = 1;  // field reference (e.g.
                                                    // $foo)

    public static final int referenceCast    = 2;  // casted reference (e.g.
                                                    // (real)$foo)

    public static final int referenceSet     = 3;  // set reference (e.g.
                                                    // [1,2,3])

    // cast operations

    public static final int castOpNone       = 0;

    public static final int castOpInt        = 1;

    public static final int castOpReal       = 2;

    public static final int castOpString     = 3;

    public static final int castOpUppercase  = 4;

    public static final int castOpTrim       = 5;

    public ValueRef(PrefField literal)
    {
        m_iReferenceType = referenceLiteral;
        m_pLiteral = literal;
        m_iCastOperation = ValueRef.castOpNone;
    }

    public ValueRef(String sFieldName, PrefDB pDB)
    {
        m_iReferenceType = referenceField;
        m_iCastOperation = ValueRef.castOpNone;
        m_pDB = pDB;
        m_pStrFieldName = sFieldName;
    }

    /**
     * A cast reference has no database of its own. It evaluates through subRef.
     */
    public ValueRef(ValueRef subRef, int castOp)
    {
        m_iReferenceType = referenceCast;
        m_iCastOperation = castOp;
        m_pSubRef = subRef;
    }

    public ValueRef(ArrayList subRef, PrefDB pDB)
    {
        m_iReferenceType = referenceSet;
        m_iCastOperation = ValueRef.castOpNone;
        m_pDB = pDB;
        m_pSetValues = subRef;
    }

    /**
     * Set references have no case here and leave r_resultValue untouched. Field references also
     * leave it untouched when the item is missing or not loaded. Callers pass a fresh PrefField so
     * that isNull() shows this.
     */
    public void getScalarValue(int itemID, PrefField r_resultValue)
    {
        switch (m_iReferenceType)
        {
            case referenceLiteral:   // literal
                r_resultValue.setValue(m_pLiteral);
                break;
            case referenceField:       // field
                PrefItem rItem = PrefItem.findItem(m_pDB, itemID);
                if (rItem != null && rItem.isLoaded())
                    rItem.getField(m_pStrFieldName, r_resultValue);
                break;
            case referenceCast:       // cast
                m_pSubRef.getScalarValue(itemID, r_resultValue);
                // r_resultValue = cast (r_resultValue)
                applyCast(r_resultValue);
                break;
        }
    }

    public boolean contains(int iItemID, PrefField searchValue)
    {
        // only works if we actually refer to a set of values.
        if (m_iReferenceType != ValueRef.referenceSet) return false;

        PrefField fieldValue;

        boolean found = false;

        int i = 0;
        int j = 0;
        ValueRef pPtr;

        // Stops at the first match. Each element gets a fresh PrefField so a result from the
        // previous element cannot carry over.
        for (i = 0; !found && i < m_pSetValues.size(); i++)
        {
            // get subref
            pPtr = (ValueRef) m_pSetValues.get(i);
            // get value of subref
            fieldValue = new PrefField();
            // An element that yields null, such as a nested set, is searched recursively instead.
            // Any other reference kind then returns false.
            pPtr.getScalarValue(iItemID, fieldValue);
            // if it is null (i.e. could not be saturated, try to saturate it
            if (fieldValue.isNull())
                found = pPtr.contains(iItemID, searchValue);
            else
            {
                // compare progressively
                if (fieldValue.getType() == java.sql.Types.ARRAY)
                {
                    // if it is a list, use each list entry to search
                    ArrayList pfList = fieldValue.getArrayValue();
                    for (j = 0; !found && j < pfList.size(); j++)
                        // not sure if equals works correctly for this kind
                        // of value
                        found = pfList.get(j).equals(searchValue);
                }
                else
                {
                    // not sure if equals works correctly for this kind of
                    // value
                    found = fieldValue.equals(searchValue);
                }

            }
        }
        return found;
    }

    public static int getCastOperator(String name)
    {
        // Names are compared ignoring case. A null name throws NullPointerException, and any
        // unrecognised name yields castOpNone, so it acts as no cast.
        if (name.equalsIgnoreCase("int"))
            return ValueRef.castOpInt;
        else if (name.equalsIgnoreCase("real"))
            return ValueRef.castOpReal;
        else if (name.equalsIgnoreCase("string"))
            return ValueRef.castOpString;
        else if (name.equalsIgnoreCase("upper"))
            return ValueRef.castOpUppercase;
        else if (name.equalsIgnoreCase("trim"))
            return ValueRef.castOpTrim;
        return ValueRef.castOpNone;
    }
    
	/**
	 * Maps the int, real and string cast operations to their type codes;
	 * any other value maps to 1111.
	 */
	public static int getPrefType(int pType) {
		switch (pType) {
			case castOpInt:
				return 4;
			case castOpReal:
				return 3;
			case castOpString:
				return 1;
		}
		// castOpNone, castOpUppercase and castOpTrim all fall through to 1111.
		return 1111;
	}

    public static void applyCast(int operation, PrefField r_resultValue)
    {
        String tmpValue;
        // cast operations. ignore whether we have string or int values
        if ((operation == castOpUppercase) || ( operation == castOpTrim ) )
        {

            // Null and numeric values pass through unchanged.
            if (!r_resultValue.isNull() && !r_resultValue.isNumeric())
            {
                // cast only strings
                tmpValue = r_resultValue.getStringValue();

                if (operation == castOpUppercase)
                {
                    // A fixed locale makes the result independent of the default locale. For
                    // example, "i" becomes "I" even where the default locale would map it
                    // differently.
                    tmpValue = tmpValue.toUpperCase(Locale.ENGLISH);
                }
                else
                {
                    // Removes characters up to and including space from both ends.
                    tmpValue = tmpValue.trim();
                }
                r_resultValue.setValue(tmpValue);
            }
        }
    }

    public void applyCast(PrefField r_resultValue)
    {
        applyCast (m_iCastOperation, r_resultValue);
    }

}
