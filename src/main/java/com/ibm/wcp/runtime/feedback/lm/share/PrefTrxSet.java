/*
 * Keeps one rater's transactions for one set id in memory and writes changes back to the database
 * on commit. The transactions are grouped into PrefTrxItem objects held sorted by item id. Most
 * public reads and writes first call ensureLoaded, which loads from the database once. Changes
 * only set flags: removals flag entries, additions mark them dirty, and the set's dirty bit is
 * raised together with the rater's. commit then deletes flagged loaded rows, batches inserts and
 * updates, and raises the rater's sift priority.
 */
package com.ibm.wcp.runtime.feedback.lm.share;

import com.ibm.wcp.runtime.feedback.lm.db.PrefDB;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Properties;

public class PrefTrxSet implements PrefTransactionSet {

	private static final String COPYRIGHT = "Licensed Materials - Property of Sample Vendor, "
			+ "5724-E76 and 5724-E77,"
			+ " (C) Copyright Sample Vendor 2001, 2004 - All Rights reserved. US "
			+ "Government Users Restricted Rights - Use, duplication or disclosure restricted "
			+ "by GSA ADP Schedule Contract with Sample Vendor.";

	/**
	 * Bit flags combined in m_bFlags; LOADING stops a second load from starting while one is
	 * running.
	 */
	static final int TRX_LOADED = 1;

	static final int TRX_DIRTY = 2;

	static final int TRX_DELETED = 4;

	static final int TRX_LOADING = 8;

	int m_bFlags;

	/**
	 * Counts add(PrefTransaction) and update calls; getNumUpdated turns it into a percentage.
	 */
	short m_suNumUpdated;

	int m_lSetID;

	/**
	 * Highest transaction id handed out or seen; add with id 0 takes the next value after it.
	 */
	int m_lNextTrxID;

	PrefRater m_rater;

	ArrayList m_items = new ArrayList();

	public PrefTrxSet(PrefRater rater, int lSetID) {
		m_bFlags = 0;
		m_lSetID = lSetID;
		m_lNextTrxID = 0;
		m_suNumUpdated = 0;
		m_rater = rater;
	}

	public int getID() {
		return m_lSetID;
	}

	public PrefRater getRater() {
		return m_rater;
	}

	public PrefTransactionTypeSet getTransactionTypes() {
		return m_rater.getDB().getTransactionSetMgr().getInfo(m_lSetID)
				.getTypeSet();
	}

	// The m_items list holds PrefTrxItem objects sorted by item id; each of
	// them contains PrefTrxData objects representing the activities a rater
	// has performed on that item.
	public boolean add(int lID, int lItemID, int lType, long lTimestamp,
			double dValue, double dAdjustedCount) {

		boolean bAdded = true;

		ensureLoaded();

		PrefTrxItem item = null;

		// The m_items list is kept sorted by item id. Look at the last entry
		// before searching it.

		if (m_items.size() != 0
				&& lItemID <= ((PrefTrxItem) m_items.get(m_items.size() - 1))
						.getItemID()) {

			// Here lItemID is not above the last id, so the scan always stops, either at an equal
			// item or just before the first larger one. A new item is inserted there to keep the
			// order; e.g. ids 3,7,9 and 5 inserts at index 1.
			if (((PrefTrxItem) m_items.get(m_items.size() - 1)).getItemID() != lItemID) {

				for (int i = 0; i < m_items.size(); i++) {

					if (lItemID < ((PrefTrxItem) m_items.get(i)).getItemID()) {

						item = new PrefTrxItem(lItemID);

						m_items.add(i, item);
						break;
					}

					if (lItemID == ((PrefTrxItem) m_items.get(i)).getItemID()) {
						item = (PrefTrxItem) m_items.get(i);
						break;
					}
				}
			} else {
				item = (PrefTrxItem) m_items.get(m_items.size() - 1);
			}
		} else {
			// Empty list, or an id above the last one: appending keeps the order without a search.
			item = new PrefTrxItem(lItemID);
			m_items.add(item);
		}

		if (item != null) {

			// A supplied id moves the counter past it unless the counter is already higher, e.g.
			// counter 5 and id 8 gives 9; id 0 instead takes ++counter, e.g. counter 5 gives id 6.
			if (lID != 0)
				m_lNextTrxID = (m_lNextTrxID > lID ? m_lNextTrxID : lID + 1);
			else
				lID = ++m_lNextTrxID;

			item.add(lID, lType, lTimestamp, dValue, dAdjustedCount);
			setDirty();
		}
		return bAdded;
	}

