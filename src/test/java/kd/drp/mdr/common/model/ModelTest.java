/*
 * Checks the factory methods of CheckResult and SynResult and the defaults that ItemStoreModel
 * applies.
 */
package kd.drp.mdr.common.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;

import org.junit.Test;

import kd.drp.mdr.common.model.ItemStoreModel.StoreChangeType;

public class ModelTest {
    @Test
    public void checkAndSyncResults() {
        // returnFalse formats its message like String.format, filling %s and %d in order.
        CheckResult failed = CheckResult.returnFalse("%s short by %d", "item 7", 3);
        assertFalse(failed.isSuccess());
        assertEquals("item 7 short by 3", failed.getMessage());
        assertTrue(CheckResult.returnTrue().isSuccess());
        // The default success messages are fixed texts that are compared exactly.
        assertEquals("校验成功", CheckResult.returnTrue().getMessage());
        assertTrue(SynResult.returnTrue().isSuccess());
        assertEquals("同步成功", SynResult.returnTrue().getMessage());
        assertFalse(SynResult.returnFalse("down").isSuccess());
    }

    @Test
    public void stockChangeDefaultsToUpdateWithZeroQuantities() {
        // With nulls in the fourth, sixth and seventh places, qtyup and orderqtyup read as
        // BigDecimal.ZERO and the change type falls back to UPDATE.
        ItemStoreModel model = new ItemStoreModel(1L, 2L, 3L, null, 4L, null, null);
        assertEquals(BigDecimal.ZERO, model.getQtyup());
        assertEquals(BigDecimal.ZERO, model.getOrderqtyup());
        assertEquals(StoreChangeType.UPDATE, model.getChangeType());
        assertEquals("update", model.getChangeType().getFlagStr());
        // The eight-argument form sets the change type itself, and its sixth argument, here TEN,
        // becomes qtyup.
        ItemStoreModel init = new ItemStoreModel(1L, 2L, 3L, null, 4L, BigDecimal.TEN, null, StoreChangeType.INIT);
        assertEquals(BigDecimal.TEN, init.getQtyup());
        assertEquals("init", init.getChangeType().getFlagStr());
    }
}
