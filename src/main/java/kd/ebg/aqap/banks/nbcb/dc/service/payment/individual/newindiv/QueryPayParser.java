/*
 * Interprets the bank's reply to a transfer-result query, records the outcome on the first
 * PaymentInfo of the list, and returns the whole list in an EBBankPayResponse. The reply is parsed
 * with the request charset and checked by ResponseCheck.checkResponse under a result-query label;
 * a failure marks the payment UNKNOWN and returns at once. The result body then supplies the
 * status code JYZT, which alone picks the payment state, with SBYY passed along as the bank
 * message.
 */
package kd.ebg.aqap.banks.nbcb.dc.service.payment.individual.newindiv;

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

    public static EBBankPayResponse parseQueryPay(List<PaymentInfo> paymentInfos, String rspStr) {
        Element NBCBEBankData = null;
        // An empty list fails here, outside both try blocks.
        PaymentInfo paymentInfo = paymentInfos.get(0);
        try {
            NBCBEBankData = JDomUtils.string2Root(rspStr, RequestContextUtils.getCharset());
            ResponseCheck.checkResponse(NBCBEBankData, ResManager.loadKDString("转账结果查询", "QueryPayParser_0", "ebg-aqap-banks-nbcb-dc"));
        } catch (Exception e) {
            EBGBusinessUtils.setPaymentState(paymentInfo, PaymentState.UNKNOWN, String.format(ResManager.loadKDString("校验转账结果查询响应报文异常：%1$s。", "QueryPayParser_17", "ebg-aqap-banks-nbcb-dc"),
                    e.getMessage()), "", "");
            return new EBBankPayResponse(paymentInfos);
        }
        // Anything thrown by the lookups or by the branch below is caught at the end and becomes
        // UNKNOWN with the exception text, so the method itself returns normally.
        try {
            Element opRep = DomHelper.getChildElementNotNull(NBCBEBankData, "opRep");
            Element opResult = DomHelper.getChildElementNotNull(opRep, "opResult");
            String JYZT = DomHelper.getChildTextNotNull(opResult, "JYZT", ResManager.loadKDString("交易状态", "QueryPayParser_2", "ebg-aqap-banks-nbcb-dc"));
            String DZHD = DomHelper.getChildTextNullAsBlank(opResult, "DZHD");
            // YDDM must be present but is only logged; unlike the newindiv payment reply parser, a
            // non-0000 code does not override JYZT here.
            String YDDM = DomHelper.getChildTextNotNull(opResult, "YDDM", ResManager.loadKDString("交易应答代码", "QueryPayParser_3", "ebg-aqap-banks-nbcb-dc"));
            String SBYY = DomHelper.getChildTextNullAsBlank(opResult, "SBYY");

            logger.info("交易状态:" + JYZT);
            logger.info("电子回单号:" + DZHD);
            logger.info("交易应答代码:" + YDDM);
            logger.info("查询结果:" + SBYY);

            // The bank message and status are stored before branching, so they are on the entry
            // whichever branch runs; if a lookup above throws, they are not set.
            paymentInfo.setBankMsg(SBYY);
            paymentInfo.setBankStatus(JYZT);

            // 90 gives SUCCESS, 91 and 93 give FAIL, 94 and 99 give SUBMITED, and any other code
            // gives UNKNOWN with the code in the message. Unlike the payment reply, 94 is accepted
            // whatever the same-bank flag, and SBYY is passed in every branch except success.
            if ("90".equals(JYZT)) {
                //  交易成功
                EBGBusinessUtils.setPaymentState(paymentInfo, PaymentState.SUCCESS, "", JYZT, ResManager.loadKDString("交易成功", "QueryPayParser_7", "ebg-aqap-banks-nbcb-dc"));
            } else if ("91".equals(JYZT)) {
                //  交易失败
                EBGBusinessUtils.setPaymentState(paymentInfo, PaymentState.FAIL, "", JYZT, SBYY);
            } else if ("93".equals(JYZT)) {
                //  交易失败
                EBGBusinessUtils.setPaymentState(paymentInfo, PaymentState.FAIL, "", JYZT, SBYY);
            } else if ("94".equals(JYZT)) {
                //  银行已受理
                EBGBusinessUtils.setPaymentState(paymentInfo, PaymentState.SUBMITED, "", JYZT, SBYY);
            } else if ("99".equals(JYZT)) {
                //  银行系统处理中
                EBGBusinessUtils.setPaymentState(paymentInfo, PaymentState.SUBMITED, "", JYZT, SBYY);
            } else {
                EBGBusinessUtils.setPaymentState(paymentInfo, PaymentState.UNKNOWN, String.format(ResManager.loadKDString("返回银企未能理解的交易状态码：%1$s，请向银行反馈。", "QueryPayParser_18", "ebg-aqap-banks-nbcb-dc"),
                        JYZT), JYZT, SBYY);
            }
        } catch (Exception e) {
            EBGBusinessUtils.setPaymentState(paymentInfo, PaymentState.UNKNOWN, String.format(ResManager.loadKDString("解析转账结果查询响应报文异常：%1$s。", "QueryPayParser_19", "ebg-aqap-banks-nbcb-dc"),
                    e.getMessage()), "", "");
        }
        return new EBBankPayResponse(paymentInfos);
    }

}