	public boolean add(PrefTransaction trx) {

		boolean bAdded = true;

		// update calls the int form of add directly, so each update is counted only once.
		incUpdated();

		bAdded = add(trx.getID(), trx.getItemID(), trx.getType(), trx
				.getTimeStamp(), trx.getValue(), trx.getAdjustedCount());

		return bAdded;
	}

	public boolean update(PrefTransaction trx) {

		boolean bUpdated = false;

		ensureLoaded();

		int index = findPos(trx.getItemID());
		if (index != -1) {
			PrefTrxItem item = ((PrefTrxItem) m_items.get(index));
			for (int i = 0; i < item.getAll(); i++) {
				PrefTrxData data = item.get(i);

				// For non-rollup types the entry is matched by transaction id. Rollup types keep
				// one entry per type and item, so the first entry of that type is overwritten and
				// keeps its id. clearDelete revives an entry flagged deleted before commit.
				if (allowMultiple(trx)) {
					if (data.getID() == trx.getID()) {
						data.set(data.getID(), trx.getType(), trx
								.getTimeStamp(), trx.getValue(), trx
								.getAdjustedCount());
						data.clearDelete();
						data.setDirty();
						setDirty();
						bUpdated = true;
						break;
					}
				} else {
					if (data.getType() == trx.getType()) {
						data.set(data.getID(), trx.getType(), trx
								.getTimeStamp(), trx.getValue(), trx
								.getAdjustedCount());
						data.clearDelete();
						data.setDirty();
						setDirty();
						bUpdated = true;
						break;
					}
				}
			}
		}
		// No match, including a missing item: add with id 0 so a fresh id is assigned.
		if (!bUpdated)
			bUpdated = add(0, trx.getItemID(), trx.getType(),
					trx.getTimeStamp(), trx.getValue(), trx.getAdjustedCount());
		if (bUpdated)
			incUpdated();
		return bUpdated;
	}

	public boolean remove(PrefTransaction trx) {
		// Entries are only flagged here; commit later deletes the loaded ones from the database
		// and drops them from the lists.
		boolean bRemoved = false;
		ensureLoaded();
		// remove the transaction based on the transaction id, if the set is
		// set up with rollup equals false
		if (allowMultiple(trx) && trx.getID() != -1) {
			// By id: stops at the first item that holds the transaction id.
			for (int i = 0; i < m_items.size(); i++) {
				bRemoved = ((PrefTrxItem) m_items.get(i)).removeTransaction(trx
						.getID());
				if (bRemoved) {
					setDirty();
					break;
				}
			}
		} else if (trx.getItemID() != -1) {
			// By item: flags every entry of the given type, or all entries when the type is -1.
			int index = findPos(trx.getItemID());
			if (index != -1) {
				bRemoved = ((PrefTrxItem) m_items.get(index))
						.removeType(trx.getType());
				if (bRemoved) {
					setDirty();
				}
			}
		}
		return bRemoved;
	}

	public void erase() {
		ensureLoaded();
		// Dirties the set only when there is something to flag.
		if (m_items.size() != 0) {
			setDirty();
		}
		for (int i = 0; i < m_items.size(); i++) {

			((PrefTrxItem) m_items.get(i)).removeType(-1);
		}
	}

	public PrefTransactionItemIterator getItems() {
		ensureLoaded();
		return new PrefTrxItemSetIterator(this);
	}

	public Iterator getIterator(int lItemID, int lType) {
		ensureLoaded();
		return new PrefTrxSetIterator(this, lItemID, lType);
	}

	public Iterator getIterator(int lItemID) {
		return getIterator(lItemID, -1);
	}

	public Iterator getIterator() {
		return getIterator(-1, -1);
	}

	public Iterator getFilteredIterator(PrefDB db, Properties filters,
			int lItemID, int lType) {
		ensureLoaded();
		PrefTrxSetIterator iter = new PrefTrxSetIterator(this, lItemID, lType);
		// The live count for the same item and type goes to the filtered iterator along with the
		// plain iterator.
		return new PrefFilteredTrxListIterator(db, iter, filters,
				getNumTransactions(lItemID, lType));
	}

