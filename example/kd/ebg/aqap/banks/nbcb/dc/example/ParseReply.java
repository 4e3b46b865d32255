/*
 * The README's example: runs one of the plug-in's reply parsers on a reply file, for two payments
 * (same-bank when "same" is given), and prints each payment's state, bank status, bank message
 * and message.
 */
package kd.ebg.aqap.banks.nbcb.dc.example;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import kd.ebg.aqap.banks.nbcb.dc.service.payment.company.QueryPayParser;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.context.RequestContextUtils;

public class ParseReply {

    /**
     * Needs the parser name and the reply file; with fewer arguments it prints the usage and exits
     * with status 2 before reading anything.
     */
    public static void main(String[] args) throws Exception {
        if (args.length < 2) {
            System.err.println("usage: <company-pay|company-query|individual-pay|individual-salary|newindiv-pay|newindiv-query> <reply-file> [same]");
            System.exit(2);
        }
        // The file is decoded with the request-context charset, so a reply saved in another
        // charset can reach the parser with garbled text.
        String reply = new String(Files.readAllBytes(Paths.get(args[1])), RequestContextUtils.getCharset());
        List<PaymentInfo> infos = new ArrayList<>();
        // Two payments are made because some parsers mark only the first one and others mark each,
        // and the printout shows which.
        for (int i = 0; i < 2; i++) {
            PaymentInfo info = new PaymentInfo();
            // The same-bank flag changes how some status codes map; the tests show company pay
            // accepting 94 only for cross-bank payments.
            info.set2SameBank(args.length > 2 && "same".equals(args[2]));
            infos.add(info);
        }
        // Company and individual parsers share simple class names, so they are named in full; an
        // unknown parser name throws only after the file has been read.
        EBBankPayResponse response = switch (args[0]) {
            case "company-pay" -> kd.ebg.aqap.banks.nbcb.dc.service.payment.company.PayParser.parsePay(infos, reply);
            case "company-query" -> QueryPayParser.parseQueryPay(infos, reply);
            case "individual-pay" -> kd.ebg.aqap.banks.nbcb.dc.service.payment.individual.PayParser.parsePay(infos, reply);
            case "individual-salary" -> kd.ebg.aqap.banks.nbcb.dc.service.payment.individual.PayParser.parseSalaryPay(infos, reply);
            case "newindiv-pay" -> kd.ebg.aqap.banks.nbcb.dc.service.payment.individual.newindiv.PayParser.parsePay(infos, reply);
            case "newindiv-query" -> kd.ebg.aqap.banks.nbcb.dc.service.payment.individual.newindiv.QueryPayParser.parseQueryPay(infos, reply);
            default -> throw new IllegalArgumentException("unknown parser: " + args[0]);
        };
        for (PaymentInfo info : response.getPaymentInfos()) {
            String state = "(not set)";
            // Maps the numeric status back to a state name. A payment the parser left alone keeps
            // status 0, so if no state has that id it prints (not set), and its unset text fields
            // print as null.
            for (PaymentState s : PaymentState.values()) {
                if (s.getId() == info.getStatus()) {
                    state = s.name();
                }
            }
            System.out.println(state + " | bank status: " + info.getBankStatus() + " | bank message: " + info.getBankMsg() + " | message: " + info.getMessage());
        }
    }
}
