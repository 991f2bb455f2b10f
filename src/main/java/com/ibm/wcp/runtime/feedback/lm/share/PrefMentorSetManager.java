/*
 * Builds an ordered list of mentor sets from the comma-separated config value
 * "db.applic.mentor.source" and then serves lookups by name or by index. Call init before any
 * lookup, because the constructor leaves the list empty and getInfo always indexes into it. A name
 * or index that is not found falls back to the first set. getTopNMentors instead returns an empty
 * list for an index that is out of range. Only the first set receives sync calls.
 */
package com.ibm.wcp.runtime.feedback.lm.share;

import com.ibm.wcp.runtime.feedback.lm.LMStrings;
import com.ibm.wcp.runtime.feedback.lm.db.PrefDB;
import com.ibm.wcp.runtime.feedback.lm.util.Logger;

import java.util.ArrayList;

/**
 * The following class will contain a set of PrefMentorSetInfo's.
 */

public class PrefMentorSetManager
{

        private static final String COPYRIGHT = "Licensed Materials - Property of Example Corp., 5724-E76 and 5724-E77, "
                                        + "(C) Copyright Example Corp. 2001, 2004 - All Rights reserved. US Government Users Restricted Rights - "
                                        + "Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";
    
    public PrefMentorSetManager()
    {
        // Holds PrefMentorSetInfo objects in config order, and each set's position equals the
        // index it was given in init.
        m_mentorSets = new ArrayList();
    }
    
    // Public methods
    
    public boolean init(PrefDB db)
    {
        PrefMentorSetInfo pMset;
        // For a value such as "a, b", this creates sets named "a" at index 0 and "b" at index 1.
        String setNames = db.getStringConfigValue("db.applic.mentor.source");

        if ( setNames == null ) setNames = "";
        
        // Each pass takes one name off the front of setNames. With "a, b", the first pass gives
        // "a" and leaves " b". The second pass finds no comma, takes " b" (trimmed below to "b")
        // and empties the string. A trailing comma as in "a," ends the loop after one set. An
        // empty segment as in "a,,b" still creates a set whose name is empty.
        while ( ! setNames.equals( "" ) )
        {
            pMset = new PrefMentorSetInfo();
            // The set is appended before its init call, so size()-1 passed below is its own
            // position in the list.
            m_mentorSets.add(pMset);
            
            String name;
            int pos;
            if ((pos = setNames.indexOf(',')) != -1)
            {
                name = setNames.substring(0, pos);
                setNames = setNames.substring(pos+1, setNames.length());
            }
            else
            {
                name = setNames;
                setNames = "";
            }
            
            name = name.trim();
            ((PrefMentorSetInfo)m_mentorSets.get(m_mentorSets.size()-1)).init( db, m_mentorSets.size() - 1, name );
        }
        // Reached when the config value is null, empty or yields no segments, so at least one set
        // always exists after init.
        if (0 == m_mentorSets.size())
        {
            // no mentor groups found. create default necessities
            pMset = new PrefMentorSetInfo();
            m_mentorSets.add(pMset);

            // default set name is "user_mentor"
            pMset.init(db, 0, "user_mentor");
             Logger logger = Logger.getLogger("Server");
             logger.error( LMStrings.getText(LMStrings.IDS_MENTORSETMANAGER_NO_MENTOR_GROUP ));
        }
        // Always true, since the fallback above guarantees a non-empty list.
        return m_mentorSets.size() != 0;
         
    }

    public int getNumSets()
    { return m_mentorSets.size(); }

    /**
     * Scans names case-insensitively, so "USER_MENTOR" matches "user_mentor". When the name is
     * null, empty or unknown, pos ends at 0 or at size(), and the check below turns size() into 0.
     */
    public PrefMentorSetInfo getInfo(String name)
    {
        int pos;
        if (name == null || name.equals(""))
        {
            pos = 0;
        }
        else
        {
            for (pos = 0; pos < m_mentorSets.size(); pos++)
            {
                String msName = ((PrefMentorSetInfo)m_mentorSets.get(pos)).getName();
                if (name.equalsIgnoreCase(msName))
                    break;
            }
        }
        if (pos >= m_mentorSets.size())
        {
            pos = 0;
        }
        return (PrefMentorSetInfo)m_mentorSets.get(pos);
    }

    public PrefMentorSetInfo getInfo(int ind)
    {
        // Only an index at or past the end is redirected to the first set.
        int pos = ind;
        if (pos >= m_mentorSets.size())
        {
            pos = 0;
        }
        return (PrefMentorSetInfo)m_mentorSets.get(pos);
    }

    // find out if a mentor set name is valid
    public boolean isValid(String name)
    {
        // Uses the same case-insensitive scan as getInfo(String), but a miss returns false here
        // instead of falling back to the first set.
        int pos;
        if (name == null || name.equals(""))
        {
            return false;
        }
        else
        {
            for (pos = 0; pos < m_mentorSets.size(); pos++)
            {
                String msName = ((PrefMentorSetInfo)m_mentorSets.get(pos)).getName();
                if (name.equalsIgnoreCase(msName))
                    break;
            }
        }
        if (pos >= m_mentorSets.size())
        {
            return false;
        }
        return true;
    }

    public boolean sync()
    {
        // let first mentor set handle the sync()
        int i=0; if (i < m_mentorSets.size()) {
            ((PrefMentorSetInfo)m_mentorSets.get(0)).sync();
        }
        // Returns true even when the list is empty and nothing was synced.
        return true;
    }

    public PrefMentorList getTopNMentors(int ind)
    {
        // Unlike getInfo(int), an index that is too large gives a new empty PrefMentorList rather
        // than the first set's mentors.
        if (ind < m_mentorSets.size())
        {
            return ((PrefMentorSetInfo)m_mentorSets.get(ind)).getTopNMentors();
        }
        else
        {
            return new PrefMentorList();
        }
    }

    // Members
    ArrayList m_mentorSets;

}