	public Iterator getFilteredIterator(PrefDB db, Properties filters,
			int lItemID) {
		return getFilteredIterator(db, filters, lItemID, -1);
	}

	public Iterator getFilteredIterator(PrefDB db, Properties filters) {
		return getFilteredIterator(db, filters, -1, -1);
	}

	public boolean load() {

		// setClean afterwards keeps a freshly loaded set from counting as changed.
		boolean bResult = m_rater.getDB().loadTransactionsForRater(m_rater,
				m_lSetID);
		setClean();

		return bResult;
	}

	public boolean commit() {

		// Stays true when nothing is dirty or no batch is sent; otherwise it is the insert result
		// and the update result combined with &&.
		boolean bResult = true;
		int lSuccessTotal = 0;
		int lTotalToCommit = 0;

		if (isDirty()) { //If dirty, there is data to be commited.

			// Remove any transactions that were deleted
			Iterator itrItems = m_items.iterator();
			// First pass walks entries from the end so removeAt leaves lower indices valid. Only
			// entries already loaded and flagged deleted are removed here, and each one adds to
			// lSuccessTotal.
			while (itrItems.hasNext()) {
				PrefTrxItem item = (PrefTrxItem) itrItems.next();
				for (int a = item.getAll() - 1; a >= 0; a--) {
					PrefTrxData data = item.get(a);
					if (data.isLoaded() && data.isDeleted()) {
						PrefTransaction trx = new PrefTransaction();
						makeTransaction(trx, item, a);
						getRater().getDB().removeTransaction(getRater(), trx,
								getID());
						item.removeAt(a);
						lSuccessTotal++;
					}
				}
			}

			// Insert/Update any transactions that need it
			itrItems = m_items.iterator();
			PrefRowSet toAdd = new PrefRowSet();
			PrefRowSet toUpdate = new PrefRowSet();
			int lRaterId = getRater().getID();
			lTotalToCommit = 0;
			// Second pass counts every remaining entry in lTotalToCommit. Dirty loaded entries
			// become update rows, and other dirty entries become insert rows. Every entry is
			// marked clean at the end.
			while (itrItems.hasNext()) {
				PrefTrxItem item = (PrefTrxItem) itrItems.next();
				for (int a = item.getAll() - 1; a >= 0; a--) {
					PrefTrxData data = item.get(a);
					lTotalToCommit++;
					if (data.isDirty()) {
						if (data.isLoaded()) {
							//Update existing item
							PrefRow row = null;
							PrefField field = null;
							int lIndex = 0;

							row = toUpdate.getRow(toUpdate.getSize());

							row.reserve(5 /* quantity of fields */);

							// process fields
							field = new PrefField();
							// Update field order: value, adjusted count, timestamp, rater id,
							// transaction id.
							field.setValue(data.getValue());
							row.setField(lIndex++, field);

							field = new PrefField();
							field.setValue(data.getAdjustedCount());
							row.setField(lIndex++, field);

							field = new PrefField();
							field.setValue(data.getTimestamp());
							row.setField(lIndex++, field);

							field = new PrefField();
							field.setValue(lRaterId);
							row.setField(lIndex++, field);

							field = new PrefField();
							field.setValue(data.getID());
							row.setField(lIndex++, field);
						} else {
							// Write a new piece of data
							PrefRow row = null;
							PrefField field = null;
							int lIndex = 0;

							row = toAdd.getRow(toAdd.getSize());

							row.reserve(7 /* quantity of fields */);

							// process fields
							field = new PrefField();
							// Insert field order: rater id, item id, transaction id, type, value,
							// adjusted count, timestamp.
							field.setValue(lRaterId);
							row.setField(lIndex++, field);

							field = new PrefField();
							field.setValue(item.getItemID());
							row.setField(lIndex++, field);

							field = new PrefField();
							field.setValue(data.getID());
							row.setField(lIndex++, field);

							field = new PrefField();
							field.setValue(data.getType());
							row.setField(lIndex++, field);

							field = new PrefField();
							field.setValue(data.getValue());
							row.setField(lIndex++, field);

							field = new PrefField();
							field.setValue(data.getAdjustedCount());
							row.setField(lIndex++, field);

							field = new PrefField();
							field.setValue(data.getTimestamp());
							row.setField(lIndex++, field);

							// Marked loaded so a later change to this entry is written as an
							// update, not a second insert.
							data.setLoaded();
						}
					}
					data.setClean();
				}
			}

			//Do all new transactions at once
			if (toAdd.getSize() != 0)
				bResult = m_rater.getDB().addTransaction(toAdd, getID());

			//Do all update transactions at once
			if (toUpdate.getSize() != 0)
				bResult = m_rater.getDB().updateTransaction(toUpdate, getID())
						&& bResult;

			// Update the sift priority value for the rater based on the amount
			// of data added/updated
			String csSiftPriority = m_rater.getDB()
					.getTransactionSetMgr().getInfo(m_lSetID).getStringAttr(
							"sift_pri");
			// A non-empty batch means lTotalToCommit is at least 1, so the divisor is never zero.
			// E.g. 2 inserts, 1 update and 1 removal over 8 remaining entries adds (4/8)*100 = 50
			// to the current value; the int cast drops any fraction.
			if (toAdd.getSize() != 0 || toUpdate.getSize() != 0) {
				// If this activity has a sift priority
				if (csSiftPriority != null) {
					PrefField val = new PrefField();
					// Look up the current sift priority of the rater
					if (m_rater.getField(csSiftPriority, val)) {
						// Raise it by the percentage of transactions that were
						// added, updated or removed out of all transactions.
						m_rater.getDB().updateSiftPriority(
								lRaterId,
								csSiftPriority,
								val.getIntValue()
										+ (int) (((double) (toAdd.getSize()
												+ toUpdate.getSize() + lSuccessTotal) / (double) lTotalToCommit) * 100));
					}
				}
			}
		} // end if(isDirty())
		return bResult;
	}

