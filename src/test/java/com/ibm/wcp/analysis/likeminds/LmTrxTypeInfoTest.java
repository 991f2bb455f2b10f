/*
 * Checks, on a fresh test database, the transaction types that LmTrxTypeInfo lists and the user id
 * that LmUserTranslator finds for a resource id.
 */
package com.ibm.wcp.analysis.likeminds;

import static org.junit.Assert.assertEquals;

import com.ibm.wcp.runtime.feedback.lm.TestDatabase;

import java.util.Vector;

import org.junit.Test;

/** The transaction types as beans, and a user id for a resource id. */
public class LmTrxTypeInfoTest
{
  @Test
  public void typesAndUsers() throws Exception
  {
    TestDatabase.create().run("insert into lps_user_data (user_id, name, resource_id) values (7, 'x', 'ann')");
    Vector types = new LmTrxTypeInfo().getLmTrxTypeList();
    assertEquals(12, types.size());
    LmTrxType purchase = (LmTrxType)types.get(1);
    assertEquals(1001, purchase.getId());
    assertEquals("purchase", purchase.getName());
    assertEquals(1.0, purchase.getDecayWeight(), 0);
    // The translator returns the user_id stored with the resource id, here 7 for ann, and 0 for a
    // resource id with no row.
    assertEquals(7, new LmUserTranslator().mapPZNToLMUser("ann"));
    assertEquals(0, new LmUserTranslator().mapPZNToLMUser("nobody"));
  }
}
