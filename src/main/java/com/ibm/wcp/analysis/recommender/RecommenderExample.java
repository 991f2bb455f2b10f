/*
 * Runs the recommender from the command line, handling each argument in turn. "add" writes a fixed
 * set of ratings, transactions and item categories for five books and four users. Any other
 * argument is taken as an engine name, and show prints that engine's recommendations, visit list
 * and rating lists for each user. show also calls the user translator, the PPL request handler,
 * the transaction type list and the resource bundles directly, and prints what each returns.
 */
package com.ibm.wcp.analysis.recommender;

import com.ibm.wcp.analysis.likeminds.LmTrxType;
import com.ibm.wcp.analysis.likeminds.LmTrxTypeInfo;
import com.ibm.wcp.analysis.likeminds.LmUserTranslator;
import com.ibm.wcp.analysis.likeminds.db.Resources;
import com.ibm.wcp.runtime.feedback.lm.comm.PPLHandler;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Properties;

/**
 * A caller's example. "add" records ratings (preference engine) and transactions (clickstream
 * engine) for a few users and items, and item data; any other argument names an engine
 * (engPreference, engActivity, engSampleItmAffinity) whose recommendations are printed.
 */
public class RecommenderExample
{
    /**
     * ITEMS[0] to ITEMS[4] are book1 to book5; add and show share them, and add sets the item data
     * on each.
     */
    static final LmItem[] ITEMS = { new LmItem("book1"), new LmItem("book2"), new LmItem("book3"),
            new LmItem("book4"), new LmItem("book5") };
    /**
     * add never writes anything for NEW, so show uses it to print what each call returns for a
     * user with no ratings or transactions.
     */
    static final LmUser ANN = new LmUser("ann"), BOB = new LmUser("bob"), CID = new LmUser("cid"),
            DAN = new LmUser("dan"), NEW = new LmUser("newcomer");

    public static void main(String[] args)
    {
        // Each argument other than "add" builds a new Recommender from its text.
        for (int a = 0; a < args.length; a++)
        {
            if (args[a].equals("add"))
                add();
            else
                show(new Recommender(args[a]));
        }
    }

    static void add()
    {
        // Ratings go through the preference engine and transactions through the clickstream
        // engine, so add needs one Recommender of each type.
        Recommender ratings = new Recommender(RecommenderConstants.ENGINE_TYPE_PREFERENCE);
        Recommender clicks = new Recommender(RecommenderConstants.ENGINE_TYPE_CLICKSTREAM);
        // The arrays run in parallel: ITEMS[i] gets rating i, so ann rates book1 12 and book5 4,
        // as RecommenderTest reads back for user 1.
        ratings.addRatings(ANN, ITEMS, new int[] {12, 10, 2, 8, 4});
        ratings.addRatings(BOB, ITEMS[0], 11);
        ratings.addRatings(BOB, new LmItem[] {ITEMS[1], ITEMS[2]}, new int[] {9, 3});
        ratings.addRatings(DAN, new LmItem[] {ITEMS[0], ITEMS[2], ITEMS[4]}, new int[] {2, 11, 10});
        // In the stored rows a purchase shows as type 1001 and an item view as 1006, as
        // RecommenderTest reads back for cid.
        int buy = RecommenderConstants.ACTION_PURCHASE, view = RecommenderConstants.ACTION_ITEM_VIEW;
        clicks.addTransactions(ANN, ITEMS, new int[] {buy, view, buy, view, view});
        // cid first appears here, after dan's ratings, so RecommenderTest expects ann, bob and dan
        // to get ids 1 to 3 and cid id 4.
        clicks.addTransactions(CID, ITEMS[0], buy);
        clicks.addTransactions(CID, new LmItem[] {ITEMS[1], ITEMS[3]}, new int[] {view, buy});
        clicks.addTransactions(DAN, new LmItem[] {ITEMS[0], ITEMS[2]}, new int[] {view, buy});
        // Even indexes become fiction (book1, book3, book5) and odd ones poetry. The key matches
        // the filter that show applies.
        for (int i = 0; i < ITEMS.length; i++)
        {
            Hashtable data = new Hashtable();
            data.put("LMFilter.category", i % 2 == 0 ? "fiction" : "poetry");
            ITEMS[i].setItemData(data);
            ratings.updateItemData(ITEMS[i]);
        }
        System.out.println("added ratings, transactions and item data");
    }

