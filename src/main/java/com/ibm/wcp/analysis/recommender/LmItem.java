package com.ibm.wcp.analysis.recommender;

import java.util.Hashtable;

/**
 * This class is associated to LmRecommendations. Each object wraps an item and is it's
 * predicted score to a Likeminds user.
 */
public class LmItem 
{
	private static final String COPYRIGHT =
		"Licensed Materials - Property of Example Company, 5724-E76 and 5724-E77, " +
		"(C) Copyright Example Company 2001, 2004 - All Rights reserved. " +
		"US Government Users Restricted Rights - Use, " +
		"duplication or " +
		"disclosure restricted by GSA ADP Schedule Contract with Example Company.";

	String _itemId = "";
	Hashtable _data = null;
	int predictedScore = -1;
	int confidence = -1;
	int rating = -1;
	int avgRating = -1;

public LmItem(String itemId) 
{
	super();
	_itemId = itemId;
}
/**
 * This method returns the id associated to this type.
 * @return java.lang.String
 */
public String getItemId() 
{
	return _itemId;
}
/**
 * Set the attributes and values for an item.
 * @param data java.util.Hashtable
 */
public void setItemData(final Hashtable data) 
{
	_data = data;
}
/**
 * Get the attributes and values for an item.
 * @return java.util.Hashtable
 */
public Hashtable getItemData() 
{
	return _data;
}
/**
 * @return int
 */
public int getPredictedScore() 
{
	return predictedScore;
}
/**
 * @return int
 */
public int getConfidence() 
{
	return confidence;
}
/**
 * @return int
 */
public int getRating() 
{
	return rating;
}
/**
 * @return int
 */
public int getAvgRating() 
{
	return avgRating;
}
@Override
public boolean equals(Object item) 
{
	if (item instanceof LmItem)
	{
		return (((LmItem)item).getItemId().equals(this.getItemId()));
	}
	else
	{
		return(false);
	}
}
protected void  setPredictedScore( int score) 
{
	predictedScore=score;
}
protected void  setConfidence( int confi) 
{
	confidence=confi;
}
protected void  setAvgRating( int avgRate) 
{
	avgRating = avgRate;
}
protected void  setRating( int rate) 
{
	rating = rate;
}
}
