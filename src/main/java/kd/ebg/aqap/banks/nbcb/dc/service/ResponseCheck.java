/*
 * Checks the bank's verdict on a request as a whole before its result is read: opRep/retCode "0"
 * means the bank accepted it; any other code, or a reply without opRep or retCode, throws an
 * EBServiceException naming the business, the code and opRep/errorMsg.
 */
package kd.ebg.aqap.banks.nbcb.dc.service;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.exception.EBExceiptionUtil;

import org.jdom2.Element;

public class ResponseCheck {

    public static void checkResponse(Element root, String bizName) {
        Element opRep = DomHelper.getChildElementNotNull(root, "opRep");
        String retCode = DomHelper.getChildTextNotNull(opRep, "retCode", ResManager.loadKDString("返回码", "ResponseCheck_0", "ebg-aqap-banks-nbcb-dc"));
        if (!"0".equals(retCode)) {
            String errorMsg = DomHelper.getChildTextNullAsBlank(opRep, "errorMsg");
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("%1$s失败，银行返回码：%2$s，错误信息：%3$s",
                    "ResponseCheck_1", "ebg-aqap-banks-nbcb-dc"), bizName, retCode, errorMsg), null);
        }
    }

    /** The same check for a payment reply, labelled with the payment type. */
    public static void checkPayResponse(Element root, String payType) {
        checkResponse(root, payType);
    }
}