    static void show(Recommender rec)
    {
        System.out.println("== " + rec.getEngineName());
        LmUser[] users = {ANN, BOB, CID, DAN};
        for (int u = 0; u < users.length; u++)
            print(users[u].getUserId(), rec.getRecommendations(users[u]));
        // These recommendations start from a collection of items, book1 and book3, rather than
        // from the user alone.
        print("cid, of book1 and book3", rec.getRecommendations(CID, new LmItem[] {ITEMS[0], ITEMS[2]}));
        Hashtable filter = new Hashtable();
        filter.put("LMFilter.category", "fiction");
        print("bob, fiction, by score, top 2", rec.getRecommendations(BOB, filter, RecommenderConstants.SORT_SCORE_DESC, 2, true));
        String[] sorts = {"default", "quality desc", "quality asc", "score desc", "score asc", "confidence desc", "confidence asc"};
        // users[1] and users[2] are bob and cid. Each position in sorts is passed as the sort
        // argument and printed under its label.
        for (int u = 1; u < 3; u++)
            for (int s = 0; s < sorts.length; s++)
                print(users[u].getUserId() + ", " + sorts[s] + ", with defaults", rec.getRecommendations(users[u], null, null, s, RecommenderConstants.ALLITEMS, true));
        print("newcomer, with defaults", rec.getRecommendations(NEW, null, null, 0, 3, true));
        print("items to rate for bob", rec.getItemsToRate(BOB));
        print("items to rate for newcomer", rec.getItemsToRate(NEW));
        print("rated by bob", rec.getRatedItems(BOB));
        print("rated by newcomer", rec.getRatedItems(NEW));
        // getRatings writes into the given items in place, so mine is printed after the call. Bob
        // never rated book4, and RecommenderTest expects -2 for such an item.
        LmItem[] mine = {new LmItem("book1"), new LmItem("book4")};
        rec.getRatings(BOB, mine);
        print("bob's ratings of book1, book4", mine);
        // RecommenderTest expects -1 for a user with no ratings, such as newcomer.
        System.out.println("ratings by bob " + rec.getNumRatings(BOB) + ", by newcomer " + rec.getNumRatings(NEW));

        LmUserTranslator translator = new LmUserTranslator();
        // Resource ids are mapped straight to numeric ids here; LmTrxTypeInfoTest expects 0 for a
        // resource id with no row.
        int bob = translator.mapPZNToLMUser("bob");
        System.out.println("user ids: bob " + bob + ", newcomer " + translator.mapPZNToLMUser("newcomer"));
        Properties query = new Properties();
        // The request names bob by his numeric id, turned into a string, not by his resource id.
        query.put("users", Integer.toString(bob));
        query.put("items", "all");
        query.put("engine", rec.getEngineName());
        query.put("order", "prediction descending");
        query.put("count", "3");
        query.put("output", "item_id, resource_id, prediction, confidence");
        System.out.println("processRequest: " + new PPLHandler().processRequest(PPLHandler.METHOD_QUERY_PREDICTIONS, query));
        for (Iterator it = new LmTrxTypeInfo().getLmTrxTypeList().iterator(); it.hasNext(); )
        {
            LmTrxType t = (LmTrxType)it.next();
            if (t.getTotal() > 0)
                System.out.println("type " + t.getId() + " " + t.getName() + " total " + t.getTotal());
        }
        System.out.println("hosts " + Resources.getHosts() + ", Hostname " + Resources.getAppString("Hostname"));
    }

    static void print(String title, LmItem[] items)
    {
        System.out.print(title + ":");
        // A null array prints only the title, because the loop checks items before reading its
        // length.
        for (int i = 0; items != null && i < items.length; i++)
            System.out.print(" " + items[i].getItemId() + "(score " + items[i].getPredictedScore()
                    + ", conf " + items[i].getConfidence() + ", rating " + items[i].getRating() + ")");
        System.out.println();
    }
}
