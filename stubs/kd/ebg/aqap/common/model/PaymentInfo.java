/*
 * Stand-in for the gateway platform's payment bean, with the members the parsers and their callers use.
 */
package kd.ebg.aqap.common.model;

public class PaymentInfo {
    private boolean sameBank;
    private int status;
    private String bankStatus;
    private String bankMsg;
    private String message;

    public boolean is2SameBank() {
        return sameBank;
    }

    public void set2SameBank(boolean sameBank) {
        this.sameBank = sameBank;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getBankStatus() {
        return bankStatus;
    }

    public void setBankStatus(String bankStatus) {
        this.bankStatus = bankStatus;
    }

    public String getBankMsg() {
        return bankMsg;
    }

    public void setBankMsg(String bankMsg) {
        this.bankMsg = bankMsg;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
