/*
 * Maps the bank's reply to an individual payment onto the first PaymentInfo of the list and
 * returns the whole list in an EBBankPayResponse. The reply is parsed with the request charset and
 * checked by ResponseCheck.checkPayResponse under a same-bank or cross-bank label from getPayType;
 * a failure there marks the payment UNKNOWN and returns. The body is then gated on the answer code
 * YDDM before the status code JYZT is mapped to a state. Every branch, including the failure
 * paths, updates only the first entry.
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
import kd.ebg.egf.common.exception.EBServiceException;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

public class PayParser {
    private static final EBGLogger logger = EBGLogger.getInstance().getLogger(PayParser.class);

    public static EBBankPayResponse parsePay(List<PaymentInfo> paymentInfos, String rspStr) throws EBServiceException {
        PaymentInfo paymentInfo = paymentInfos.get(0);
        String payType = getPayType(paymentInfo);
        Element NBCBEBankData = null;
        try {
            NBCBEBankData = JDomUtils.string2Root(rspStr, RequestContextUtils.getCharset());
            ResponseCheck.checkPayResponse(NBCBEBankData, payType);
        } catch (Exception e) {
            EBGBusinessUtils.setPaymentState(paymentInfo, PaymentState.UNKNOWN, String.format(ResManager.loadKDString("校验付款响应报文异常:%1$s。", "PayParser_14", "ebg-aqap-banks-nbcb-dc"),
                    e.getMessage()), "", "");
            return new EBBankPayResponse(paymentInfos);
        }

        // Every exception from here on is caught at the end and reported as UNKNOWN with its
        // message, so a bad body does not make this method throw.
        try {
            Element opRep = DomHelper.getChildElementNotNull(NBCBEBankData, "opRep");
            Element opResult = DomHelper.getChildElementNotNull(opRep, "opResult");
            String JYXH = DomHelper.getChildTextNotNull(opResult, "JYXH", ResManager.loadKDString("网银交易序号", "PayParser_1", "ebg-aqap-banks-nbcb-dc"));
            String JYZT = DomHelper.getChildTextNotNull(opResult, "JYZT", ResManager.loadKDString("交易状态", "PayParser_2", "ebg-aqap-banks-nbcb-dc"));
            String YDDM = DomHelper.getChildTextNotNull(opResult, "YDDM", ResManager.loadKDString("交易应答代码", "PayParser_3", "ebg-aqap-banks-nbcb-dc"));
            // SBYY, FKYE and DZHD are optional and read as blank when absent. SBYY becomes the
            // bank message for the answer-code and failure outcomes, while FKYE and DZHD are only
            // logged.
            String SBYY = DomHelper.getChildTextNullAsBlank(opResult, "SBYY");
            String FKYE = DomHelper.getChildTextNullAsBlank(opResult, "FKYE");
            String DZHD = DomHelper.getChildTextNullAsBlank(opResult, "DZHD");
            logger.info("网银交易序号:" + JYXH);
            logger.info("交易状态:" + JYZT);
            logger.info("交易应答代码:" + YDDM);
            logger.info("失败原因:" + SBYY);
            logger.info("付款账户余额:" + FKYE);
            logger.info("电子回单号:" + DZHD);
            // A non-0000 answer code takes precedence over the status. For example, YDDM E101 with
            // JYZT 90 ends UNKNOWN, recording E101 and the SBYY text, and JYZT is never examined.
            if (!"0000".equals(YDDM)) {
                EBGBusinessUtils.setPaymentState(paymentInfo, PaymentState.UNKNOWN, "", YDDM, SBYY);
                return new EBBankPayResponse(paymentInfos);
            }

            // 90 gives SUCCESS, 91 gives FAIL with SBYY as the message, 99 gives SUBMITED, and 94
            // gives SUBMITED only when is2SameBank is false; a same-bank 94 falls into the UNKNOWN
            // branch.
            if ("90".equals(JYZT)) {
                //  交易成功
                EBGBusinessUtils.setPaymentState(paymentInfo, PaymentState.SUCCESS, "", JYZT, ResManager.loadKDString("交易成功", "PayParser_4", "ebg-aqap-banks-nbcb-dc"));
            } else if ("91".equals(JYZT)) {
                //  交易失败
                EBGBusinessUtils.setPaymentState(paymentInfo, PaymentState.FAIL, "", JYZT, SBYY);
            } else if ("99".equals(JYZT)) {
                //  银行处理中
                EBGBusinessUtils.setPaymentState(paymentInfo, PaymentState.SUBMITED, "", JYZT, ResManager.loadKDString("银行系统处理中", "PayParser_5", "ebg-aqap-banks-nbcb-dc"));
            } else if (!paymentInfo.is2SameBank() && "94".equals(JYZT)) {
                //  银行已受理
                EBGBusinessUtils.setPaymentState(paymentInfo, PaymentState.SUBMITED, "", JYZT, ResManager.loadKDString("银行已受理", "PayParser_6", "ebg-aqap-banks-nbcb-dc"));
            } else {
                // Unlike the answer-code case, an unrecognised status leaves the last two
                // arguments empty and carries the code only inside the formatted message.
                EBGBusinessUtils.setPaymentState(paymentInfo, PaymentState.UNKNOWN, String.format(ResManager.loadKDString("返回银企未能理解的交易状态码：%1$s，请向银行反馈。", "PayParser_15", "ebg-aqap-banks-nbcb-dc"),
                        JYZT), "", "");
            }
        } catch (Exception e) {
            EBGBusinessUtils.setPaymentState(paymentInfo, PaymentState.UNKNOWN, String.format(ResManager.loadKDString("解析付款响应报文异常:%1$s。", "PayParser_16", "ebg-aqap-banks-nbcb-dc"), e.getMessage()), "", "");
        }
        return new EBBankPayResponse(paymentInfos);
    }

    /**
     * Returns the localized label handed to the response check: intra-bank transfer when
     * is2SameBank is true, else cross-bank remittance.
     */
    private static String getPayType(PaymentInfo paymentInfo) {
        if (paymentInfo.is2SameBank()) {
            return ResManager.loadKDString("行内转账业务", "PayParser_10", "ebg-aqap-banks-nbcb-dc");
        }
        return ResManager.loadKDString("跨行汇款(同城/异地)业务", "PayParser_11", "ebg-aqap-banks-nbcb-dc");
    }
}
