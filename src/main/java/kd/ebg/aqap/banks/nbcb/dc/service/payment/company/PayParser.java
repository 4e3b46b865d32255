/*
 * Turns the bank's XML reply to a company payment submission into a payment state on the first
 * PaymentInfo of the batch. parsePay parses the reply with the request charset and has
 * ResponseCheck validate it against a business-type label from getPayType. It then reads
 * opRep/opResult and maps the answer code YDDM and the status JYZT to SUCCESS, FAIL, SUBMITED or
 * UNKNOWN. Any parse, check or missing-field exception is caught and becomes UNKNOWN with the
 * exception message. The method always returns a response wrapping the same list rather than
 * propagating the error.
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
import kd.ebg.egf.common.exception.EBServiceException;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

public class PayParser {
    private static final EBGLogger logger = EBGLogger.getInstance().getLogger(PayParser.class);

    /**
     * paymentInfos must be non-empty, because get(0) sits outside both try blocks and an empty
     * list throws IndexOutOfBoundsException to the caller; only the first entry is updated, and
     * the whole list is returned.
     */
    public static EBBankPayResponse parsePay(List<PaymentInfo> paymentInfos, String rspStr) throws EBServiceException {
        PaymentInfo paymentInfo = paymentInfos.get(0);
        String payType = getPayType(paymentInfo);

        Element NBCBEBankData = null;
        try {
            // Parsing and the check share one catch, and a failure returns at once with UNKNOWN,
            // since opRep cannot be read without a validated root.
            NBCBEBankData = JDomUtils.string2Root(rspStr, RequestContextUtils.getCharset());
            ResponseCheck.checkPayResponse(NBCBEBankData, payType);
        } catch (Exception e) {
            EBGBusinessUtils.setPaymentState(paymentInfo, PaymentState.UNKNOWN,
                    String.format(ResManager.loadKDString("校验付款响应报文异常:%1$s。",
                            "PayParser_14", "ebg-aqap-banks-nbcb-dc"
                            ), e.getMessage()), "", "");
            return new EBBankPayResponse(paymentInfos);
        }

        try {
            Element opRep = DomHelper.getChildElementNotNull(NBCBEBankData, "opRep");
            Element opResult = DomHelper.getChildElementNotNull(opRep, "opResult");
            // The NotNull lookups throw when JYXH, JYZT or YDDM is absent, which lands in the
            // second catch as UNKNOWN; SBYY, FKYE and DZHD are optional and read as blank.
            String JYXH = DomHelper.getChildTextNotNull(opResult, "JYXH", ResManager.loadKDString("网银交易序号", "PayParser_1", "ebg-aqap-banks-nbcb-dc"));
            String JYZT = DomHelper.getChildTextNotNull(opResult, "JYZT", ResManager.loadKDString("交易状态", "PayParser_2", "ebg-aqap-banks-nbcb-dc"));
            String YDDM = DomHelper.getChildTextNotNull(opResult, "YDDM", ResManager.loadKDString("交易应答代码", "PayParser_3", "ebg-aqap-banks-nbcb-dc"));
            String SBYY = DomHelper.getChildTextNullAsBlank(opResult, "SBYY");
            String FKYE = DomHelper.getChildTextNullAsBlank(opResult, "FKYE");
            String DZHD = DomHelper.getChildTextNullAsBlank(opResult, "DZHD");

            logger.info("网银交易序号:" + JYXH);
            logger.info("交易状态:" + JYZT);
            logger.info("交易应答代码:" + YDDM);
            logger.info("失败原因:" + SBYY);
            logger.info("付款账户余额:" + FKYE);
            logger.info("电子回单号:" + DZHD);

            // Any answer code other than 0000 yields UNKNOWN whatever JYZT says: YDDM 1001 with
            // JYZT 90, for example, is not treated as success.
            if (!"0000".equals(YDDM)) {
                EBGBusinessUtils.setPaymentState(paymentInfo, PaymentState.UNKNOWN, "", YDDM, SBYY);
            } else {
                if ("90".equals(JYZT)) {
                    EBGBusinessUtils.setPaymentState(paymentInfo, PaymentState.SUCCESS, "", JYZT, ResManager.loadKDString("交易成功", "PayParser_4", "ebg-aqap-banks-nbcb-dc"));
                } else if ("91".equals(JYZT)) {
                    EBGBusinessUtils.setPaymentState(paymentInfo, PaymentState.FAIL, "", JYZT, SBYY);
                } else if ("99".equals(JYZT)) {
                    EBGBusinessUtils.setPaymentState(paymentInfo, PaymentState.SUBMITED, "", JYZT, ResManager.loadKDString("银行系统处理中", "PayParser_5", "ebg-aqap-banks-nbcb-dc"));
                } else if (!paymentInfo.is2SameBank() && "94".equals(JYZT)) {//本行不处理94
                    EBGBusinessUtils.setPaymentState(paymentInfo, PaymentState.SUBMITED, "", JYZT, ResManager.loadKDString("银行已受理", "PayParser_6", "ebg-aqap-banks-nbcb-dc"));
                } else {
                    // A status code not matched above keeps the payment UNKNOWN rather than FAIL,
                    // with a message that carries the code.
                    EBGBusinessUtils.setPaymentState(paymentInfo, PaymentState.UNKNOWN,
                            "",
                            JYZT,
                            String.format(ResManager.loadKDString("返回银企未能理解的交易状态码：%1$s，请向银行反馈。",
                                    "PayParser_15", "ebg-aqap-banks-nbcb-dc", new Object[]{JYZT})));
                }
            }
        } catch (Exception e) {
            EBGBusinessUtils.setPaymentState(paymentInfo, PaymentState.UNKNOWN,
                    String.format(ResManager.loadKDString("解析付款响应报文异常:%1$s。",
                            "PayParser_16", "ebg-aqap-banks-nbcb-dc"
                            ), e.getMessage()), "", "");
        }
        return new EBBankPayResponse(paymentInfos);
    }

    /**
     * Chooses the label that parsePay passes to ResponseCheck.checkPayResponse: the same-bank
     * label when is2SameBank() is true, and the cross-bank label otherwise.
     */
    private static String getPayType(PaymentInfo paymentInfo) {
        if (paymentInfo.is2SameBank()) {
            return ResManager.loadKDString("行内转账业务", "PayParser_10", "ebg-aqap-banks-nbcb-dc");
        }
        return ResManager.loadKDString("跨行汇款(同城/异地)业务", "PayParser_11", "ebg-aqap-banks-nbcb-dc");
    }


}