	public int getSize() {

		int lSize = 0;

		ensureLoaded();

		for (int i = 0; i < m_items.size(); i++)
			lSize += (((PrefTrxItem) m_items.get(i)).getSize(-1));

		return lSize;
	}

	public int getNumTransactions(int lItemID, int lType) {

		// The rater's mutex guards the load and the count; -1 for item or type acts as a wildcard,
		// and an unknown item gives 0.
		synchronized (m_rater.getMutex()) {

			ensureLoaded();

			int lNumTransactions = 0;

			if (-1 == lItemID && -1 == lType)

				return getSize();

			else if (-1 == lItemID)

				for (int i = 0; i < m_items.size(); i++)
					lNumTransactions += ((PrefTrxItem) m_items.get(i))
							.getSize(lType);

			else {
				int index = findPos(lItemID);
				if (index != -1)
					lNumTransactions = ((PrefTrxItem) m_items.get(index))
							.getSize(lType);
			}
			return lNumTransactions;
		}
	}

	public int getNumTransactions() {
		return getNumTransactions(-1, -1);
	}

	public int getNumTransactions(int lItemID) {
		return getNumTransactions(lItemID, -1);
	}

	public int getNumItems() {
		return m_items.size();
	}

	/**
	 * Index into the sorted item list, not an item id.
	 */
	public PrefTrxItem get(int i) {

		return (PrefTrxItem) m_items.get(i);
	}

	public boolean isDirty() {
		return ((m_bFlags & TRX_DIRTY) != 0);
	}

	public boolean isLoaded() {
		return ((m_bFlags & TRX_LOADED) != 0);
	}

	public boolean allowMultiple(PrefTransaction trx) {
		boolean retVal = true;

		// save type
		PrefTransactionTypeSet types = m_rater.getDB().getTransactionSetMgr()
				.getInfo(m_lSetID).getTypeSet();

		// The type is looked up by the transaction's activity id. A rollup type gives false, so
		// update and remove then work per type instead of per transaction id.
		PrefTransactionType type = types.getType(trx.getActivityID());

		// check to see if this data set is a rollup transaction
		if (type.rollup()) {
			// allow only one occurance of this transaction type per item
			retVal = false;
		}

		return retVal;
	}

