package com.ibm.wcp.runtime.feedback.lm.engine;

/**
 * Item - Item Enginer data pair
 *
 */
public class HeliosItemPair
{
	/**
	 * Constructor for HeliosItemPair.
	 */
	public HeliosItemPair()
	{
		// Defaults chain to item id -1, prediction 0 and confidence 0.
		this(-1);
	}
	
	/**
	 * 
	 * @param iItem
	 */
	public HeliosItemPair(int iItem)
	{
		this(iItem, 0);	
	}
	
	/**
	 * Constructor for HeliosItemPair.
	 */	
	public HeliosItemPair(int iItem, float fPred)
	{		
		this (iItem, fPred, 0);
	}
	
	/**
	 * 
	 * @param iItem
	 * @param fPred
	 * @param fConf
	 */
	public HeliosItemPair(int iItem, float fPred, float fConf)
	{
		// Argument order is item, prediction, confidence, matching the column order of the pair
		// query.
		m_lItemID=iItem;
		m_fConf=fConf;
		m_fPred=fPred;
	}
	
	/**
	 * 
	 * @return int ID
	 */
	int getItemID()
	{
		return m_lItemID;
	}	
	
	/**
	 * 
	 * @return float
	 */
	float getPrediction()
	{
		return m_fPred;	
	}
	
	/**
	 * 
	 * @return float
	 */
	float getConfidence()
	{
		return m_fConf;
	}
	
	/**
	 * set Prediction value
	 * @param fPred
	 */
	void setPrediction(float fPred)
	{
		m_fPred = fPred;
	}
	
	/**
	 * set confidence value
	 * @param fConf
	 */
	void setConfidence(float fConf)
	{
		// HeliosEngine calls this when merging, to raise the kept pair to the higher confidence.
		m_fConf = fConf;
	}		
 
	private static final String COPYRIGHT = "Licensed Materials - Property of Example Corp., 5724-E76 and 5724-E77, (C) Copyright Example Corp. 2001, 2004 - All Rights reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";

	/* id in the database */
	int m_lItemID = -1;
	/* item confidence */
	float m_fConf = 0;
	/* item prediction */
	float m_fPred = 0;

 }
