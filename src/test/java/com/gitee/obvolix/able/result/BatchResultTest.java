/*
 * Checks how BatchResult counts totals and records failed items, and how ErrorInfo renders an
 * exception or result code as text.
 */
package com.gitee.obvolix.able.result;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.gitee.obvolix.able.exception.ServiceException;
import com.gitee.obvolix.able.i18n.LocaleTools;
import org.junit.jupiter.api.Test;

class BatchResultTest {

    @Test
    void batchResultKeepsTotalAndFailedItems() {
        BatchResult result = new BatchResult();
        // addTotal() adds one and addTotal(2) adds two, giving the total of 3 asserted below.
        result.addTotal();
        result.addTotal(2);
        result.addFailed(1, ResultCode.SERVER_INNER_ERROR);
        result.addFailed(2, "name", ResultCode.PARAMETER_IS_REQUIRED);

        assertEquals(3, result.getTotal());
        assertEquals(2, result.getFailed().size());
        BatchResult.FailedItem first = result.getFailed().get(0);
        assertEquals(1, first.getIndex());
        // The two-argument addFailed leaves the field null and takes the message from the code's
        // default text.
        assertNull(first.getField());
        assertEquals("SERVER_INNER_ERROR", first.getCode());
        assertEquals(LocaleTools.toDefaultMessage("SERVER_INNER_ERROR"), first.getMessage());
        BatchResult.FailedItem second = result.getFailed().get(1);
        assertEquals("name", second.getField());
        assertEquals("PARAMETER_IS_REQUIRED", second.getCode());
    }

    @Test
    void errorInfoTextLeavesOutTheDefaultMessage() {
        String defaults = LocaleTools.toDefaultMessage("PARAMETER_IS_REQUIRED");
        ServiceException e = new ServiceException(ResultCode.PARAMETER_IS_REQUIRED).setDetails("field {}", "name");
        // Without a second argument the default message is left out and the details appear in
        // parentheses. With "user" the default message is written, followed by ", user" and the
        // details.
        assertEquals("ServiceException[PARAMETER_IS_REQUIRED](field name)", new ErrorInfo(e).toString());
        assertEquals("ServiceException[PARAMETER_IS_REQUIRED]" + defaults + ", user(field name)",
            new ErrorInfo(e, "user").toString());

        ErrorInfo multiline = new ErrorInfo(new ServiceException(ResultCode.SERVER_INNER_ERROR));
        multiline.setDetails("line 1\nline 2");
        // Details containing a line break are appended after a space instead of being wrapped in
        // parentheses.
        assertEquals("ServiceException[SERVER_INNER_ERROR] line 1\nline 2", multiline.toString());

        // A bare ResultCode prints only its name. Adding a label such as "db" brings in the
        // default message followed by that label.
        assertEquals("ResultCode[SERVER_INNER_ERROR]", new ErrorInfo(ResultCode.SERVER_INNER_ERROR).toString());
        assertEquals("ResultCode[SERVER_INNER_ERROR]" + LocaleTools.toDefaultMessage("SERVER_INNER_ERROR") + ", db",
            new ErrorInfo(ResultCode.SERVER_INNER_ERROR, "db").toString());
    }
}
