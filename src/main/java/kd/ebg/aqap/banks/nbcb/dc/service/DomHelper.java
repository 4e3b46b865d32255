/*
 * Reads child elements and their text from the bank's XML replies. The NotNull lookups throw an
 * EBServiceException naming the missing tag, so a parser's catch turns an incomplete reply into a
 * payment state; optional fields are read as blank.
 */
package kd.ebg.aqap.banks.nbcb.dc.service;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.exception.EBExceiptionUtil;

import org.jdom2.Element;

public class DomHelper {

    public static Element getChildElementNotNull(Element parent, String name) {
        Element child = parent.getChild(name);
        if (child == null) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("响应报文缺少节点：%1$s",
                    "DomHelper_0", "ebg-aqap-banks-nbcb-dc"), name), null);
        }
        return child;
    }

    public static String getChildTextNotNull(Element parent, String name, String description) {
        String text = parent.getChildTextTrim(name);
        if (text == null) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("响应报文缺少%1$s节点：%2$s",
                    "DomHelper_1", "ebg-aqap-banks-nbcb-dc"), description, name), null);
        }
        return text;
    }

    public static String getChildTextNullAsBlank(Element parent, String name) {
        String text = parent.getChildTextTrim(name);
        return text == null ? "" : text;
    }
}
