/*
 * Serializable withdrawal record with five public String fields and plain accessors.
 * WithdrawHistoryAdapter parses Amount as a number and compares State with "0", "1" and "2". It
 * shows AddTime and Rate exactly as stored.
 */
package com.zz2020.ztbclient.utils.bean;

import java.io.Serializable;

public class WithdrawRecord implements Serializable{

    public String Amount;
    public String Note;
    public String AddTime;
    public String Rate;
    public String State;//状态 0 待审核 1审核成功 2审核未通过

    public String getAmount() {
        return Amount;
    }

    public void setAmount(String Amount) {
        this.Amount = Amount;
    }

    public String getNote() {
        return Note;
    }

    public void setNote(String Note) {
        this.Note = Note;
    }

    public String getAddTime() {
        return AddTime;
    }

    public void setAddTime(String AddTime) {
        this.AddTime = AddTime;
    }

    public String getRate() {
        return Rate;
    }

    public void setRate(String Rate) {
        this.Rate = Rate;
    }

    public String getState() {
        return State;
    }

    public void setState(String State) {
        this.State = State;
    }
}
