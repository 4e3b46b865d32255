/*
 * Runs each bank-reply parser on small hand-built replies and checks what it writes into the
 * payments. Every test wraps an opResult body in a full reply with reply(), gives the parser two
 * fresh payments from payments(), and checks state, bank status and bank message with
 * assertPayment. The tests pin down which parsers mark only the first payment and which mark each.
 * They also cover how rejected codes and broken XML end as UNKNOWN with a message, and how a
 * missing required tag is caught by pay parsers but thrown by the salary parser. The answer-code
 * override and the same-bank rule for code 94 are covered as well.
 */
package kd.ebg.aqap.banks.nbcb.dc.service;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import kd.ebg.aqap.banks.nbcb.dc.service.payment.company.QueryPayParser;
import kd.ebg.aqap.banks.nbcb.dc.service.payment.individual.PayParser;
import kd.ebg.aqap.banks.nbcb.dc.service.util.EncodingUtil;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.exception.EBServiceException;

import org.junit.jupiter.api.Test;

class ReplyParsersTest {

    /**
     * The errorMsg is fixed so the rejection test can find it in the message; only retCode and the
     * opResult body vary.
     */
    private static String reply(String retCode, String result) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><NBCBEBankData><opRep><retCode>" + retCode
                + "</retCode><errorMsg>签名错误</errorMsg><opResult>" + result + "</opResult></opRep></NBCBEBankData>";
    }

    /**
     * New payments on each call keep tests from sharing state; the list is immutable but its
     * payments are not.
     */
    private static List<PaymentInfo> payments(boolean sameBank) {
        PaymentInfo first = new PaymentInfo();
        PaymentInfo second = new PaymentInfo();
        first.set2SameBank(sameBank);
        second.set2SameBank(sameBank);
        return List.of(first, second);
    }

    /**
     * Status is compared by state id; the free-text message is not checked here, so tests assert
     * on it separately.
     */
    private static void assertPayment(PaymentInfo info, PaymentState state, String bankStatus, String bankMsg) {
        assertEquals(state.getId(), info.getStatus());
        assertEquals(bankStatus, info.getBankStatus());
        assertEquals(bankMsg, info.getBankMsg());
    }

    @Test
    void encodeGivesTheCharsetBytesAndFailsOnAnUnknownCharset() throws Exception {
        // Expects the same bytes as String.getBytes in that charset, and an EBServiceException
        // whose message names an unknown charset.
        assertArrayEquals("宁波".getBytes("GBK"), EncodingUtil.encode("宁波", "GBK"));
        EBServiceException e = assertThrows(EBServiceException.class, () -> EncodingUtil.encode("a", "NO-SUCH-CHARSET"));
        assertTrue(e.getMessage().contains("NO-SUCH-CHARSET"));
    }

    @Test
    void companyPayMarksTheFirstPayment() {
        List<PaymentInfo> infos = payments(false);
        kd.ebg.aqap.banks.nbcb.dc.service.payment.company.PayParser.parsePay(infos,
                reply("0", "<JYXH>1</JYXH><JYZT>90</JYZT><YDDM>0000</YDDM>"));
        assertPayment(infos.get(0), PaymentState.SUCCESS, "90", "交易成功");
        // Company pay writes only the first payment, so the second keeps the default status 0.
        assertEquals(0, infos.get(1).getStatus());
    }

    @Test
    void companyQueryMapsTheStatus() {
        List<PaymentInfo> infos = payments(false);
        // JYZT 93 maps to FAIL, and the bank message is taken from SBYY.
        QueryPayParser.parseQueryPay(infos, reply("0", "<JYZT>93</JYZT><YDDM>0000</YDDM><SBYY>户名不符</SBYY>"));
        assertPayment(infos.get(0), PaymentState.FAIL, "93", "户名不符");
    }

    @Test
    void individualPayMarksEveryPayment() {
        List<PaymentInfo> infos = payments(false);
        // Individual pay reads orderFlowNo and orderState instead of JYXH and JYZT, and a 91 marks
        // both payments FAIL.
        PayParser.parsePay(infos, reply("0", "<orderFlowNo>1</orderFlowNo><orderState>91</orderState>"));
        assertPayment(infos.get(0), PaymentState.FAIL, "91", "交易失败");
        assertPayment(infos.get(1), PaymentState.FAIL, "91", "交易失败");
    }

    @Test
    void salaryPayGivesSubmitedEvenForSuccess() {
        List<PaymentInfo> infos = payments(false);
        // Salary pay gives SUBMITED even for a 90, with a blank bank message.
        PayParser.parseSalaryPay(infos, reply("0", "<JYXH>1</JYXH><JYZT>90</JYZT>"));
        assertPayment(infos.get(0), PaymentState.SUBMITED, "90", "");
        assertPayment(infos.get(1), PaymentState.SUBMITED, "90", "");
    }

    @Test
    void newIndividualPayMarksTheFirstPayment() {
        List<PaymentInfo> infos = payments(false);
        kd.ebg.aqap.banks.nbcb.dc.service.payment.individual.newindiv.PayParser.parsePay(infos,
                reply("0", "<JYXH>1</JYXH><JYZT>91</JYZT><YDDM>0000</YDDM><SBYY>余额不足</SBYY>"));
        assertPayment(infos.get(0), PaymentState.FAIL, "91", "余额不足");
        assertEquals(0, infos.get(1).getStatus());
    }

    @Test
    void newIndividualQueryMapsTheStatus() {
        // Same-bank is set here, yet 94 in the new individual query still gives SUBMITED, unlike
        // company pay.
        List<PaymentInfo> infos = payments(true);
        kd.ebg.aqap.banks.nbcb.dc.service.payment.individual.newindiv.QueryPayParser.parseQueryPay(infos,
                reply("0", "<JYZT>94</JYZT><YDDM>0000</YDDM><SBYY>处理中</SBYY>"));
        assertPayment(infos.get(0), PaymentState.SUBMITED, "94", "处理中");
    }

    @Test
    void rejectedOrMalformedRepliesEndUnknownWithTheMessage() {
        List<PaymentInfo> infos = payments(false);
        // retCode 9 fails the opRep check; the caught exception leaves UNKNOWN with blank bank
        // fields and a message carrying the code and errorMsg.
        PayParser.parsePay(infos, reply("9", ""));
        assertPayment(infos.get(1), PaymentState.UNKNOWN, "", "");
        assertTrue(infos.get(1).getMessage().contains("9，错误信息：签名错误"), infos.get(1).getMessage());

        // Truncated XML also ends UNKNOWN; reusing the list means this overwrites the first
        // payment.
        QueryPayParser.parseQueryPay(infos, "<NBCBEBankData><opRep>");
        assertPayment(infos.get(0), PaymentState.UNKNOWN, "", "");
        assertTrue(infos.get(0).getMessage().startsWith("校验转账结果查询响应报文异常"));
    }

    @Test
    void aMissingRequiredTagIsUnknownForPayAndThrownForSalary() {
        List<PaymentInfo> infos = payments(false);
        // Without YDDM the required-tag lookup throws, and the pay parser turns that into UNKNOWN
        // with the tag name in the message.
        kd.ebg.aqap.banks.nbcb.dc.service.payment.company.PayParser.parsePay(infos, reply("0", "<JYXH>1</JYXH><JYZT>90</JYZT>"));
        assertPayment(infos.get(0), PaymentState.UNKNOWN, "", "");
        assertTrue(infos.get(0).getMessage().contains("YDDM"));

        // The salary parser lets the same kind of failure escape as an EBServiceException.
        assertThrows(EBServiceException.class, () -> PayParser.parseSalaryPay(payments(false), reply("0", "<JYXH>1</JYXH>")));
    }

    @Test
    void aFailedAnswerCodeOverridesTheStatusOnlyInPayReplies() {
        String result = "<JYXH>1</JYXH><JYZT>90</JYZT><YDDM>E101</YDDM><SBYY>账户冻结</SBYY>";
        List<PaymentInfo> infos = payments(false);
        // In a pay reply, a YDDM other than 0000 gives UNKNOWN with that code as bank status,
        // whatever JYZT says; the query reply ignores it and maps JYZT 90 to SUCCESS.
        kd.ebg.aqap.banks.nbcb.dc.service.payment.individual.newindiv.PayParser.parsePay(infos, reply("0", result));
        assertPayment(infos.get(0), PaymentState.UNKNOWN, "E101", "账户冻结");

        QueryPayParser.parseQueryPay(infos, reply("0", result));
        assertPayment(infos.get(0), PaymentState.SUCCESS, "90", "账户冻结");
    }

    @Test
    void code94IsAcceptedOnlyForCrossBankPayments() {
        String result = "<JYXH>1</JYXH><JYZT>94</JYZT><YDDM>0000</YDDM>";
        List<PaymentInfo> cross = payments(false);
        kd.ebg.aqap.banks.nbcb.dc.service.payment.company.PayParser.parsePay(cross, reply("0", result));
        assertPayment(cross.get(0), PaymentState.SUBMITED, "94", "银行已受理");

        List<PaymentInfo> same = payments(true);
        // For a same-bank payment, 94 is not a known code and gives UNKNOWN with a message naming
        // it.
        kd.ebg.aqap.banks.nbcb.dc.service.payment.company.PayParser.parsePay(same, reply("0", result));
        assertPayment(same.get(0), PaymentState.UNKNOWN, "94", "返回银企未能理解的交易状态码：94，请向银行反馈。");
    }

    @Test
    void anUnknownStatusMarksOnlyTheFirstIndividualPayment() {
        List<PaymentInfo> infos = payments(false);
        // An unknown orderState 95 marks only the first payment, though individual pay otherwise
        // marks each; the second stays at 0.
        PayParser.parsePay(infos, reply("0", "<orderFlowNo>1</orderFlowNo><orderState>95</orderState>"));
        assertPayment(infos.get(0), PaymentState.UNKNOWN, "95", "交易状态未知");
        assertTrue(infos.get(0).getMessage().contains("95"));
        assertEquals(0, infos.get(1).getStatus());
    }
}
