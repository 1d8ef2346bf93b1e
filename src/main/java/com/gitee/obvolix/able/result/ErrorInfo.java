/*
 * Turns a result message into an error record holding the simple class name of its source, its
 * code, a message, optional details and optional trace lines, and renders them as one line of
 * text. For an IResultException source the message comes from getSimpleMessage and the details
 * from getDetails; for any other source getMessage is used and details stay null until setDetails
 * is called. toString joins the type, the bracketed code, the message when it differs from the
 * code's default text, and the details.
 */
package com.gitee.obvolix.able.result;

import com.gitee.obvolix.able.beans.Stringifiable;
import com.gitee.obvolix.able.i18n.LocaleTools;

import java.util.List;

/**
 * 错误信息
 * 
 */
public class ErrorInfo implements IResultMessage, Stringifiable {

    private final String type;
    private final String code;
    private final String message;
    private String details;
    /**
     * Set only through setErrorTraces and null until then; toString leaves it out.
     */
    private List<String> errorTraces;

    /**
     * 根据消息创建ErrorInfo实例
     * 
     * @param rm 业务异常信息
     */
    public ErrorInfo(IResultMessage rm) {
        // The runtime class of the source is recorded, not the declared type.
        this.type = rm.getClass().getSimpleName();
        this.code = rm.getCode();

        if (rm instanceof IResultException) {
            this.message = ((IResultException) rm).getSimpleMessage();
            this.details = ((IResultException) rm).getDetails();
        } else {
            this.message = rm.getMessage();
        }
    }

    /**
     * 根据消息创建ErrorInfo实例
     * 
     * @param rm 业务异常信息
     * @param message 附加的消息
     */
    public ErrorInfo(IResultMessage rm, String message) {
        this.type = rm.getClass().getSimpleName();
        this.code = rm.getCode();

        if (rm instanceof IResultException) {
            // The extra text follows a comma and space, e.g. simple message "Not found" plus
            // "id=3" gives "Not found, id=3"; a null extra is written as "null".
            this.message = ((IResultException) rm).getSimpleMessage() + ", " + message;
            this.details = ((IResultException) rm).getDetails();
        } else {
            this.message = rm.getMessage() + ", " + message;
        }
    }

    @Override
    public String getCode() {
        return code;
    }

    @Override
    public String getMessage() {
        return message;
    }

    public String getDetails() {
        return details;
    }

    public void setDetails(String details) {
        this.details = details;
    }

    public List<String> getErrorTraces() {
        return errorTraces;
    }

    public void setErrorTraces(List<String> errorTraces) {
        this.errorTraces = errorTraces;
    }

    @Override
    public String toString() {
        StringBuilder buffer = new StringBuilder();

        buffer.append(type);
        buffer.append('[').append(code).append(']');

        // 可能出现message与code重复的情况
        if (message != null) {
            // Compared ignoring case with the text LocaleTools.toDefaultMessage gives for the
            // code, so that text is not printed twice.
            if (!message.equalsIgnoreCase(LocaleTools.toDefaultMessage(code))) {
                buffer.append(message);
            }
        }

        appendDetails(buffer, details);
        return buffer.toString();
    }

    private void appendDetails(StringBuilder buffer, String details) {
        if (details != null && details.length() > 0) {
            // Single-line details go in parentheses right after the message, e.g. type X, code E1,
            // message "Bad", details "id" gives "X[E1]Bad(id)"; details with a newline follow a
            // space instead.
            int nlIndex = details.indexOf('\n');
            if (nlIndex < 0) {
                buffer.append('(').append(details).append(')');
            } else {
                buffer.append(' ').append(details);
            }
        }
    }

}
