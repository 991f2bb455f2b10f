/*
 * Holds one row of the transaction types table as a bean: each field has a plain getter and
 * setter, and nothing is computed or checked. LmTrxTypeInfo returns a list of these, in which the
 * test finds purchase, id 1001 with decay weight 1.0, second. RecommenderExample prints the id,
 * name and total of each type whose total is above zero.
 */
package com.ibm.wcp.analysis.likeminds;

/**
 * One row of the transaction types table.
 */
public class LmTrxType
{
	private int id;
	private String name;
	private float adjustedTotal;
	private float total;
	private double decayWeight;
	private int mentorWeight;
	private int procFlags;

public int getId() { return id; }
public void setId(int id) { this.id = id; }
public String getName() { return name; }
public void setName(String name) { this.name = name; }
public float getAdjustedTotal() { return adjustedTotal; }
public void setAdjustedTotal(float adjustedTotal) { this.adjustedTotal = adjustedTotal; }
public float getTotal() { return total; }
public void setTotal(float total) { this.total = total; }
public double getDecayWeight() { return decayWeight; }
public void setDecayWeight(double decayWeight) { this.decayWeight = decayWeight; }
public int getMentorWeight() { return mentorWeight; }
public void setMentorWeight(int mentorWeight) { this.mentorWeight = mentorWeight; }
public int getProcFlags() { return procFlags; }
public void setProcFlags(int procFlags) { this.procFlags = procFlags; }
}
