/*
 * Stand-in for the gateway platform's payment helper: records a state with its messages on one
 * payment or on each payment of a list.
 */
package kd.ebg.aqap.business.payment.utils;

import java.util.List;

import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.model.PaymentInfo;

public class EBGBusinessUtils {

    public static void setPaymentState(PaymentInfo info, PaymentState state, String message, String bankStatus, String bankMsg) {
        info.setStatus(state.getId());
        info.setMessage(message);
        info.setBankStatus(bankStatus);
        info.setBankMsg(bankMsg);
    }

    public static void setPaymentState(List<PaymentInfo> infos, PaymentState state, String message, String bankStatus, String bankMsg) {
        for (PaymentInfo info : infos) {
            setPaymentState(info, state, message, bankStatus, bankMsg);
        }
    }
}
