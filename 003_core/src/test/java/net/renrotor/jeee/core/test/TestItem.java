/*
 * Test entity mapped to core_test_item with a text name and a decimal amount. Its column
 * annotations decide how each field filters when the entity is used as a query.
 */
package net.renrotor.jeee.core.test;

import java.math.BigDecimal;

import net.renrotor.jeee.core.annotation.JeeeCol;
import net.renrotor.jeee.core.annotation.JeeeTable;
import net.renrotor.jeee.core.common.BaseJeeeEntity;

@JeeeTable("core_test_item")
public class TestItem extends BaseJeeeEntity<TestItem> {
    @JeeeCol(where = "LIKE")
    private String name;
    /**
     * With where "[]", a query takes amountBegin and amountEnd as an inclusive range, as
     * PersistenceTest shows.
     */
    @JeeeCol(where = "[]")
    private BigDecimal amount;

    public TestItem() {
    }

    public TestItem(String name, BigDecimal amount) {
        this.name = name;
        this.amount = amount;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }
}
