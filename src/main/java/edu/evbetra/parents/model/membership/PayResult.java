/*
 * Reads only resultStatus from the raw string; memo and result are not kept. A null input or a
 * missing field leaves the status null.
 */
package edu.evbetra.parents.model.membership;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 解析支付宝 PayTask.pay() 返回的结果串，形如 resultStatus={9000};memo={...};result={...}。
 * resultStatus 为 9000 表示支付成功，8000 表示结果确认中，其他为失败。
 */
public class PayResult {

    /**
     * Matches at the start or after ';' and captures up to the first '}'. For
     * "resultStatus={9000};memo={}" this gives "9000", while "xresultStatus={1}" does not match.
     */
    private static final Pattern RESULT_STATUS = Pattern.compile("(?:^|;)resultStatus=\\{([^}]*)\\}");

    private String resultStatus;

    public PayResult(String rawResult) {
        if (rawResult == null) {
            return;
        }
        Matcher matcher = RESULT_STATUS.matcher(rawResult);
        // find takes the first match only.
        if (matcher.find()) {
            resultStatus = matcher.group(1);
        }
    }

    public String getResultStatus() {
        return resultStatus;
    }
}
