package com.ibm.wcp.runtime.feedback.lm.share;

/**
 * Data that an engine keeps on a rater or an item, under the engine's name.
 */
public class PrefEngineData
{
}
