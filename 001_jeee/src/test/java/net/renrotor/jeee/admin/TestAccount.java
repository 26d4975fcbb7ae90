/*
 * Test entity mapped to the test_account table by @JeeeTable, with each @JeeeCol field stored as a
 * column and the id inherited from BaseJeeeEntity. It stands in as a business record for the
 * shared calls that edit records and add to or subtract from amounts. The five-argument
 * constructor sets every field except times, so passing null for the rest gives a probe that
 * carries only an id, which is how TestAccountService.get builds its lookup.
 */
package net.renrotor.jeee.admin;

import io.swagger.annotations.ApiModelProperty;

import java.math.BigDecimal;

import net.renrotor.jeee.core.annotation.JeeeCol;
import net.renrotor.jeee.core.annotation.JeeeTable;
import net.renrotor.jeee.core.common.BaseJeeeEntity;

/**
 * 测试用业务实体：公共调用（修改记录、金额增减）的调用方
 */
@JeeeTable("test_account")
public class TestAccount extends BaseJeeeEntity<TestAccount> {
    @ApiModelProperty("名称")
    @JeeeCol private String name;
    @ApiModelProperty(value = "经办人", example = "dict_user")
    @JeeeCol private String userId;
    @ApiModelProperty("余额")
    @JeeeCol private BigDecimal balance;
    @ApiModelProperty(value = "冻结", accessMode = ApiModelProperty.AccessMode.READ_ONLY)
    @JeeeCol private BigDecimal frozen;
    /**
     * Unlike the other columns, times has no Swagger label, and the five-argument constructor
     * leaves it null.
     */
    @JeeeCol private Integer times;

    public TestAccount() {
    }

    public TestAccount(String id, String name, String userId, BigDecimal balance, BigDecimal frozen) {
        this.id = id;
        this.name = name;
        this.userId = userId;
        this.balance = balance;
        this.frozen = frozen;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public BigDecimal getBalance() {
        return balance;
    }

    public void setBalance(BigDecimal balance) {
        this.balance = balance;
    }

    public BigDecimal getFrozen() {
        return frozen;
    }

    public void setFrozen(BigDecimal frozen) {
        this.frozen = frozen;
    }

    public Integer getTimes() {
        return times;
    }

    public void setTimes(Integer times) {
        this.times = times;
    }
}
