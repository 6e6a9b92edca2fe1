package make.more.r2d2.cellular_z.pojo;

/**
 * Plain holder with public fields only; unset fields stay null.
 */
public class TrResultData {

    public String trade_state;
    public String tradeNo;
    public String outTradeNo;
    public String trade_state_tip;
    public String trOrderNo;
    public String payType;
}
