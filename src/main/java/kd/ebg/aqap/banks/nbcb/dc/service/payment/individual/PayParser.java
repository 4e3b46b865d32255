/*
 * Turns the bank's XML reply to a single-transfer or salary payment request into payment states on
 * the given PaymentInfo list, then wraps the list in an EBBankPayResponse. Both entry points treat
 * the first list entry as representative: its same-bank flag picks the label passed to the
 * response check, and some branches update only that entry. Each one parses the reply with the
 * request's charset and runs ResponseCheck.checkPayResponse. Any failure there marks every entry
 * UNKNOWN and returns before opRep/opResult is read. The two methods read different tag names and
 * map status codes differently.
 */
package kd.ebg.aqap.banks.nbcb.dc.service.payment.individual;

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
        // An empty list fails here, before any try block.
        PaymentInfo paymentInfo = paymentInfos.get(0);
        String payType = getPayType(paymentInfo);
        Element NBCBEBankData;
        try {
            // Parsing and checking share one try, so a malformed reply and a reply rejected by the
            // check both end in the same UNKNOWN state carrying the exception message.
            NBCBEBankData = JDomUtils.string2Root(rspStr, RequestContextUtils.getCharset());
            ResponseCheck.checkPayResponse(NBCBEBankData, payType);
        } catch (Exception e) {
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.UNKNOWN, String.format(ResManager.loadKDString("校验付款响应报文异常:%1$s。", "PayParser_14", "ebg-aqap-banks-nbcb-dc"),
                    e.getMessage()), "", "");
            return new EBBankPayResponse(paymentInfos);
        }

        try {
            // Any exception from these lookups or from the branch below is caught at the end and
            // turns every entry UNKNOWN, so body problems come back as payment state rather than
            // being thrown.
            Element opRep = DomHelper.getChildElementNotNull(NBCBEBankData, "opRep");
            Element opResult = DomHelper.getChildElementNotNull(opRep, "opResult");
            String JYXH = DomHelper.getChildTextNotNull(opResult, "orderFlowNo", ResManager.loadKDString("网银交易序号", "PayParser_1", "ebg-aqap-banks-nbcb-dc"));
            String JYZT = DomHelper.getChildTextNotNull(opResult, "orderState", ResManager.loadKDString("交易状态", "PayParser_2", "ebg-aqap-banks-nbcb-dc"));
            logger.info("网银交易序号:" + JYXH);
            logger.info("交易状态:" + JYZT);
            // 90 gives SUCCESS, 91 FAIL and 99 SUBMITED for every entry. 94 gives SUBMITED only
            // when is2SameBank is false, and only on the first entry. Any other code marks only
            // the first entry UNKNOWN with the code in the message; this includes 94 on a
            // same-bank payment.
            if ("90".equals(JYZT)) {
                //  交易成功
                EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.SUCCESS, "", JYZT, ResManager.loadKDString("交易成功", "PayParser_4", "ebg-aqap-banks-nbcb-dc"));
            } else if ("91".equals(JYZT)) {
                //  交易失败
                EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.FAIL, "", JYZT, ResManager.loadKDString("交易失败", "PayParser_12", "ebg-aqap-banks-nbcb-dc"));
            } else if ("99".equals(JYZT)) {
                //  银行处理中
                EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.SUBMITED, "", JYZT, ResManager.loadKDString("银行系统处理中", "PayParser_5", "ebg-aqap-banks-nbcb-dc"));
            } else if (!paymentInfo.is2SameBank() && "94".equals(JYZT)) {
                //  银行已受理
                EBGBusinessUtils.setPaymentState(paymentInfo, PaymentState.SUBMITED, "", JYZT, ResManager.loadKDString("银行已受理", "PayParser_6", "ebg-aqap-banks-nbcb-dc"));
            } else {
                EBGBusinessUtils.setPaymentState(paymentInfo, PaymentState.UNKNOWN, String.format(ResManager.loadKDString("返回银企未能理解的交易状态码：%1$s，请向银行反馈。", "PayParser_15", "ebg-aqap-banks-nbcb-dc"),
                        JYZT), JYZT, ResManager.loadKDString("交易状态未知", "PayParser_13", "ebg-aqap-banks-nbcb-dc"));
            }
        } catch (Exception e) {
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.UNKNOWN, String.format(ResManager.loadKDString("解析付款响应报文异常:%1$s。", "PayParser_16", "ebg-aqap-banks-nbcb-dc"), e.getMessage()), "", "");
        }
        return new EBBankPayResponse(paymentInfos);
    }

    /**
     * Picks the localized business label used by the response check: intra-bank transfer when
     * is2SameBank is true, otherwise cross-bank remittance.
     */
    private static String getPayType(PaymentInfo paymentInfo) {
        if (paymentInfo.is2SameBank()) {
            return ResManager.loadKDString("行内转账业务", "PayParser_10", "ebg-aqap-banks-nbcb-dc");
        }
        return ResManager.loadKDString("跨行汇款(同城/异地)业务", "PayParser_11", "ebg-aqap-banks-nbcb-dc");
    }

    /**
     * Salary variant: it uses the same parse-and-check prelude as parsePay, but the body is read
     * from JYXH and JYZT instead of orderFlowNo and orderState.
     */
    public static EBBankPayResponse parseSalaryPay(List<PaymentInfo> paymentInfos, String rspStr) {
        Element NBCBEBankData;
        PaymentInfo paymentInfo = paymentInfos.get(0);
        String payType = getPayType(paymentInfo);
        try {
            NBCBEBankData = JDomUtils.string2Root(rspStr, RequestContextUtils.getCharset());
            ResponseCheck.checkPayResponse(NBCBEBankData, payType);
        } catch (Exception e) {
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.UNKNOWN, String.format(ResManager.loadKDString("校验付款响应报文异常:%1$s。", "PayParser_14", "ebg-aqap-banks-nbcb-dc"),
                    e.getMessage()), "", "");
            return new EBBankPayResponse(paymentInfos);
        }

        // These lookups sit outside any try, so anything they throw reaches the caller instead of
        // becoming an UNKNOWN state as in parsePay.
        Element opRep = DomHelper.getChildElementNotNull(NBCBEBankData, "opRep");
        Element opResult = DomHelper.getChildElementNotNull(opRep, "opResult");
        String JYXH = DomHelper.getChildTextNotNull(opResult, "JYXH", ResManager.loadKDString("网银交易序号", "PayParser_1", "ebg-aqap-banks-nbcb-dc"));
        String JYZT = DomHelper.getChildTextNotNull(opResult, "JYZT", ResManager.loadKDString("交易状态", "PayParser_2", "ebg-aqap-banks-nbcb-dc"));
        logger.info("网银交易序号:" + JYXH);
        logger.info("交易状态:" + JYZT);
        // Here 90 and 91 both leave every entry SUBMITED with an empty bank message, and 94 is
        // treated like 99 whatever the same-bank flag. A salary reply therefore never yields
        // SUCCESS or FAIL from this method; for example, JYZT 90 records status 90 with state
        // SUBMITED.
        if ("90".equals(JYZT)) {
            //  交易成功
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.SUBMITED, "", JYZT, "");
        } else if ("91".equals(JYZT)) {
            //  交易失败
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.SUBMITED, "", JYZT, "");
        } else if ("99".equals(JYZT) || "94".equals(JYZT)) {
            //  银行处理中
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.SUBMITED, "", JYZT, ResManager.loadKDString("银行系统处理中", "PayParser_5", "ebg-aqap-banks-nbcb-dc"));
        } else {
            // For an unrecognised code only the first entry is marked UNKNOWN; the others keep the
            // state they already had.
            EBGBusinessUtils.setPaymentState(paymentInfo, PaymentState.UNKNOWN, String.format(ResManager.loadKDString("返回银企未能理解的交易状态码：%1$s，请向银行反馈。", "PayParser_15", "ebg-aqap-banks-nbcb-dc"),
                    JYZT), JYZT, ResManager.loadKDString("交易状态未知", "PayParser_13", "ebg-aqap-banks-nbcb-dc"));
        }

        return new EBBankPayResponse(paymentInfos);
    }
}