	public void setDirty() {
		// Raising the set's dirty bit also dirties the owning rater.
		m_bFlags |= TRX_DIRTY;
		m_rater.setDirty();
	}

	public void setClean() {
		m_bFlags &= ~TRX_DIRTY;
	}

	public void setLoaded() {
		m_bFlags |= TRX_LOADED;
	}

	public boolean ensureLoaded() {

		// Loads only when the set is neither loaded nor loading. A failed load clears LOADING
		// without setting LOADED, so the next call tries again. While a load runs, nested calls
		// return true at once.
		if (((m_bFlags & TRX_LOADED) == 0) && ((m_bFlags & TRX_LOADING) == 0)) {
			m_bFlags |= TRX_LOADING;

			if (!load()) {
				m_bFlags &= ~TRX_LOADING;
				return false;
			}
			setLoaded();

			m_bFlags &= ~TRX_LOADING;
		}
		return true;
	}

	public float getNumUpdated() {
		float fRet = 0;
		int lSize = getSize();
		// Percentage of updates over live entries, e.g. 3 updates over 12 entries gives 25.0; 0
		// when the set is empty.
		if (lSize > 0)
			fRet = (((float) m_suNumUpdated / (float) lSize) * 100);
		return fRet;
	}

	public void clearNumUpdated() {
		m_suNumUpdated = 0;
	}

	public boolean onLoad(int lID, int lItemID, int lType, long lTimestamp,
			double dValue, double dAdjustedCount) {

		// During a load, the LOADING bit makes this call return without loading again.
		ensureLoaded();

		PrefTrxItem item = null;

		if (m_items.size() != 0
				&& lItemID <= ((PrefTrxItem) m_items.get(m_items.size() - 1))
						.getItemID()) {

			// Same sorted placement as add: insert before the first larger id, reuse an equal one,
			// or append.
			if (lItemID != ((PrefTrxItem) m_items.get(m_items.size() - 1))
					.getItemID()) {

				for (int i = 0; i < m_items.size(); i++) {

					if (lItemID < ((PrefTrxItem) m_items.get(i)).getItemID()) {

						item = new PrefTrxItem(lItemID);
						m_items.add(i, item);
						break;
					} else if (lItemID == ((PrefTrxItem) m_items.get(i))
							.getItemID()) {
						item = (PrefTrxItem) m_items.get(i);
						break;
					}
				}
			} else
				item = (PrefTrxItem) m_items.get(m_items.size() - 1);
		} else {
			item = new PrefTrxItem(lItemID);
			m_items.add(item);
		}
		if (item != null) {
			// Entries loaded this way come in clean and marked loaded, so commit skips them unless
			// they change; the counter only rises to the highest id seen.
			item.add(lID, lType, lTimestamp, dValue, dAdjustedCount, false,
					true);
			if (lID > m_lNextTrxID)
				m_lNextTrxID = lID;
		}

		return true;
	}

	/**
	 * Binary search over the sorted items, returning the index or -1. E.g. with ids 2,5,8,11, a
	 * search for 8 sees mid 1 (5), moves lFirst to 2, then matches at mid 2.
	 */
	int findPos(int lItemID) {

		if (m_items.size() > 0) {

			int lFirst = 0;
			int lLast = m_items.size() - 1;
			int i;

			// Use a binary search to find this item
			while (lFirst <= lLast) {
				i = (lFirst + lLast) / 2;

				if (lItemID < ((PrefTrxItem) m_items.get(i)).getItemID()) {

					lLast = i - 1;
				} else if (lItemID > ((PrefTrxItem) m_items.get(i)).getItemID()) {

					lFirst = i + 1;
				} else {
					return i;
				}
			}
		}
		return -1;

	}

	/**
	 * Copies entry i of the item into trx so the database removal gets its ids, type and values.
	 */
	private boolean makeTransaction(PrefTransaction trx, PrefTrxItem item, int i) {

		trx.setItemID(item.getItemID());
		trx.setID(item.get(i).getID());
		trx.setType(item.get(i).getType());
		trx.setTimestamp(item.get(i).getTimestamp());
		trx.setValue(item.get(i).getValue());
		trx.setAdjustedCount(item.get(i).getAdjustedCount());

		return true;
	}

	private void incUpdated() {
		m_suNumUpdated++;
	}
}
