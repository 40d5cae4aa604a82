package lu.jalvinor.phone.bean;

/**
 * A trade record row (Gson, /tutorTeacher/tradeRecord). Amounts are in fen; type 0 is income,
 * anything else an expense.
 */
public class TradeMessageBean {
    int money;
    int type;
    String operation_time;
    String remark;
    int account_remain;

    public int getMoney() {
        return money;
    }

    public int getType() {
        return type;
    }

    public String getOperation_time() {
        return operation_time;
    }

    public String getRemark() {
        return remark;
    }

    public int getAccount_remain() {
        return account_remain;
    }
}
