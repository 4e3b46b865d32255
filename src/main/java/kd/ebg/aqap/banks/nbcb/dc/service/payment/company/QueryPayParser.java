/*
 * Maps the bank's XML reply to a transfer-result query onto the first PaymentInfo of the batch.
 * parseQueryPay parses the reply with the request charset and runs ResponseCheck.checkResponse. It
 * then reads opRep/opResult, copies SBYY and JYZT onto the payment as its bank message and status,
 * and sets the payment state from JYZT alone. An exception in either phase becomes an UNKNOWN
 * state carrying the exception text, and the same list is always wrapped in the returned
 * EBBankPayResponse.
 */
package kd.ebg.aqap.banks.nbcb.dc.service.payment.company;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.nbcb.dc.service.DomHelper;
import kd.ebg.aqap.banks.nbcb.dc.service.ResponseCheck;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.business.payment.utils.EBGBusinessUtils;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

public class QueryPayParser {
    private static final EBGLogger logger = EBGLogger.getInstance().getLogger(QueryPayParser.class);

    /**
     * The list must be non-empty, because get(0) throws outside any try block; entries after the
     * first are returned unchanged.
     */
    public static EBBankPayResponse parseQueryPay(List<PaymentInfo> paymentInfos, String rspStr) {

        Element NBCBEBankData = null;
        PaymentInfo paymentInfo = paymentInfos.get(0);
        try {
            NBCBEBankData = JDomUtils.string2Root(rspStr, RequestContextUtils.getCharset());
            // A parse or check failure returns early with UNKNOWN, because the opResult lookups
            // below need a validated root.
            ResponseCheck.checkResponse(NBCBEBankData, ResManager.loadKDString("转账结果查询", "QueryPayParser_0", "ebg-aqap-banks-nbcb-dc"));
        } catch (Exception e) {
            EBGBusinessUtils.setPaymentState(paymentInfo, PaymentState.UNKNOWN,
                    String.format(ResManager.loadKDString("校验转账结果查询响应报文异常：%1$s。",
                            "QueryPayParser_17", "ebg-aqap-banks-nbcb-dc"
                            ), e.getMessage()), "", "");
            return new EBBankPayResponse(paymentInfos);
        }
        try {
            Element opRep = DomHelper.getChildElementNotNull(NBCBEBankData, "opRep");
            Element opResult = DomHelper.getChildElementNotNull(opRep, "opResult");
            String JYZT = DomHelper.getChildTextNotNull(opResult, "JYZT", ResManager.loadKDString("交易状态", "QueryPayParser_2", "ebg-aqap-banks-nbcb-dc"));
            String DZHD = DomHelper.getChildTextNullAsBlank(opResult, "DZHD");
            // YDDM must be present, or the lookup throws into the catch below; unlike in
            // PayParser, its value is only logged and never decides the state.
            String YDDM = DomHelper.getChildTextNotNull(opResult, "YDDM", ResManager.loadKDString("交易应答代码", "QueryPayParser_3", "ebg-aqap-banks-nbcb-dc"));
            String SBYY = DomHelper.getChildTextNullAsBlank(opResult, "SBYY");

            logger.info("交易状态:" + JYZT);
            logger.info("电子回单号:" + DZHD);
            logger.info("交易应答代码:" + YDDM);
            logger.info("查询结果:" + SBYY);

            // The bank message and status are set before any state branch, so they are recorded
            // for every code, including the fallback.
            paymentInfo.setBankMsg(SBYY);
            paymentInfo.setBankStatus(JYZT);

            // Here 90 maps to SUCCESS, 91 and 93 map to FAIL, and 94 and 99 map to SUBMITED;
            // unlike in PayParser, 94 applies whether or not the transfer is same-bank.
            if ("90".equals(JYZT)) {
                paymentInfo.setStatus(PaymentState.SUCCESS.getId());
            } else if ("91".equals(JYZT)) {
                paymentInfo.setStatus(PaymentState.FAIL.getId());
            } else if ("93".equals(JYZT)) {
                paymentInfo.setStatus(PaymentState.FAIL.getId());
            } else if ("94".equals(JYZT)) {
                paymentInfo.setStatus(PaymentState.SUBMITED.getId());
            } else if ("99".equals(JYZT)) {
                paymentInfo.setStatus(PaymentState.SUBMITED.getId());
            } else {
                // Any other code leaves the state UNKNOWN, with a message naming the code and SBYY
                // passed along.
                EBGBusinessUtils.setPaymentState(paymentInfo, PaymentState.UNKNOWN,
                        String.format(ResManager.loadKDString("返回银企未能理解的交易状态码：%1$s，请向银行反馈。",
                                "QueryPayParser_18", "ebg-aqap-banks-nbcb-dc"), JYZT),
                        JYZT,
                        SBYY);
            }
        } catch (Exception e) {
            // A missing opRep, opResult, JYZT or YDDM ends here as UNKNOWN; setBankMsg or
            // setBankStatus may already have run if the failure came later.
            EBGBusinessUtils.setPaymentState(paymentInfo, PaymentState.UNKNOWN,
                    String.format(ResManager.loadKDString("解析转账结果查询响应报文异常：%1$s。",
                            "QueryPayParser_19", "ebg-aqap-banks-nbcb-dc"
                            ), e.getMessage()), "", "");
        }

        return new EBBankPayResponse(paymentInfos);
    }
}
